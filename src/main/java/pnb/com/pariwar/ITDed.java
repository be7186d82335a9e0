package pnb.com.pariwar;

/**
 * One row of an IT register or salary list, shown by ITDadapter: elementType in the first label
 * and elementValue in the second.
 */
public class ITDed {

    private String elementType;

    private String elementValue;

    public String getElementType() {
        return elementType;
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
    }

    public String getElementValue() {
        return elementValue;
    }

    public void setElementValue(String elementValue) {
        this.elementValue = elementValue;
    }
}

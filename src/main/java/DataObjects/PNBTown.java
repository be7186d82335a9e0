/*
 * Pairs a town code with its description.
 */
package DataObjects;

public class PNBTown {

    private String townCode;

    private String townDesc;

    public String getTownCode() {
        return townCode;
    }

    public void setTownCode(String townCode) {
        this.townCode = townCode;
    }

    public String getTownDesc() {
        return townDesc;
    }

    public void setTownDesc(String townDesc) {
        this.townDesc = townDesc;
    }

    /**
     * Converting to a string yields only townDesc, never the code, so the description is what
     * appears wherever the object is shown as text; the result is null when townDesc is unset.
     */
    @Override
    public String toString() {
        return townDesc;
    }
}

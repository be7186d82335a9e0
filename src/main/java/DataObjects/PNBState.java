package DataObjects;

/**
 * Holds a state code and its description.
 */
public class PNBState {

    private String stateCode;

    private String stateDesc;

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public String getStateDesc() {
        return stateDesc;
    }

    public void setStateDesc(String stateDesc) {
        this.stateDesc = stateDesc;
    }

    /**
     * Returns only the description, as PNBTown does.
     */
    @Override
    public String toString() {
        return stateDesc;
    }
}

package DataObjects;

/**
 * Holds a district code and its description.
 */
public class PNBDistrict {

    private String districtCode;

    private String districtDesc;

    public String getDistrictCode() {
        return districtCode;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public String getDistrictDesc() {
        return districtDesc;
    }

    public void setDistrictDesc(String districtDesc) {
        this.districtDesc = districtDesc;
    }

    /**
     * Returns only the description, as PNBTown does.
     */
    @Override
    public String toString() {
        return districtDesc;
    }
}

/*
 * Holder for a district list, which stays null until setDistrictList is called.
 */
package DataObjects;

import java.util.ArrayList;

public class DistrictResObj {

    private ArrayList<PNBDistrict> districtList = null;

    public ArrayList<PNBDistrict> getDistrictList() {
        return districtList;
    }

    public void setDistrictList(ArrayList<PNBDistrict> districtList) {
        this.districtList = districtList;
    }
}

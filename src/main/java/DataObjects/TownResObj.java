/*
 * Wraps a list of PNBTown entries; the list stays null until setTownList is called.
 */
package DataObjects;

import java.util.ArrayList;

public class TownResObj {

    private ArrayList<PNBTown> townList = null;

    public ArrayList<PNBTown> getTownList() {
        return townList;
    }

    public void setTownList(ArrayList<PNBTown> townList) {
        this.townList = townList;
    }
}

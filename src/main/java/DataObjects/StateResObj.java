/*
 * Bundles a list of PNBState objects with a list of strings in areaOfObsList. Both stay null until
 * set, and the getters hand back the stored lists themselves.
 */
package DataObjects;

import java.util.ArrayList;

public class StateResObj {

    private ArrayList<PNBState> stateList = null;

    private ArrayList<String> areaOfObsList = null;

    public ArrayList<PNBState> getStateList() {
        return stateList;
    }

    public void setStateList(ArrayList<PNBState> stateList) {
        this.stateList = stateList;
    }

    public ArrayList<String> getAreaOfObsList() {
        return areaOfObsList;
    }

    public void setAreaOfObsList(ArrayList<String> areaOfObsList) {
        this.areaOfObsList = areaOfObsList;
    }
}

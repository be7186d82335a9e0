/*
 * Holds four string lists that are public fields and also have getters and setters, so callers can
 * read or replace them directly or through the accessors. Each list starts as null.
 */
package DataObjects;

import java.util.ArrayList;

public class TestClass {

    /**
     * Because these fields are public, they can be reassigned without going through the setters,
     * so the accessors are not the only way this state changes.
     */
    public ArrayList<String> listOne;
    public ArrayList<String> listTwo;
    public ArrayList<String> listThree;
    public ArrayList<String> listFour;

    public ArrayList<String> getListOne() {
        return listOne;
    }

    public void setListOne(ArrayList<String> listOne) {
        this.listOne = listOne;
    }

    public ArrayList<String> getListTwo() {
        return listTwo;
    }

    public void setListTwo(ArrayList<String> listTwo) {
        this.listTwo = listTwo;
    }

    public ArrayList<String> getListThree() {
        return listThree;
    }

    public void setListThree(ArrayList<String> listThree) {
        this.listThree = listThree;
    }

    public ArrayList<String> getListFour() {
        return listFour;
    }

    public void setListFour(ArrayList<String> listFour) {
        this.listFour = listFour;
    }
}

/*
 * Holds an id and a type string, each read and written through a plain getter and setter.
 */
package pnb.com.pariwar;

public class Test {
    private String id,type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

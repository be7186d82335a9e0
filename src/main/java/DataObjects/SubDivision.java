/*
 * Describes a subdivision by a numeric Id, a SolId string and a Name. Being Serializable,
 * instances can go through Java serialization.
 */
package DataObjects;

import java.io.Serializable;

public class SubDivision implements Serializable {

    /**
     * A primitive int, so an unset Id reads as 0.
     */
    private int Id;

    private String SolId;

    private String Name;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getSolId() {
        return SolId;
    }

    public void setSolId(String solId) {
        SolId = solId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}

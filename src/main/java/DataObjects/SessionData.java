/*
 * Keeps a session ID string in one lazily created shared instance, reached through getInstance.
 */
package DataObjects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SessionData implements Serializable {

    /**
     * Because this field is static, both Gson and Java serialization skip it by default, so only
     * jSessionId is written out.
     */
    @SerializedName("ourInstance")
    private static SessionData ourInstance;

    @SerializedName("jSessionId")
    private String jSessionId;

    private SessionData() {
    }

    public static SessionData getInstance() {
        if (ourInstance == null) {
            ourInstance = new SessionData();
        }
        return ourInstance;
    }

    public String getjSessionId() {
        return jSessionId;
    }

    public void setjSessionId(String jSessionId) {
        this.jSessionId = jSessionId;
    }
}

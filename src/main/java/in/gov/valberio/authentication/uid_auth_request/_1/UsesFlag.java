/*
 * Yes/no permission flag whose value() gives the lowercase token stored with each constant.
 */
package in.gov.valberio.authentication.uid_auth_request._1;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Namespace(reference = "http://www.valberio.gov.in/authentication/uid-auth-request/1.0")
@Root(name = "UsesFlag")
public enum UsesFlag {

    /**
     * Yes
     */
    y("y"),

    /**
     * No
     */
    n("n");

    private final String value;

    UsesFlag(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    public static UsesFlag fromValue(String v) {
        for (UsesFlag c : UsesFlag.values()) {
            // Matching ignores case, so "Y" maps to y; null matches nothing and reaches the
            // exception below.
            if (c.value.equalsIgnoreCase(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}

/*
 * Three gender codes written as their constant names; value() returns name() and fromValue()
 * delegates to valueOf.
 */
package in.gov.valberio.authentication.uid_auth_request_data._1;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Namespace(reference = "http://www.valberio.gov.in/authentication/uid-auth-request-data/1.0")
@Root(name = "Gender")
public enum Gender {

    /**
     * Male
     */
    M,

    /**
     * Female
     */
    F,

    /**
     * Transgender
     */
    T;

    public String value() {
        return name();
    }

    /**
     * Only an exact "M", "F" or "T" succeeds; "m" throws IllegalArgumentException.
     */
    public static Gender fromValue(String v) {
        return valueOf(v);
    }

}

/*
 * Three biometric record kinds whose XML form is the constant name itself, since value() returns
 * name().
 */
package in.gov.valberio.authentication.uid_auth_request_data._1;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Namespace(reference = "http://www.valberio.gov.in/authentication/uid-auth-request-data/1.0")
@Root(name = "BioMetricType")
public enum BioMetricType {

    /**
     * Finger MR
     */
    FMR,

    /**
     * Finger Image Record
     */
    FIR,

    /**
     * Iris
     */
    IIR;

    public String value() {
        return name();
    }

    /**
     * valueOf is case-sensitive, so "fmr" throws IllegalArgumentException, and null throws
     * NullPointerException.
     */
    public static BioMetricType fromValue(String v) {
        return valueOf(v);
    }

}

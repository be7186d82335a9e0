/*
 * Two data encodings whose value() is the constant name; fromValue() uses valueOf, so only an
 * exact "X" or "P" is accepted.
 */
package in.gov.valberio.authentication.uid_auth_request._1;

import org.simpleframework.xml.Root;

@Root(name = "DataType")
public enum DataType {

    /**
     * Encoded XML Data
     */
    X,

    /**
     * Protobuffer Data Encoded
     */
    P;

    public String value() {
        return name();
    }

    public static DataType fromValue(String v) {
        return valueOf(v);
    }

}

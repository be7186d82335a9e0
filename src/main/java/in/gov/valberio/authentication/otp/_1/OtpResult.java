/*
 * Maps the lowercase XML tokens "y" and "n" to constants; value() gives each constant's token and
 * fromValue() finds a constant by exact, case-sensitive match.
 */
package in.gov.valberio.authentication.otp._1;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.Namespace;

/**
 * A yes/no OTP result flag.
 */
@Namespace(reference = "http://www.valberio.gov.in/authentication/otp/1.0")
@Default
public enum OtpResult {

    /**
     * Yes
     */
    y("y"),

    /**
     * No
     */
    n("n");

    private final String xmlValue;

    OtpResult(String value) {
        xmlValue = value;
    }

    public String value() {
        return xmlValue;
    }

    public static OtpResult fromValue(String v) {
        for (OtpResult c : OtpResult.values()) {
            if (c.xmlValue.equals(v)) {
                return c;
            }
        }
        // Any other input, including "Y" or null, ends here with the input as the exception
        // message.
        throw new IllegalArgumentException(v);
    }

}

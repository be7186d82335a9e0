/*
 * Wraps the single optional otp attribute of the Pv element.
 */
package in.gov.valberio.authentication.uid_auth_request_data._1;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * PIN and OTP Values
 */
@Namespace(reference = "http://www.valberio.gov.in/authentication/uid-auth-request-data/1.0")
@Root(name = "Pv")
public class Pv {

    /**
     * One-time password
     */
    @Attribute(name = "otp", required = false)
    protected String otp;

    /**
     * A null value leaves the otp attribute out of the written Pv element, since it is not
     * required.
     */
    public void setOtp(String value) {
        this.otp = value;
    }

}

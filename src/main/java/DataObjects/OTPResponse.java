/*
 * Wraps an OTP reply as a status code string plus a nested OtpResponseObj holding the details;
 * either may be null.
 */
package DataObjects;

public class OTPResponse {

    private String code;
    private OtpResponseObj responseObj;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public OtpResponseObj getResponseObj() {
        return responseObj;
    }

    public void setResponseObj(OtpResponseObj responseObj) {
        this.responseObj = responseObj;
    }
}

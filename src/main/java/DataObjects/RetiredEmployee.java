/*
 * Groups an employee ID, an OTP, a mobile number and a status string as plain settable properties,
 * with no checks on any value.
 */
package DataObjects;

public class RetiredEmployee {

    /**
     * All fields except otp are capitalized, so setters can assign them without this because the
     * lower-case parameter names differ.
     */
    private String EmplID;

    private String otp;

    private String MobileNumber;

    private String Status;

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getMobileNumber() {
        return MobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        MobileNumber = mobileNumber;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public String getEmplID() {
        return EmplID;
    }

    public void setEmplID(String emplID) {
        EmplID = emplID;
    }
}

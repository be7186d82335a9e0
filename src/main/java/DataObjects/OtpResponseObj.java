/*
 * Carries the details of one OTP reply: the OTP text, the pfNo it belongs to, string flags for
 * success and use, and a time difference in minutes.
 */
package DataObjects;

public class OtpResponseObj {
    private String otp;
    private String pfNo;
    private String successFlg;
    /**
     * This is a boxed Integer, unlike the int in OtpVO, so a missing value stays null instead of
     * becoming 0. Unboxing it into an int throws NullPointerException when it is null.
     */
    private Integer timeDiffInMin;
    private String isUsedFlg;

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public String getPfNo() {
        return pfNo;
    }

    public void setPfNo(String pfNo) {
        this.pfNo = pfNo;
    }

    public String getSuccessFlg() {
        return successFlg;
    }

    public void setSuccessFlg(String successFlg) {
        this.successFlg = successFlg;
    }

    public Integer getTimeDiffInMin() {
        return timeDiffInMin;
    }

    public void setTimeDiffInMin(Integer timeDiffInMin) {
        this.timeDiffInMin = timeDiffInMin;
    }

    public String getIsUsedFlg() {
        return isUsedFlg;
    }

    public void setIsUsedFlg(String isUsedFlg) {
        this.isUsedFlg = isUsedFlg;
    }
}

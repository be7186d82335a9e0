/*
 * Holds the same five OTP properties as OtpResponseObj, but stores the minute difference as a
 * primitive int.
 */
package DataObjects;

public class OtpVO {
    private String otp;
    private String pfNo;
    private String successFlg;
    /**
     * A primitive int defaults to 0, so an unset value cannot be told apart from a real
     * zero-minute difference. Passing a null Integer to setTimeDiffInMin throws
     * NullPointerException on unboxing.
     */
    private int timeDiffInMin;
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

    public int getTimeDiffInMin() {
        return timeDiffInMin;
    }

    public void setTimeDiffInMin(int timeDiffInMin) {
        this.timeDiffInMin = timeDiffInMin;
    }

    public String getIsUsedFlg() {
        return isUsedFlg;
    }

    public void setIsUsedFlg(String isUsedFlg) {
        this.isUsedFlg = isUsedFlg;
    }
}

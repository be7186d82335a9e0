package in.gov.valberio.authentication.otp._1;

import in.gov.valberio.kyc.uid_kyc_response._1.ResponseTransactionInfo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The OTP XML response.
 */
@Root(name = "OtpResponse")
public class OtpResponse {

    /**
     * The transaction information
     */
    @Element(name = "TransactionInfo", required = true)
    protected ResponseTransactionInfo transactionInfo;
    /**
     * The OTP response data, optional
     */
    @Element(name = "OtpRes", required = false)
    protected String otpRes;

    /**
     * Gets the value of the transactionInfo property.
     *
     * @return possible object is
     * {@link ResponseTransactionInfo }
     */
    public ResponseTransactionInfo getTransactionInfo() {
        // TransactionInfo is required, so a parsed response always carries one; this is null only
        // before it is set in code.
        return transactionInfo;
    }

    /**
     * Sets the value of the transactionInfo property.
     *
     * @param value allowed object is
     *              {@link ResponseTransactionInfo }
     */
    public void setTransactionInfo(ResponseTransactionInfo value) {
        this.transactionInfo = value;
    }

    /**
     * Gets the value of the otpRes property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getOtpRes() {
        // OtpRes is optional, so a response without that element reads back with null here, and
        // callers must check before use.
        return otpRes;
    }

    /**
     * Sets the value of the otpRes property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setOtpRes(String value) {
        this.otpRes = value;
    }

}

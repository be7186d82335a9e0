package in.gov.valberio.authentication.otp._1;

import in.gov.valberio.kyc.uid_kyc_request._1.RequestTransactionInfo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The OTP XML request.
 */
@Root(name = "OtpRequest")
public class OtpRequest {

    /**
     * The transaction information
     */
    @Element(name = "TransactionInfo", required = true)
    protected RequestTransactionInfo transactionInfo;
    /**
     * The signed OTP request data
     */
    @Element(name = "SignedOtp", required = true)
    protected String signedOtp;

    /**
     * Gets the value of the transactionInfo property.
     *
     * @return possible object is
     * {@link RequestTransactionInfo }
     */
    public RequestTransactionInfo getTransactionInfo() {
        // TransactionInfo is a required element, so a parsed request always has one; this is null
        // only before it is set in code.
        return transactionInfo;
    }

    /**
     * Sets the value of the transactionInfo property.
     *
     * @param value allowed object is
     *              {@link RequestTransactionInfo }
     */
    public void setTransactionInfo(RequestTransactionInfo value) {
        this.transactionInfo = value;
    }

    /**
     * Gets the value of the signedOtp property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSignedOtp() {
        // SignedOtp is required and kept as plain text, so a successful read never leaves this
        // null.
        return signedOtp;
    }

    /**
     * Sets the value of the signedOtp property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSignedOtp(String value) {
        this.signedOtp = value;
    }

}

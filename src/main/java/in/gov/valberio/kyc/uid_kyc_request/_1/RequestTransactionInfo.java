package in.gov.valberio.kyc.uid_kyc_request._1;

import org.simpleframework.xml.Root;

/**
 * Transaction header of an OTP request. No code here fills in any of its values, so it carries
 * none.
 */
@Root(name = "TransactionInfo")
public class RequestTransactionInfo {
}

package in.gov.valberio.kyc.uid_kyc_response._1;

import org.simpleframework.xml.Root;

/**
 * Transaction header of an OTP response. No code here fills in any of its values, so it carries
 * none.
 */
@Root(name = "TransactionInfo")
public class ResponseTransactionInfo {
}

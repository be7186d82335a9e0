/*
 * Maps an XML OtpResponse element to fields through Simple XML annotations, and back when
 * serialized. Its layout matches the AuthResponse and BfdResponse classes apart from the root
 * name.
 */
package com.torletec.asaksa.gateway;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "OtpResponse")
public class AsaOtpResponse {

	/**
	 * Required elements must be present when reading, or Simple XML rejects the document; optional
	 * ones that are absent stay null.
	 */
	@Element(name = "clientId", required = true)
	private String clientId;

	@Element(name = "transactionId", required = true)
	private String transactionId;
	
	@Element(name = "asaReferenceNumber", required = false)
	private String asaReferenceNumber;

	/**
	 * A required boolean, so a document without an error element does not parse rather than giving
	 * false.
	 */
	@Element(name = "error", required = true)
	private boolean error;
	
	@Element(name = "statusCode", required = false)
	private String statusCode;

	@Element(name = "statusDescription", required = false)
	private String statusDescription;
	
	/**
	 * Public, unlike the other fields, so code may read or write it without the accessors.
	 */
	@Element(name = "responseData", required = false)
	public String responseData;

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getAsaReferenceNumber() {
		return asaReferenceNumber;
	}

	public void setAsaReferenceNumber(String asaReferenceNumber) {
		this.asaReferenceNumber = asaReferenceNumber;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusDescription() {
		return statusDescription;
	}

	public void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}

	public String getResponseData() {
		return responseData;
	}

	public void setResponseData(String responseData) {
		this.responseData = responseData;
	}
}

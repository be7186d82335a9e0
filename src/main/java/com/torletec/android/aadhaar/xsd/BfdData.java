/*
 * Carries data for one finger: its FingerPosition, a template byte array and an nfiq integer, all
 * set by the constructor and open to change through setters.
 */
package com.torletec.android.aadhaar.xsd;

import in.gov.valberio.authentication.common.types._1.FingerPosition;

public class BfdData {

	private FingerPosition fingerPosition;
	private byte[] template;
	private int nfiq;
	
	public BfdData(FingerPosition fingerPosition, byte[] template, int nfiq) {
		super();
		
		this.fingerPosition = fingerPosition;
		// The array is kept by reference, not copied, so a caller's later changes to it show here.
		this.template = template;
		this.nfiq = nfiq;
	}

	public FingerPosition getFingerPosition() {
		return fingerPosition;
	}

	public void setFingerPosition(FingerPosition fingerPosition) {
		this.fingerPosition = fingerPosition;
	}

	public byte[] getTemplate() {
		return template;
	}

	public void setTemplate(byte[] template) {
		this.template = template;
	}

	public int getNfiq() {
		return nfiq;
	}

	public void setNfiq(int nfiq) {
		this.nfiq = nfiq;
	}
}

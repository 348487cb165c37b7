package com.lordara.fido.message;

/**
 * Criteria for matching an authenticator. Types follow GetInfoOut.Authenticator, but aaid and
 * authenticationAlgorithms are arrays here where the authenticator holds a single value.
 */
public class MatchCriteria {
	private String[] aaid;
	private String[] vendorID;
	private String[] keyIDs;
	/**
	 * Primitive fields read 0 until set, so an unset value looks the same as an explicit 0. Array
	 * fields start null instead. userVerification and attachmentHint are long; the other numeric
	 * fields are short.
	 */
	private long userVerification;
	private short keyProtection;
	private short matcherProtection;
	private long attachmentHint;
	private short tcDisplay;
	/**
	 * Arrays are kept by reference; later changes to the caller's array show through the getter.
	 */
	private short[] authenticationAlgorithms;
	private String[] assertionSchemes;
	private short[] attestationTypes;
	private short authenticatorVersion;
	private Extension[] exts;

	/**
	 * @param aaid
	 *            the aaid to set
	 */
	public void setAaid(String[] aaid) {
		this.aaid = aaid;
	}

	public String[] getAaid() {
		return aaid;
	}

	/**
	 * @param vendorID
	 *            the vendorID to set
	 */
	public void setVendorID(String[] vendorID) {
		this.vendorID = vendorID;
	}

	public String[] getVendorID() {
		return vendorID;
	}

	/**
	 * @param keyIDs
	 *            the keyIDs to set
	 */
	public void setKeyIDs(String[] keyIDs) {
		this.keyIDs = keyIDs;
	}

	public String[] getKeyIDs() {
		return keyIDs;
	}

	/**
	 * @param userVerification
	 *            the userVerification to set
	 */
	public void setUserVerification(long userVerification) {
		this.userVerification = userVerification;
	}

	public long getUserVerification() {
		return userVerification;
	}

	/**
	 * @param keyProtection
	 *            the keyProtection to set
	 */
	public void setKeyProtection(short keyProtection) {
		this.keyProtection = keyProtection;
	}

	public short getKeyProtection() {
		return keyProtection;
	}

	/**
	 * @param matcherProtection
	 *            the matcherProtection to set
	 */
	public void setMatcherProtection(short matcherProtection) {
		this.matcherProtection = matcherProtection;
	}

	public short getMatcherProtection() {
		return matcherProtection;
	}

	/**
	 * @param attachmentHint
	 *            the attachmentHint to set
	 */
	public void setAttachmentHint(long attachmentHint) {
		this.attachmentHint = attachmentHint;
	}

	public long getAttachmentHint() {
		return attachmentHint;
	}

	/**
	 * @param tcDisplay
	 *            the tcDisplay to set
	 */
	public void setTcDisplay(short tcDisplay) {
		this.tcDisplay = tcDisplay;
	}

	public short getTcDisplay() {
		return tcDisplay;
	}

	/**
	 * @param authenticationAlgorithms
	 *            the authenticationAlgorithms to set
	 */
	public void setAuthenticationAlgorithms(short[] authenticationAlgorithms) {
		this.authenticationAlgorithms = authenticationAlgorithms;
	}

	public short[] getAuthenticationAlgorithms() {
		return authenticationAlgorithms;
	}

	/**
	 * @param assertionSchemes
	 *            the assertionSchemes to set
	 */
	public void setAssertionSchemes(String[] assertionSchemes) {
		this.assertionSchemes = assertionSchemes;
	}

	public String[] getAssertionSchemes() {
		return assertionSchemes;
	}

	/**
	 * @param attestationTypes
	 *            the attestationTypes to set
	 */
	public void setAttestationTypes(short[] attestationTypes) {
		this.attestationTypes = attestationTypes;
	}

	public short[] getAttestationTypes() {
		return attestationTypes;
	}

	/**
	 * @param authenticatorVersion the authenticatorVersion to set
	 */
	public void setAuthenticatorVersion(short authenticatorVersion) {
		this.authenticatorVersion = authenticatorVersion;
	}

	public short getAuthenticatorVersion() {
		return authenticatorVersion;
	}

	/**
	 * @param exts the exts to set
	 */
	public void setExts(Extension[] exts) {
		this.exts = exts;
	}

	public Extension[] getExts() {
		return exts;
	}
}

package com.lordara.fido.message.asm;

/**
 * Input for a Deregister request; names one key by a single keyID, not an array.
 */
public class DeregisterIn {
	private String appID;
	private String keyID;

	/**
	 * @return the appID
	 */
	public String getAppID() {
		return appID;
	}

	/**
	 * @param appID
	 *            the appID to set
	 */
	public void setAppID(String appID) {
		this.appID = appID;
	}

	/**
	 * @return the keyID
	 */
	public String getKeyID() {
		return keyID;
	}

	/**
	 * @param keyID
	 *            the keyID to set
	 */
	public void setKeyID(String keyID) {
		this.keyID = keyID;
	}

}

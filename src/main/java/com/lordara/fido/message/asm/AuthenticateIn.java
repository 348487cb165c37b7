package com.lordara.fido.message.asm;

import com.lordara.fido.message.Transaction;

/**
 * Input for an Authenticate request. Fields start null, arrays are kept by reference, and nothing
 * here checks that appID or finalChallenge is set.
 */
public class AuthenticateIn {
	private String appID;
	private String[] keyIDs;
	private String finalChallenge;
	private Transaction[] transaction;

	/**
	 * @return the appID
	 */
	public String getAppID() {
		return appID;
	}

	/**
	 * @param appID the appID to set
	 */
	public void setAppID(String appID) {
		this.appID = appID;
	}

	/**
	 * @return the keyIDs
	 */
	public String[] getKeyIDs() {
		return keyIDs;
	}

	/**
	 * @param keyIDs the keyIDs to set
	 */
	public void setKeyIDs(String[] keyIDs) {
		this.keyIDs = keyIDs;
	}

	/**
	 * @return the finalChallenge
	 */
	public String getFinalChallenge() {
		return finalChallenge;
	}

	/**
	 * @param finalChallenge the finalChallenge to set
	 */
	public void setFinalChallenge(String finalChallenge) {
		this.finalChallenge = finalChallenge;
	}

	/**
	 * @return the transaction
	 */
	public Transaction[] getTransaction() {
		return transaction;
	}

	/**
	 * @param transaction the transaction to set
	 */
	public void setTransaction(Transaction[] transaction) {
		this.transaction = transaction;
	}

}

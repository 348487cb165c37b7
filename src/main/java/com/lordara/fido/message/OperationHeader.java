package com.lordara.fido.message;

/**
 * Common message header: version, operation, appID, serverData and extensions. All fields start
 * null, and nothing here checks that op or upv is set.
 */
public class OperationHeader {
	private Version upv;
	private String op;
	private String appID;
	private String serverData;
	private Extension[] exts;
	/**
	 * @param upv the upv to set
	 */
	public void setUpv(Version upv) {
		this.upv = upv;
	}
	public Version getUpv() {
		return upv;
	}
	/**
	 * @param op the op to set
	 */
	public void setOp(String op) {
		this.op = op;
	}
	public String getOp() {
		return this.op;
	}
	/**
	 * @param appID the appID to set
	 */
	public void setAppID(String appID) {
		this.appID = appID;
	}
	public String getAppID() {
		return this.appID;
	}
	/**
	 * @param serverData the serverData to set
	 */
	public void setServerData(String serverData) {
		this.serverData = serverData;
	}
	public String getServerData() {
		return this.serverData;
	}
	/**
	 * @param exts the exts to set
	 */
	public void setExts(Extension[] exts) {
		this.exts = exts;
	}
	public Extension[] getExts() {
		return this.exts;
	}
}

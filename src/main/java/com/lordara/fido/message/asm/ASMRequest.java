package com.lordara.fido.message.asm;

import com.lordara.fido.message.Extension;
import com.lordara.fido.message.Version;

public class ASMRequest {
	/**
	 * Values for requestType; the setter does not check against them.
	 */
	public static final String REQUEST_GET_INFO = "GetInfo";
	public static final String REQUEST_DEREGISTER = "Deregister";
	public static final String REQUEST_REGISTER = "Register";
	public static final String REQUEST_AUTHENTICATE = "Authenticate";
	public static final String REQUEST_GET_REGISTRATIONS = "GetRegistrations";
	public static final String REQUEST_OPEN_SETTINGS = "OpenSettings";

	private String requestType;
	private Version asmVersion;
	/**
	 * Boxed Short: null means no index was set, which differs from index 0.
	 */
	private Short authenticatorIndex;
	/**
	 * Untyped, so any argument object is accepted; nothing ties its type to requestType.
	 */
	private Object args;
	private Extension[] extensions;

	/**
	 * @return the requestType
	 */
	public String getRequestType() {
		return requestType;
	}

	/**
	 * @param requestType
	 *            the requestType to set
	 */
	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	/**
	 * @return the asmVersion
	 */
	public Version getAsmVersion() {
		return asmVersion;
	}

	/**
	 * @param asmVersion
	 *            the asmVersion to set
	 */
	public void setAsmVersion(Version asmVersion) {
		this.asmVersion = asmVersion;
	}

	/**
	 * @return the authenticatorIndex
	 */
	public Short getAuthenticatorIndex() {
		return authenticatorIndex;
	}

	/**
	 * @param authenticatorIndex
	 *            the authenticatorIndex to set
	 */
	public void setAuthenticatorIndex(Short authenticatorIndex) {
		this.authenticatorIndex = authenticatorIndex;
	}

	/**
	 * @return the args
	 */
	public Object getArgs() {
		return args;
	}

	/**
	 * @param args
	 *            the args to set
	 */
	public void setArgs(Object args) {
		this.args = args;
	}

	/**
	 * @return the extensions
	 */
	public Extension[] getExtensions() {
		return extensions;
	}

	/**
	 * @param extensions the extensions to set
	 */
	public void setExtensions(Extension[] extensions) {
		this.extensions = extensions;
	}

}

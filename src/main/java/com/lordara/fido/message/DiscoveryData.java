package com.lordara.fido.message;

import com.lordara.fido.message.asm.GetInfoOut;

/**
 * Describes the client: supported UAF versions, vendor, its own version and the available
 * authenticators. Arrays are stored and returned by reference, not copied.
 */
public class DiscoveryData {
	private Version[] supportedUAFVersions;
	private String clientVendor;
	private Version clientVersion;
	/**
	 * Element type is the non-static inner GetInfoOut.Authenticator, so each element needs an
	 * enclosing GetInfoOut instance.
	 */
	private GetInfoOut.Authenticator[] availableAuthenticators;

	/**
	 * @return the supportedUAFVersions
	 */
	public Version[] getSupportedUAFVersions() {
		return supportedUAFVersions;
	}

	/**
	 * @param supportedUAFVersions
	 *            the supportedUAFVersions to set
	 */
	public void setSupportedUAFVersions(Version[] supportedUAFVersions) {
		this.supportedUAFVersions = supportedUAFVersions;
	}

	/**
	 * @return the clientVendor
	 */
	public String getClientVendor() {
		return clientVendor;
	}

	/**
	 * @param clientVendor
	 *            the clientVendor to set
	 */
	public void setClientVendor(String clientVendor) {
		this.clientVendor = clientVendor;
	}

	/**
	 * @return the clientVersion
	 */
	public Version getClientVersion() {
		return clientVersion;
	}

	/**
	 * @param clientVersion
	 *            the clientVersion to set
	 */
	public void setClientVersion(Version clientVersion) {
		this.clientVersion = clientVersion;
	}

	/**
	 * @return the availableAuthenticators
	 */
	public GetInfoOut.Authenticator[] getAvailableAuthenticators() {
		return availableAuthenticators;
	}

	/**
	 * @param availableAuthenticators
	 *            the availableAuthenticators to set
	 */
	public void setAvailableAuthenticators(
			GetInfoOut.Authenticator[] availableAuthenticators) {
		this.availableAuthenticators = availableAuthenticators;
	}
}

/*
 * Holds a deregistration message as a mutable bean: an operation header plus an array of
 * authenticator entries, each set and read through plain accessors with no checks.
 */
package com.lordara.fido.message.dereg;

import com.lordara.fido.message.OperationHeader;

public class DeregistrationRequest {

	private OperationHeader header;
	private DeregisterAuthenticator[] authenticators;

	public OperationHeader getHeader() {
		return header;
	}
	public void setHeader(OperationHeader header) {
		this.header = header;
	}
	public DeregisterAuthenticator[] getAuthenticators() {
		return authenticators;
	}
	public void setAuthenticators(DeregisterAuthenticator[] authenticators) {
		this.authenticators = authenticators;
	}

}

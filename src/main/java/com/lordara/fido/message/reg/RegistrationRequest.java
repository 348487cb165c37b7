/*
 * Holds a registration message as a mutable bean with an operation header, a challenge, a username
 * and a policy. Each accessor pair stores and returns its field as is, with no validation or
 * defaults, so unset fields read as null.
 */
package com.lordara.fido.message.reg;

import com.lordara.fido.message.OperationHeader;
import com.lordara.fido.message.Policy;

public class RegistrationRequest {
	private OperationHeader header;
	private String challenge;
	private String username;
	private Policy policy;
	public void setHeader(OperationHeader header) {
		this.header = header;
	}
	public OperationHeader getHeader() {
		return header;
	}
	public void setChallenge(String challenge) {
		this.challenge = challenge;
	}
	public String getChallenge() {
		return challenge;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getUsername() {
		return username;
	}
	public void setPolicy(Policy policy) {
		this.policy = policy;
	}
	public Policy getPolicy() {
		return policy;
	}
}

package com.lordara.fido.message;

public class Policy {
	/**
	 * accepted is nested, an array of criteria arrays, while disallowed is a flat array.
	 */
	private MatchCriteria[][] accepted;
	private MatchCriteria[] disallowed;
	
	/**
	 * @param accepted the accepted to set
	 */
	public void setAccepted(MatchCriteria[][] accepted) {
		this.accepted = accepted;
	}
	/**
	 * @return the accepted
	 */
	public MatchCriteria[][] getAccepted() {
		return this.accepted;
	}
	/**
	 * @param disallowed the disallowed to set
	 */
	public void setDisallowed(MatchCriteria[] disallowed) {
		this.disallowed = disallowed;
	}
	/**
	 * @return the disallowed
	 */
	public MatchCriteria[] getDisallowed() {
		return this.disallowed;
	}
}

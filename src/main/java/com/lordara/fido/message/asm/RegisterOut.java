package com.lordara.fido.message.asm;

/**
 * Result of a Register request, shaped like AuthenticateOut: an assertion and its assertionScheme,
 * both null until set.
 */
public class RegisterOut {
	private String assertion;
	private String assertionScheme;

	/**
	 * @return the assertion
	 */
	public String getAssertion() {
		return assertion;
	}

	/**
	 * @param assertion
	 *            the assertion to set
	 */
	public void setAssertion(String assertion) {
		this.assertion = assertion;
	}

	/**
	 * @return the assertionScheme
	 */
	public String getAssertionScheme() {
		return assertionScheme;
	}

	/**
	 * @param assertionScheme
	 *            the assertionScheme to set
	 */
	public void setAssertionScheme(String assertionScheme) {
		this.assertionScheme = assertionScheme;
	}

}

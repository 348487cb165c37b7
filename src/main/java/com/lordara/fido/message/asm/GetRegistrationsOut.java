package com.lordara.fido.message.asm;

import com.lordara.fido.message.AppRegistration;

/**
 * Result of a GetRegistrations request; appRegs is null until set and kept by reference.
 */
public class GetRegistrationsOut {
	private AppRegistration[] appRegs;

	/**
	 * @return the appRegs
	 */
	public AppRegistration[] getAppRegs() {
		return appRegs;
	}

	/**
	 * @param appRegs
	 *            the appRegs to set
	 */
	public void setAppRegs(AppRegistration[] appRegs) {
		this.appRegs = appRegs;
	}

}

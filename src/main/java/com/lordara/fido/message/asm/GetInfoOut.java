package com.lordara.fido.message.asm;

import com.lordara.fido.message.DisplayPNGCharacteristicsDescriptor;
import com.lordara.fido.message.Version;

/**
 * Result of a GetInfo request: the list of authenticators. The array is stored and returned by
 * reference and is null until set.
 */
public class GetInfoOut {
	/**
	 * The field name starts with a capital letter, unlike the accessors; anything that maps fields
	 * by name sees "Authenticators".
	 */
	private Authenticator[] Authenticators;

	public Authenticator[] getAuthenticators() {
		return Authenticators;
	}

	public void setAuthenticators(Authenticator[] authenticators) {
		Authenticators = authenticators;
	}

	/**
	 * Non-static inner class, so each instance needs an enclosing GetInfoOut, as in outer.new
	 * Authenticator(); it cannot be created from a static context alone.
	 */
	public class Authenticator {
		/**
		 * Primitive fields read 0 or false until set, so an unset value looks the same as an
		 * explicit zero or false. Object and array fields start null.
		 */
		private short authenticatorIndex;
		private Version[] asmVersions;
		private boolean isUserEnrolled;
		private boolean hasSettings;
		private String aaid;
		private String assertionScheme;
		/**
		 * Single value here; MatchCriteria holds authenticationAlgorithms as an array.
		 */
		private short authenticationAlgorithm;
		private short[] attestationTypes;
		/**
		 * long, like userVerification and attachmentHint in MatchCriteria; the other numeric
		 * criteria fields are short in both classes.
		 */
		private long userVerification;
		private short keyProtection;
		private short matcherProtection;
		private long attachmentHint;
		private boolean isSecondFactorOnly;
		private boolean isRoamingAuthenticator;
		private String[] supportedExtensionIDs;
		private short tcDisplay;
		private String tcDisplayContentType;
		private DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;
		/**
		 * Certificates are held as plain strings; their encoding is not checked here.
		 */
		private String[] attestationRootCertificates;
		private String icon;
		private String title;
		private String description;

		public short getAuthenticatorIndex() {
			// Primitive short here, while ASMRequest.setAuthenticatorIndex takes a boxed Short;
			// passing this value autoboxes it and never passes null.
			return authenticatorIndex;
		}

		public void setAuthenticatorIndex(short authenticatorIndex) {
			this.authenticatorIndex = authenticatorIndex;
		}

		/**
		 * @return the asmVersions
		 */
		public Version[] getAsmVersions() {
			return asmVersions;
		}

		/**
		 * @param asmVersions
		 *            the asmVersions to set
		 */
		public void setAsmVersions(Version[] asmVersions) {
			this.asmVersions = asmVersions;
		}

		/**
		 * @return the isUserEnrolled
		 */
		public boolean isUserEnrolled() {
			// The getter is isUserEnrolled but the setter is setIsUserEnrolled, so bean-style
			// tools see two different property names.
			return isUserEnrolled;
		}

		/**
		 * @param isUserEnrolled
		 *            the isUserEnrolled to set
		 */
		public void setIsUserEnrolled(boolean isUserEnrolled) {
			this.isUserEnrolled = isUserEnrolled;
		}

		/**
		 * @return the hasSettings
		 */
		public boolean isHasSettings() {
			return hasSettings;
		}

		/**
		 * @param hasSettings
		 *            the hasSettings to set
		 */
		public void setHasSettings(boolean hasSettings) {
			this.hasSettings = hasSettings;
		}

		/**
		 * @return the aaid
		 */
		public String getAaid() {
			return aaid;
		}

		/**
		 * @param aaid
		 *            the aaid to set
		 */
		public void setAaid(String aaid) {
			this.aaid = aaid;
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

		/**
		 * @return the authenticationAlgorithm
		 */
		public short getAuthenticationAlgorithm() {
			return authenticationAlgorithm;
		}

		/**
		 * @param authenticationAlgorithm
		 *            the authenticationAlgorithm to set
		 */
		public void setAuthenticationAlgorithm(short authenticationAlgorithm) {
			this.authenticationAlgorithm = authenticationAlgorithm;
		}

		/**
		 * @return the attestationTypes
		 */
		public short[] getAttestationTypes() {
			return attestationTypes;
		}

		/**
		 * @param attestationTypes
		 *            the attestationTypes to set
		 */
		public void setAttestationTypes(short[] attestationTypes) {
			this.attestationTypes = attestationTypes;
		}

		/**
		 * @return the userVerification
		 */
		public long getUserVerification() {
			return userVerification;
		}

		/**
		 * @param userVerification
		 *            the userVerification to set
		 */
		public void setUserVerification(long userVerification) {
			this.userVerification = userVerification;
		}

		/**
		 * @return the keyProtection
		 */
		public short getKeyProtection() {
			return keyProtection;
		}

		/**
		 * @param keyProtection
		 *            the keyProtection to set
		 */
		public void setKeyProtection(short keyProtection) {
			this.keyProtection = keyProtection;
		}

		/**
		 * @return the matcherProtection
		 */
		public short getMatcherProtection() {
			return matcherProtection;
		}

		/**
		 * @param matcherProtection
		 *            the matcherProtection to set
		 */
		public void setMatcherProtection(short matcherProtection) {
			this.matcherProtection = matcherProtection;
		}

		/**
		 * @return the attachmentHint
		 */
		public long getAttachmentHint() {
			return attachmentHint;
		}

		/**
		 * @param attachmentHint
		 *            the attachmentHint to set
		 */
		public void setAttachmentHint(long attachmentHint) {
			this.attachmentHint = attachmentHint;
		}

		/**
		 * @return the isSecondFactorOnly
		 */
		public boolean isSecondFactorOnly() {
			// Same naming split as isUserEnrolled: the setter is setIsSecondFactorOnly.
			return isSecondFactorOnly;
		}

		/**
		 * @param isSecondFactorOnly
		 *            the isSecondFactorOnly to set
		 */
		public void setIsSecondFactorOnly(boolean isSecondFactorOnly) {
			this.isSecondFactorOnly = isSecondFactorOnly;
		}

		/**
		 * @return the isRoamingAuthenticator
		 */
		public boolean isRoamingAuthenticator() {
			// Same naming split as isUserEnrolled: the setter is setIsRoamingAuthenticator.
			return isRoamingAuthenticator;
		}

		/**
		 * @param isRoamingAuthenticator
		 *            the isRoamingAuthenticator to set
		 */
		public void setIsRoamingAuthenticator(boolean isRoamingAuthenticator) {
			this.isRoamingAuthenticator = isRoamingAuthenticator;
		}

		/**
		 * @return the supportedExtensionIDs
		 */
		public String[] getSupportedExtensionIDs() {
			return supportedExtensionIDs;
		}

		/**
		 * @param supportedExtensionIDs
		 *            the supportedExtensionIDs to set
		 */
		public void setSupportedExtensionIDs(String[] supportedExtensionIDs) {
			this.supportedExtensionIDs = supportedExtensionIDs;
		}

		/**
		 * @return the tcDisplay
		 */
		public short getTcDisplay() {
			return tcDisplay;
		}

		/**
		 * @param tcDisplay
		 *            the tcDisplay to set
		 */
		public void setTcDisplay(short tcDisplay) {
			this.tcDisplay = tcDisplay;
		}

		/**
		 * @return the tcDisplayContentType
		 */
		public String getTcDisplayContentType() {
			return tcDisplayContentType;
		}

		/**
		 * @param tcDisplayContentType
		 *            the tcDisplayContentType to set
		 */
		public void setTcDisplayContentType(String tcDisplayContentType) {
			this.tcDisplayContentType = tcDisplayContentType;
		}

		/**
		 * @return the tcDisplayPNGCharacteristics
		 */
		public DisplayPNGCharacteristicsDescriptor[] getTcDisplayPNGCharacteristics() {
			return tcDisplayPNGCharacteristics;
		}

		/**
		 * @param tcDisplayPNGCharacteristics
		 *            the tcDisplayPNGCharacteristics to set
		 */
		public void setTcDisplayPNGCharacteristics(
				DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics) {
			this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
		}

		/**
		 * @return the attestationRootCertificates
		 */
		public String[] getAttestationRootCertificates() {
			return attestationRootCertificates;
		}

		/**
		 * @param attestationRootCertificates
		 *            the attestationRootCertificates to set
		 */
		public void setAttestationRootCertificates(
				String[] attestationRootCertificates) {
			this.attestationRootCertificates = attestationRootCertificates;
		}

		/**
		 * @return the icon
		 */
		public String getIcon() {
			return icon;
		}

		/**
		 * @param icon
		 *            the icon to set
		 */
		public void setIcon(String icon) {
			this.icon = icon;
		}

		/**
		 * Authenticator title.
		 * 
		 * @return the title
		 */
		public String getTitle() {
			return title;
		}

		/**
		 * @param title
		 *            the title to set
		 */
		public void setTitle(String title) {
			this.title = title;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}
	}
}

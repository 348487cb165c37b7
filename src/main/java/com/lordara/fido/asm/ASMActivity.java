/*
 * Acts as the middle layer between a UAF client and the authenticator screen: it reads a JSON
 * request from the launching intent's "message" extra, builds an authenticator command for
 * GetInfo, Register, Authenticate or Deregister, and runs AuthenticatorActivity for a result.
 * onActivityResult turns the authenticator's base64url TLV reply into the client's JSON response,
 * storing a key row after registration and deleting it after deregistration. GetRegistrations is
 * answered straight from the database without the authenticator. The Register and Deregister
 * branches leave values in instance fields for the matching response handler to read, so request
 * and response must happen in the same activity instance. Key handles are bound to a SHA-256
 * access token over app ID, a random token, the persona and the caller's certificate hash.
 */
package com.lordara.fido.asm;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.lordara.fido.asm.db.ASMInfoDAO;
import com.lordara.fido.asm.db.ASMInfoDBHelper;
import com.lordara.fido.authenticator.AuthenticatorActivity;
import com.lordara.fido.authenticator.metadata.MetadataStatement;
import com.lordara.fido.authenticator.utils.FingerPrint;
import com.lordara.fido.constants.FIDOError;
import com.lordara.fido.constants.FIDOProtocol;
import com.lordara.fido.core.tlv.ByteInputStream;
import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAF1TLVEncoder;
import com.lordara.fido.message.AppRegistration;
import com.lordara.fido.message.DisplayPNGCharacteristicsDescriptor;
import com.lordara.fido.message.Transaction;
import com.lordara.fido.message.Version;
import com.lordara.fido.message.asm.ASMRequest;
import com.lordara.fido.message.asm.AuthenticateIn;
import com.lordara.fido.message.asm.DeregisterIn;
import com.lordara.fido.message.asm.GetInfoOut;
import com.lordara.fido.message.asm.RegisterIn;
import com.lordara.fido.utils.Base64;
import com.lordara.fido.utils.Logger;
import com.lordara.fido.utils.MessageUtil;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

public class ASMActivity extends Activity {

	private static final String logTag = ASMActivity.class.getName();
	/**
	 * appId, asmToken, personaId and callerId are filled in the Register branch of requestAction
	 * and read back only when the register response arrives, to store the new key row.
	 */
	private byte[] appId;
	private byte[] asmToken;
	private byte[] personaId;
	private byte[] callerId;
	/**
	 * Set only after the key ID was found in the database, so the deregister response deletes a
	 * row known to exist at request time.
	 */
	private String deregisterKeyID;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data); 
		
		// The authenticator ended without a result (the screen was left): the request was cancelled.
		if(data == null) {
			finishWithResponse(MessageUtil.getASMResponse((short) FIDOError.ErrorCode.UAF_CMD_STATUS_USER_CANCELLED.getStatusCode()));
			return;
		}

		// Missing extras default to 0: a missing status counts as success, while a missing type
		// falls to the default branch and leaves message null.
		short type = data.getShortExtra("type", (short) 0);
		int statusCode = data.getIntExtra("status", 0);
		String tlvList = data.getStringExtra("tlv");

		Logger.d(logTag, "statusCode >> " + Integer.toHexString(statusCode));
		String message = null;

		// Any non-zero authenticator status wins over the type and is passed on as an ASM status
		// response, cast to its low 16 bits.
		if(statusCode != 0) {
			message = MessageUtil.getASMResponse((short) statusCode);
		}
		else {
			switch(type) {

			case FIDOProtocol.TAG_UAFV1_GETINFO_CMD_RESPONSE: {
				Logger.d(logTag, "AuthnrGetInfoResp : " + tlvList);
				// Null when no metadata statement is loaded; that null is what gets passed into
				// the GetInfo response.
				GetInfoOut.Authenticator[] authnrInfo = buildAuthenticatorInfo();
				message = MessageUtil.getAuthenticatorGetInfo(tlvList, authnrInfo);
				Logger.d(logTag, "AsmGetInfoResp : " + message);
			}
			break;

			case FIDOProtocol.TAG_UAFV1_REGISTER_CMD_RESPONSE: {
				Logger.d(logTag, "AuthnrRegResp : " + tlvList);
				
				// Without a TLV payload, message stays null and the client receives a null
				// message.
				if(tlvList != null) {

					try {
						ByteInputStream bis = new ByteInputStream(Base64.decodeUrl(tlvList));
						// Decodes the payload and picks the KEYID tag; if the tag is absent, keyId
						// stays null.
						UAF1TLV keyIdTlv = UAF1TLVEncoder.decode(bis).get(TagsEnum.TAG_KEYID.id);

						byte[] keyId = null;
						if(keyIdTlv != null) {
							keyId = keyIdTlv.value.toRawData();
						}
						
						// The row is keyed by the base64url key ID plus the values captured at
						// request time; the register response is only sent if the insert reports
						// true, otherwise message stays null.
						if(ASMInfoDBHelper.getInstance(this).insertASMInfo(Base64.encodeUrl(keyId), appId, asmToken, personaId, callerId) == true) {
							message = MessageUtil.getRegisterResponse(tlvList);
						}
					}
					catch(Exception e) {
						Logger.e(logTag, e.toString());
						message = MessageUtil.getASMResponse((short) FIDOError.ErrorCode.UAF_ASM_STATUS_ERROR.getStatusCode());
					}
				}
				Logger.d(logTag, "AsmGetRegsResp : " + message);
			}
			break;
				
			case FIDOProtocol.TAG_UAFV1_SIGN_CMD_RESPONSE: {
				Logger.d(logTag, "AuthnrSignResp : " + tlvList); 
				if(tlvList != null) {
					message = MessageUtil.getAuthenticateResponse(tlvList);
				}
				Logger.d(logTag, "AsmAuthResp : " + message);
			}
			break;

			case FIDOProtocol.TAG_UAFV1_DEREGISTER_CMD_RESPONSE: {
				Logger.d(logTag, "AuthnrDeregResp : " + tlvList); 
				// Status 0 is reported whatever the TLV holds, once the row saved by the
				// Deregister request has been removed.
				ASMInfoDBHelper.getInstance(this).deleteASMInfo(deregisterKeyID);
				message = MessageUtil.getASMResponse((short) 0);
				Logger.d(logTag, "AsmDeregResp : " + message);
			}
			break;

			default:
				break;
			} // end of switch
		}
		// Every path ends the activity here, including the default case with a null message.
		finishWithResponse(message);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Logger.setTag("Sample FIDO Authenticator");

		String jsonData;
		Intent intent = getIntent();
		jsonData = intent.getStringExtra("message");

		Logger.d(logTag, "jsonData : " + jsonData);

		// The request is dispatched straight from onCreate; the saved state bundle is not
		// consulted.
		ASMRequest asmRequest = MessageUtil.getASMRequest(jsonData);
		requestAction(asmRequest);
	}


	/**
	 * Each branch either starts the authenticator, whose reply arrives in onActivityResult, or
	 * finishes at once; an unrecognised request type does neither and leaves the activity open.
	 */
	public void requestAction(ASMRequest asmRequest) {

		Gson gson = new Gson();
		String requestType = asmRequest.getRequestType();

		String message;
		if("GetInfo".equals(requestType)) {
			// The arguments are serialised only for the log line and then replaced by the command.
			message = gson.toJson(asmRequest.getArgs());
			Logger.d(logTag, "AsmGetInfoReq : " + message);
			message = MessageUtil.getGetInfoCmdReq();
			Logger.d(logTag, "AuthnrGetInfoReq : " + message);
			startAuthenticatorActivity(FIDOProtocol.TAG_UAFV1_GETINFO_CMD, message);
		}
		else if("Register".equals(requestType)) {
			RegisterIn registerIn = MessageUtil.getRegisterIn(asmRequest.getArgs());
			
			appId = registerIn.getAppID().getBytes();
			// A fresh 8-byte random token per registration, so two registrations of the same app
			// get different access tokens.
			asmToken = generateRandomAsmToken();
			personaId = getGoogleAccountName();
			callerId = getCallerCertificateHash();

			// The same token is rebuilt later by findKhAccessTokenByKeyId from the stored asmToken
			// and personaId and a recomputed callerId; the authenticator only accepts the later
			// command if all four inputs match.
			byte[] keyHandleAccessToken = getKHAccessToken(appId, asmToken, personaId, callerId);
			message = MessageUtil.getRegisterCmdReq(appId, registerIn.getFinalChallenge().getBytes(), registerIn.getUsername().getBytes(), registerIn.getAttestationType(), keyHandleAccessToken);
			Logger.d(logTag, "AuthnrRegReq : " + message);
			startAuthenticatorActivity(FIDOProtocol.TAG_UAFV1_REGISTER_CMD, message);
		}
		else if("Authenticate".equals(requestType)) {
			AuthenticateIn authenticateIn = MessageUtil.getAuthenticateIn(asmRequest.getArgs());
			
			String[] keyIDs = authenticateIn.getKeyIDs();
			Logger.d(logTag, "keyIDs : " + keyIDs); 
			// Only the first key ID is used below, so an empty or missing list is rejected here.
			if(keyIDs == null || keyIDs.length == 0) {
				finishWithResponse(MessageUtil.getASMResponse((short) FIDOError.ErrorCode.UAF_ASM_STATUS_ERROR.getStatusCode()));
				return;
			}

			// sqlEscapeString wraps the value in quotes and doubles inner quotes, e.g. abc becomes
			// keyid='abc'.
			String selection = "keyid=" + DatabaseUtils.sqlEscapeString(keyIDs[0]);
			Logger.d(logTag, "keyID selection : " + selection);

			byte[] keyHandleAccessToken = findKhAccessTokenByKeyId(selection, authenticateIn.getAppID().getBytes());
			if(keyHandleAccessToken == null) {
				finishWithResponse(MessageUtil.getASMResponse((short) FIDOError.ErrorCode.NO_DB_ERR.getStatusCode()));
				return;
			}

			byte[] tan = null;
			Transaction[] transaction = authenticateIn.getTransaction();
			if(transaction != null) {
				try {
					// Only the first transaction's content is decoded; a decoding exception is
					// swallowed and the sign command goes out with a null tan.
					tan = Base64.decodeUrl(transaction[0].getContent());
				}
				catch(Exception e) {}
			}

			byte[] accountHint = null;
			byte[] deviceHint = null;

			message = MessageUtil.getSignCmdReq(authenticateIn.getAppID().getBytes(), authenticateIn.getFinalChallenge().getBytes(), tan, keyHandleAccessToken, accountHint, deviceHint);
			Logger.d(logTag, "AuthnrSignReq : " + message);
			startAuthenticatorActivity(FIDOProtocol.TAG_UAFV1_SIGN_CMD, message);
		}
		else if("Deregister".equals(requestType)) {
			DeregisterIn deregisterIn = MessageUtil.getDeregisterIn(asmRequest.getArgs());

			byte[] keyHandleAccessToken = null;
			String keyID = deregisterIn.getKeyID();

			Logger.d(logTag, "keyID : " + keyID);
			if(keyID == null) {
				finishWithResponse(MessageUtil.getASMResponse((short) FIDOError.ErrorCode.UAF_ASM_STATUS_ERROR.getStatusCode()));
				return;
			}

			byte[] appId = deregisterIn.getAppID().getBytes();
			String selection = "keyid=" + DatabaseUtils.sqlEscapeString(keyID);

			keyHandleAccessToken = findKhAccessTokenByKeyId(selection, appId);
			if(keyHandleAccessToken == null) {
				finishWithResponse(MessageUtil.getASMResponse((short) FIDOError.ErrorCode.NO_DB_ERR.getStatusCode()));
				return;
			}
			// Stored only after the token lookup succeeded, for the deregister response handler to
			// delete.
			deregisterKeyID = keyID;

			message = MessageUtil.getDeRegisterCmd(appId, deregisterIn.getKeyID().getBytes(), keyHandleAccessToken);
			Logger.d(logTag, "AuthnrDeregReq : " + message);
			startAuthenticatorActivity(FIDOProtocol.TAG_UAFV1_DEREGISTER_CMD, message);
		}
		else if("GetRegistrations".equals(requestType)) {
			message = gson.toJson(asmRequest.getArgs());
			Logger.d(logTag, "AsmGetRegsReq : " + message);
			// Answered directly from the database; no authenticator round trip.
			message = MessageUtil.getGetRegistrations(getAppRegistrations());			
			Logger.d(logTag, "AsmGetRegsResp : " + message);
			finishWithResponse(message);
		}
	}


	// Groups the stored key IDs by app ID; rows of the same app ID are expected to be adjacent.
	public ArrayList<AppRegistration> getAppRegistrations() {

		// Worked example: rows (A,k1),(A,k2),(B,k3) give A:[k1,k2] and B:[k3]; rows ordered A,B,A
		// would give two separate entries for A.
		Cursor cursor = ASMInfoDBHelper.getInstance(this).getCursor(null);
		int count = cursor.getCount();

		ArrayList<AppRegistration> appRegList = new ArrayList<AppRegistration>();
		
		if(count != 0) {
			
			cursor.moveToFirst();
			
			// Seeded from the first row so the first iteration always matches and nothing is
			// flushed before the first group exists.
			String prevAppID = new String(ASMInfoDAO.getAppID(cursor));
			ArrayList<String> keyIDList = new ArrayList<String>();		
			
			for( int i = 0; i < count; i++) {

				String appID = new String(ASMInfoDAO.getAppID(cursor));
				String keyID = ASMInfoDAO.getKeyID(cursor);
	
				if(prevAppID.equals(appID)) {
					keyIDList.add(keyID);					
				}
				else {

					AppRegistration appReg = new AppRegistration();
					// toArray copies the keys out before the clear below, so the flushed
					// registration keeps them.
					appReg.setKeyIDs(keyIDList.toArray(new String[keyIDList.size()]));
					appReg.setAppID(prevAppID);
					appRegList.add(appReg);

					keyIDList.clear();				
					keyIDList.add(keyID);					
					prevAppID = appID;
				}
				
				cursor.moveToNext();
			}
			
			// 마지막 AppReg 추가.
			AppRegistration appReg = new AppRegistration();
			// The last group is never flushed inside the loop because no later app ID triggers it.
			appReg.setKeyIDs(keyIDList.toArray(new String[keyIDList.size()]));
			appReg.setAppID(prevAppID);
			appRegList.add(appReg);
		}
		cursor.close();
		
		return appRegList;
	}


	// The app ID and the caller are the current request's, so only the app that registered a key
	// gets the token its key handle was stored under.
	private byte[] findKhAccessTokenByKeyId(String selection, byte[] appId) {

		ASMInfoDBHelper dBHelper = ASMInfoDBHelper.getInstance(this);
		Logger.d(logTag, "keyID selection : " + selection);

		Cursor cursor = dBHelper.getCursor(selection);
		// moveToFirst happens before the count check; with zero rows the cursor is closed and null
		// returned.
		cursor.moveToFirst();

		int count = cursor.getCount();
		Logger.d(logTag, "key count: " + count);

		if(count < 1) {
			cursor.close();
			return null;
		}

		// Only the first matching row is read if several share the key ID.
		byte[] asmToken = ASMInfoDAO.getAsmToken(cursor);
		byte[] personaId = ASMInfoDAO.getPersonaID(cursor);
		byte[] callerId = getCallerCertificateHash();
		cursor.close();

		return getKHAccessToken(appId, asmToken, personaId, callerId);
	}

	
	/**
	 * The four inputs are concatenated in this fixed order and hashed; e.g. lengths 20, 8, 15 and
	 * 20 give a 63-byte buffer with offsets 0, 20, 28 and 43 and a 32-byte digest. A null input
	 * array throws, and null is returned if the digest algorithm is unavailable.
	 */
	public byte[] getKHAccessToken(byte[] appId, byte[] asmToken, byte[] personaId, byte[] callerId) {

		byte[] keyHandleAccessToken = null;

		byte[] concatbuf =  new byte[appId.length + asmToken.length + personaId.length + callerId.length];
		System.arraycopy(appId, 0, concatbuf, 0, appId.length);					// hashed AppID
		System.arraycopy(asmToken, 0, concatbuf, appId.length, asmToken.length);	// asmToken
		System.arraycopy(personaId, 0, concatbuf, appId.length + asmToken.length, personaId.length);	// personaID
		System.arraycopy(callerId, 0, concatbuf, appId.length + asmToken.length + personaId.length, callerId.length);	// callerID - app Cerificate Hash

		MessageDigest digest;

		try {
			digest = MessageDigest.getInstance("SHA256");
			keyHandleAccessToken = digest.digest(concatbuf);
		}
		catch(NoSuchAlgorithmException e) {}

		return keyHandleAccessToken;
	}

	
	private byte[] generateRandomAsmToken() {

		byte[] random = new byte[8];
		SecureRandom randomicity = new SecureRandom();        	
		randomicity.nextBytes(random);
	
		return random;
	}


	/**
	 * Hashes the first signing certificate of the calling package with SHA-1, 20 bytes.
	 * getCallingPackage is only non-null when this activity was started for a result; that
	 * failure, or any other exception, yields an empty array, so the caller then adds no bytes to
	 * the token.
	 */
	private byte[] getCallerCertificateHash() {

		try {
			PackageManager pm = getPackageManager();
			String packageName = this.getCallingPackage();
			PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

			Signature[] signatures = packageInfo.signatures;
			CertificateFactory cf = CertificateFactory.getInstance("X509");
			X509Certificate c = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(signatures[0].toByteArray()));
	
			MessageDigest md = MessageDigest.getInstance("SHA1");
			return md.digest(c.getEncoded());
		}
		catch(Exception e) {}

		return "".getBytes();
	}

	// 로그인 된 Google ID의 첫번째 계정이름.
	private byte[] getGoogleAccountName() {

		AccountManager accountManager = AccountManager.get(this);
		// Returns the first account of type com.google, or an empty array when there is none.
		Account[] accounts = accountManager.getAccounts();

		for(int i = 0; i < accounts.length; i++) {

			Account account = accounts[i];
			Log.d(logTag, "Account - name: " + account.name + ", type :" + account.type);

			if(account.type.equals("com.google")) {

				return account.name.getBytes();
			}
		}

		return "".getBytes();
	}


	/**
	 * The result code is always RESULT_OK; success or failure is carried only inside the message.
	 */
	private void finishWithResponse(String message) {

		Intent result = new Intent();
		result.putExtra("message", message);

		setResult(RESULT_OK, result);
		finish();
	}


	/**
	 * Forwards the verify-type extra from the launching intent unchanged; request code 0 is not
	 * checked when the result comes back.
	 */
	private void startAuthenticatorActivity(short type, String cmdReq) {
		
		Intent authn_intent = new Intent(this, AuthenticatorActivity.class);
		
		String intentExtraDataNameRegistVerifyType = null;
		
		Intent asm_intent = getIntent();
		if(asm_intent != null) {
			intentExtraDataNameRegistVerifyType = asm_intent.getStringExtra("intent_extra_data_name_regist_verify_type");
		}
		
		authn_intent.putExtra("intent_extra_data_name_regist_verify_type", intentExtraDataNameRegistVerifyType);
		
		authn_intent.putExtra("type", type);
		authn_intent.putExtra("cmdReq", cmdReq);
		startActivityForResult(authn_intent, 0);
		
	}

	/**
	 * Describes exactly one authenticator, index 1, mixing metadata statement values with fixed
	 * ones such as ASM version 1.0, basic full attestation and not roaming.
	 */
	private GetInfoOut.Authenticator[] buildAuthenticatorInfo() {

		MetadataStatement mds = MetadataStatement.getInstance();
		if(mds == null) {
			return null;
		}

		GetInfoOut.Authenticator[] authenticatorArray = new GetInfoOut.Authenticator[1];
		GetInfoOut getInfoOut = new GetInfoOut();
		GetInfoOut.Authenticator authenticator = getInfoOut.new Authenticator();

		authenticator.setAuthenticatorIndex((short)1);

		// asm version - hard coding
		Version[] versions = new Version[1];
		Version version = new Version();
		version.setMajor((short) 1);
		version.setMinor((short) 0);
		versions[0] = version;
		authenticator.setAsmVersions(versions);

		authenticator.setIsUserEnrolled(false); 
		authenticator.setHasSettings(true);

		authenticator.setAaid(mds.getAAID());
		authenticator.setAssertionScheme(mds.getAssertionScheme());
		authenticator.setAuthenticationAlgorithm(mds.getAuthenticationAlgorithm());

		short attestationTypes[] = {FIDOProtocol.TAG_ATTESTATION_BASIC_FULL};
		authenticator.setAttestationTypes(attestationTypes);

		// The advertised user verification depends on whether fingerprint hardware is present.
		FingerPrint fingerprint = new FingerPrint(this);
		if(fingerprint.isHardwareDetected() == false) {
			authenticator.setUserVerification(4L);
		}
		else {
			authenticator.setUserVerification(6L);
		}

		authenticator.setKeyProtection(mds.getKeyProtection());
		authenticator.setMatcherProtection(mds.getMatcherProtection());

		authenticator.setAttachmentHint(mds.getAttachmentHint());
		authenticator.setIsSecondFactorOnly(mds.isSecondFactorOnly());
		authenticator.setIsRoamingAuthenticator(false);

		// A one-element array holding an empty string, not an empty array.
		String extensionIDs[] = {""}; // no support
		authenticator.setSupportedExtensionIDs(extensionIDs);
		authenticator.setTcDisplay(mds.getTcDisplay());
		authenticator.setTcDisplayContentType(mds.getTcDisplayContentType());

		DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics = mds.getTcDisplayPNGCharacteristics();
		authenticator.setTcDisplayPNGCharacteristics(tcDisplayPNGCharacteristics);

		// The title is fixed, while the description and icon come from the metadata statement.
		authenticator.setTitle("EXAMPLECORP");
		authenticator.setDescription(mds.getDescription());
		authenticator.setIcon(mds.getIcon());

		authenticatorArray[0] = authenticator;

		return authenticatorArray;
	}
}

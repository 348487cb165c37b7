/*
 * Runs one authenticator command taken from the starting intent: a short command type and a Base64
 * URL request string. Deregister and get-info finish inside onCreate. Register and sign instead
 * add a PIN or fingerprint fragment, whose listener decrypts or creates keys, builds the response
 * and updates the key handle table. Every outcome leaves through finish(status, tlv), which
 * returns the response type chosen in onCreate. The sign listeners depend on authRequest having
 * been parsed in onCreate before the fragment calls back.
 */
package com.lordara.fido.authenticator;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.fido.authenticator.db.AuthenticatorDBHelper;
import com.lordara.fido.authenticator.db.RawKeyHandleDAO;
import com.lordara.fido.authenticator.fragment.FingerPrintFragment;
import com.lordara.fido.authenticator.fragment.PinCodeFragment;
import com.lordara.fido.authenticator.metadata.MetadataStatement;
import com.lordara.fido.authenticator.utils.AsmRequest;
import com.lordara.fido.authenticator.utils.FingerPrint;
import com.lordara.fido.authenticator.utils.KeyManager;
import com.lordara.fido.authenticator.utils.KeyStoreManager;
import com.lordara.fido.authenticator.utils.MessageUtil;
import com.lordara.fido.constants.FIDOError;
import com.lordara.fido.constants.FIDOProtocol;
import com.lordara.fido.core.tlv.ByteInputStream;
import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLVEncoder;
import com.lordara.fido.utils.Base64;
import com.lordara.fido.utils.Logger;
import com.lordara.fido.utils.ResourcesUtil;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Mac;

public class AuthenticatorActivity extends Activity {
	private final static String TAG = AuthenticatorActivity.class.getName();

	/**
	 * Base64 URL text of the TLV request from the "cmdReq" extra. It is decoded again in
	 * getKeyAlias and addFingerPrintFragment.
	 */
	private String cmdRequest;
	private short commandType;
	/**
	 * Set at the start of each known case in onCreate, so even early failures report the right
	 * response type. In the default case it keeps the field default 0.
	 */
	private short responseType;
	private PinCodeFragment pinCodeFragment;
	private FingerPrintFragment fingerPrintFragment;
	/**
	 * Parsed only for the sign command. The sign branches of both listeners read it, and
	 * addFingerPrintFragment reads it when not registering.
	 */
	private AsmRequest authRequest;

	private PinCodeFragment.PinCodeInputListener pinCodeListener = new PinCodeFragment.PinCodeInputListener() {
		@SuppressWarnings("rawtypes")
		@Override
		public void onComplete(char[] inputKeyPass) {
			// The register command: a fresh key pair is generated and the PIN goes in the
			// last argument of getRegisterCmdResp.
			if (commandType == FIDOProtocol.TAG_UAFV1_REGISTER_CMD) {
				// Registration takes the root key and root certificate from KeyManager and passes
				// both, with the new key pair, to getRegisterCmdResp.
				KeyManager keyManager = new KeyManager();
				byte[] bFidoRootKey = keyManager.getFidoRootKey(); // Fido Root
																	// Key
				byte[] bTrnCert = keyManager.getFidoRootCert();

				Object[] rsaKey;
				try {
					// The casts below show the array's layout: the public key at index 0 and the
					// private key at index 1. A failure ends with KEY_GENERATOR_ERR.
					rsaKey = keyManager.rsaKeyGenerator();
				} catch (Exception e) {
					Logger.e(TAG, e.toString());
					finish(FIDOError.ErrorCode.KEY_GENERATOR_ERR.getStatusCode(), null);
					return;
				}
				PublicKey uAuthPub = (PublicKey) rsaKey[0];
				PrivateKey uAuthPri = (PrivateKey) rsaKey[1];

				AuthenticatorDBHelper dbHelper = AuthenticatorDBHelper.getInstance(AuthenticatorActivity.this);

				String responseCommand = null;
				try {
					// The PIN goes in the last argument and the fingerprint pass is null. The
					// fingerprint listener does the reverse.
					responseCommand = MessageUtil.getRegisterCmdResp(cmdRequest,
							"verify_type_passcode", dbHelper, uAuthPub
									.getEncoded(), uAuthPri.getEncoded(),
							bFidoRootKey, bTrnCert, null, inputKeyPass);
				} catch (Exception e) {
					Logger.d(TAG, "Regist pincode Exception");
					finish(FIDOError.ErrorCode.RESPONSE_MESSAGE_ERR.getStatusCode(), null);
					return;
				}

				// A null or empty response is treated as a failure.
				if (TextUtils.isEmpty(responseCommand)) {
					Logger.d(TAG, "responseCommand is null");
					finish(FIDOError.ErrorCode.RESPONSE_MESSAGE_ERR.getStatusCode(), null);
					return;
				}

				finish(0, responseCommand);
			} else {
				AuthenticatorDBHelper dbHelper = AuthenticatorDBHelper.getInstance(AuthenticatorActivity.this);
				// The key handle row is found by the URL-safe Base64 of the access token, the same
				// string used as the key store alias in addFingerPrintFragment.
				String query = "KHAccessToken='"
						+ Base64.encodeUrl(authRequest.getKhAccessToken()) + "'";
				// This query text is the same WHERE clause that is later passed to update, so the
				// update hits the row read here.
				Cursor cursor = dbHelper.getCursor(query);
				cursor.moveToFirst();
				// moveToFirst runs before the count check. A count of 0 means no key handle was
				// registered for this access token.
				if (cursor.getCount() <= 0) {
					cursor.close();
					finish(FIDOError.ErrorCode.NO_DB_ERR.getStatusCode(), null);
					return;
				}

				byte[] bEncryptedUAuthPriKey = RawKeyHandleDAO.getUAuthPrivP(cursor); // UAuth.priv[Kh]_p
				byte[] bUAuthPriKey = null;
				try {
					// The stored key is decrypted with a PBE key built from the PIN. Any
					// exception, including one from a wrong PIN, leaves bUAuthPriKey null, which
					// ends below with ACCESS_DENIED.
					EncryptedPrivateKeyInfo encryptedPriKeyInfo = new EncryptedPrivateKeyInfo(
							bEncryptedUAuthPriKey);
					bUAuthPriKey = encryptedPriKeyInfo.decrypt(new PBEKeySpec(
							inputKeyPass)).getEncoded();
				} catch (Exception exception) {
				}

				if (bUAuthPriKey != null) {
					String responseCommand = null;
					try {
						// The KeyID column holds the key handle as URL-safe Base64, so it is
						// decoded back to bytes for the response.
						byte[] bKeyHandle = Base64.decodeUrl(RawKeyHandleDAO.getKeyID(cursor));
						int signatureCounter = RawKeyHandleDAO.getSignatureCounter(cursor);
						// The response is signed with the counter as stored, and the row is then
						// rewritten with that counter plus one. For example, a stored 5 is used
						// now and 6 is used next time.
						responseCommand = MessageUtil.getAuthCmdResp(
								authRequest, bUAuthPriKey, bKeyHandle,
								signatureCounter);
					} catch (Exception e) {
					}

					if (responseCommand != null) {
						// Every column is copied from the cursor into the update values, with only
						// SignatureCounter changed. The cursor stays open until the close after
						// this branch.
						ContentValues values = new ContentValues();
						values.put("KHAccessToken",
								RawKeyHandleDAO.getKHAccessToken(cursor));
						values.put("UAuthPrivF",
								RawKeyHandleDAO.getUAuthPrivF(cursor));
						values.put("UAuthPrivP",
								RawKeyHandleDAO.getUAuthPrivP(cursor));
						values.put("Username",
								RawKeyHandleDAO.getUserName(cursor));
						values.put("AppID", RawKeyHandleDAO.getAppID(cursor));
						values.put("CertificationType", RawKeyHandleDAO.getCertificationType(cursor));
						int signatureCounter = RawKeyHandleDAO.getSignatureCounter(cursor);
						values.put("SignatureCounter",
								signatureCounter + 1);
						dbHelper.update(values, query);

						finish(0, responseCommand);
					} else {
						cursor.close();
						finish(FIDOError.ErrorCode.RESPONSE_MESSAGE_ERR.getStatusCode(), null);
						return;
					}
				} else {
					// A decryption failure is reported as access denied, not as an error.
					finish(FIDOError.ErrorCode.UAF_CMD_STATUS_ACCESS_DENIED.getStatusCode(), null);
				}
				cursor.close();
			}
		}

		@Override
		public void onCancel() {
			// Cancelling the PIN entry reports that the user cancelled.
			finish(FIDOError.ErrorCode.UAF_CMD_STATUS_USER_CANCELLED.getStatusCode(), null);
		}
	};

	private FingerPrintFragment.FingerPrintListener fingerPrintListener = new FingerPrintFragment.FingerPrintListener() {
		@SuppressWarnings("rawtypes")
		@Override
		public void onAuthenticationSucceeded(String inputKeyPass) {
			if (commandType == FIDOProtocol.TAG_UAFV1_REGISTER_CMD) {
				KeyManager keyManager = new KeyManager();
				byte[] bFidoRootKey = keyManager.getFidoRootKey(); // Fido Root
																	// Key
				byte[] bTrnCert = keyManager.getFidoRootCert();

				Object[] rsaKey;
				try {
					rsaKey = keyManager.rsaKeyGenerator();
				} catch (Exception e) {
					Logger.e(TAG, e.toString());
					finish(FIDOError.ErrorCode.KEY_GENERATOR_ERR.getStatusCode(), null);
					return;
				}
				PublicKey uAuthPub = (PublicKey) rsaKey[0];
				PrivateKey uAuthPri = (PrivateKey) rsaKey[1];

				AuthenticatorDBHelper dbHelper = AuthenticatorDBHelper.getInstance(AuthenticatorActivity.this);

				String responseCommand = null;
				try {
					// The fingerprint pass goes in the eighth argument as a char array, and the
					// PIN argument is null. The PIN listener does the reverse.
					responseCommand = MessageUtil.getRegisterCmdResp(cmdRequest,
							"verify_type_fingerprint", dbHelper, uAuthPub
									.getEncoded(), uAuthPri.getEncoded(),
							bFidoRootKey, bTrnCert, inputKeyPass.toCharArray(), null);
				} catch (Exception e) {
					finish(FIDOError.ErrorCode.RESPONSE_MESSAGE_ERR.getStatusCode(), null);
					return;
				}

				if (responseCommand == null) {
					finish(FIDOError.ErrorCode.RESPONSE_MESSAGE_ERR.getStatusCode(), null);
					return;
				}

				finish(0 , responseCommand);
			} else {
				AuthenticatorDBHelper dbHelper = AuthenticatorDBHelper.getInstance(AuthenticatorActivity.this);
				String query = "KHAccessToken='"
						+ Base64.encodeUrl(authRequest.getKhAccessToken()) + "'";
				Cursor cursor = dbHelper.getCursor(query);
				cursor.moveToFirst();
				if (cursor.getCount() <= 0) {
					cursor.close();
					finish(FIDOError.ErrorCode.NO_DB_ERR.getStatusCode(), null);
					return;
				}

				// The fingerprint copy of the private key is tried first. On failure the PIN copy
				// is tried with the same key pass.
				byte[] bEncryptedUAuthPriKey = RawKeyHandleDAO.getUAuthPrivF(cursor); // UAuth.priv[Kh]_f
				// The Lordara provider is added, with both flags false, before the key is
				// decrypted.
				LordaraProvider.addAsProvider(false, false);
				byte[] bUAuthPriKey = null;
				try {
					EncryptedPrivateKeyInfo encryptedPriKeyInfo = new EncryptedPrivateKeyInfo(
							bEncryptedUAuthPriKey);
					bUAuthPriKey = encryptedPriKeyInfo.decrypt(
							new PBEKeySpec(inputKeyPass.toCharArray()))
							.getEncoded();
				} catch (Exception exception) {
				}

				// If the fingerprint copy fails, the PIN copy is decrypted with the same
				// fingerprint pass. Only when both fail does the flow reach ACCESS_DENIED.
				if (bUAuthPriKey == null) {
					byte[] bEncryptedUAuthPriKey_p = RawKeyHandleDAO.getUAuthPrivP(cursor); // UAuth.priv[Kh]_p

					try {
						EncryptedPrivateKeyInfo encryptedPriKeyInfo_p = new EncryptedPrivateKeyInfo(
								bEncryptedUAuthPriKey_p);
						bUAuthPriKey = encryptedPriKeyInfo_p.decrypt(
								new PBEKeySpec(inputKeyPass.toCharArray()))
								.getEncoded();
					} catch (Exception exception) {
					}
				}

				// From here on, the flow matches the PIN listener: sign with the stored counter,
				// write the row back with the counter increased by one, then finish.
				if (bUAuthPriKey != null) {
					String responseCommand = null;
					try {
						byte[] bKeyHandle = Base64.decodeUrl(RawKeyHandleDAO.getKeyID(cursor));
						int signatureCounter = RawKeyHandleDAO.getSignatureCounter(cursor);
						responseCommand = MessageUtil.getAuthCmdResp(
								authRequest, bUAuthPriKey, bKeyHandle,
								signatureCounter);
					} catch (Exception e) {
					}

					if (responseCommand != null) {
						ContentValues values = new ContentValues();
						values.put("KHAccessToken",
								RawKeyHandleDAO.getKHAccessToken(cursor));
						values.put("UAuthPrivF",
								RawKeyHandleDAO.getUAuthPrivF(cursor));
						values.put("UAuthPrivP",
								RawKeyHandleDAO.getUAuthPrivP(cursor));
						values.put("Username",
								RawKeyHandleDAO.getUserName(cursor));
						values.put("AppID", RawKeyHandleDAO.getAppID(cursor));
						values.put("CertificationType", RawKeyHandleDAO.getCertificationType(cursor));
						int signatureCounter = RawKeyHandleDAO.getSignatureCounter(cursor);
						values.put("SignatureCounter",
								signatureCounter + 1);
						dbHelper.update(values, query);

						finish(0 , responseCommand);
					} else {
						cursor.close();
						finish(FIDOError.ErrorCode.RESPONSE_MESSAGE_ERR.getStatusCode(), null);
						return;
					}
				} else {
					finish(FIDOError.ErrorCode.UAF_CMD_STATUS_ACCESS_DENIED.getStatusCode(), null);
				}
				cursor.close();
			}
		}

		@Override
		public void onAuthenticationError(int errorCode, CharSequence errString) {
			// Any error from the fingerprint sensor ends the command as access denied.
			finish(FIDOError.ErrorCode.UAF_CMD_STATUS_ACCESS_DENIED.getStatusCode(), null);
		}

		@Override
		public void onAuthenticationFailed() {
			// A rejected finger only shows a toast. The activity stays open so the user can try
			// again.
			Toast.makeText(AuthenticatorActivity.this, ResourcesUtil
					.getStringId(AuthenticatorActivity.this, "lordara_fido_strings_fingerprint_fail_message"),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(int errorCode, String errorMessage) {
			// The code and message go straight to finish. addFingerPrintFragment uses this with
			// KEY_STORE_ERR and a null message.
			finish(errorCode, errorMessage);
		}

		@Override
		public void onCancel() {
			finish(FIDOError.ErrorCode.UAF_CMD_STATUS_USER_CANCELLED.getStatusCode(), null);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (pinCodeFragment != null) {
			// Results are forwarded only to the PIN fragment. They are not forwarded when no PIN
			// fragment was added.
			pinCodeFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Metadata is loaded before any command is handled.
		MetadataStatement.loadMetaData();

		Intent intent = getIntent();
		commandType = intent.getShortExtra("type", (short) 0);
		cmdRequest = intent.getStringExtra("cmdReq");

		String responseCommand;

		switch (commandType) {
		case FIDOProtocol.TAG_UAFV1_REGISTER_CMD: {
			int layoutId;

			responseType = FIDOProtocol.TAG_UAFV1_REGISTER_CMD_RESPONSE;
			layoutId = ResourcesUtil.getLayoutId(this, "lordara_activity_authenticator");
			// getLayoutId returns 0 when the layout resource is not found, so no fragment can be
			// shown.
			if (0 == layoutId) {
				finish(FIDOError.ErrorCode.NO_RESOURCES.getStatusCode(), null);
				Logger.d(TAG, "Resources was not found");
				return;
			}
			setContentView(layoutId);

			String regist_verify_type = null;
			if (null != intent) {
				regist_verify_type = intent
						.getStringExtra("intent_extra_data_name_regist_verify_type");
			}

			// "4" selects the pin code, "2" the fingerprint
			if (TextUtils.isEmpty(regist_verify_type)
					|| !(regist_verify_type.equals("4")
					|| regist_verify_type.equals("2"))) {
				finish(FIDOError.ErrorCode.UNKNOWN.getStatusCode(), null);
				return;
			}

			// The check above guarantees the value is "4" or "2", so one of these two branches
			// always runs.
			if (regist_verify_type.equals("4")) {
				addPinCodeFragment();
			} else if (regist_verify_type.equals("2")) {
				addFingerPrintFragment();
			}

			break;
		}
		case FIDOProtocol.TAG_UAFV1_DEREGISTER_CMD: {
			responseType = FIDOProtocol.TAG_UAFV1_DEREGISTER_CMD_RESPONSE;

			// If parserDeRegisterCmd throws, bKeyID stays the empty array and the flow goes on.
			// Only a null return stops with MESSAGE_PARSING_ERR.
			byte[] bKeyID = new byte[0];
			try {
				bKeyID = MessageUtil.parserDeRegisterCmd(cmdRequest);
			} catch (Exception e) {
			}

			if (bKeyID == null) {
				finish(FIDOError.ErrorCode.MESSAGE_PARSING_ERR.getStatusCode(), null);
				return;
			}

			AuthenticatorDBHelper dbHelper = AuthenticatorDBHelper.getInstance(this);

			// sqlEscapeString wraps the key ID in single quotes and doubles any quote inside it.
			// The bytes are turned into text with the platform default charset.
			String query = "KeyID=" + DatabaseUtils.sqlEscapeString(new String(bKeyID));

			int deleteRet = dbHelper.delete(query);
			Logger.d(TAG, "DB delete : " + deleteRet);

			KeyStoreManager keyStoreManager = new KeyStoreManager();

			try {
				// The key store alias comes from the request's access token, as in
				// addFingerPrintFragment. A failure here is only logged, and the deregister still
				// returns status 0.
				keyStoreManager.deleteKey(getKeyAlias(cmdRequest));
			}
			catch (Exception e) {
				Logger.e(TAG, "keyStoreManager delete");
			}

			try {
				responseCommand = MessageUtil.getDeRegisterCmdResp();
			} catch (Exception e) {
				finish(FIDOError.ErrorCode.RESPONSE_MESSAGE_ERR.getStatusCode(), null);
				return;
			}

			finish(0 , responseCommand);
			break;
		}
		case FIDOProtocol.TAG_UAFV1_SIGN_CMD: {
			responseType = FIDOProtocol.TAG_UAFV1_SIGN_CMD_RESPONSE;

			authRequest = null;
			try {
				authRequest = MessageUtil.parserAuth(cmdRequest);
			} catch (Exception e) {
				Logger.e(TAG, e.toString());
				finish(FIDOError.ErrorCode.MESSAGE_PARSING_ERR.getStatusCode(), null);
				return;
			}

			AuthenticatorDBHelper dbHelper = AuthenticatorDBHelper.getInstance(this);
			String query = "KHAccessToken='"
					+ Base64.encodeUrl(authRequest.getKhAccessToken()) + "'";
			// The cursor is read only for the certification type and is closed at once. The
			// listeners run the same query again after the user is verified.
			Cursor cursor = dbHelper.getCursor(query);
			cursor.moveToFirst();

			if (cursor.getCount() <= 0) {
				cursor.close();
				finish(FIDOError.ErrorCode.NO_DB_ERR.getStatusCode(), null);
				return;
			}

			String certificationType = RawKeyHandleDAO.getCertificationType(cursor);
			cursor.close();

			// A missing certification type is reported as UNKNOWN before any layout is set.
			if (TextUtils.isEmpty(certificationType)) {
				finish(FIDOError.ErrorCode.UNKNOWN.getStatusCode(), null);
				return;
			}

			int layoutId = ResourcesUtil.getLayoutId(this, "lordara_activity_authenticator");
			if (0 == layoutId) {
				finish(FIDOError.ErrorCode.NO_RESOURCES.getStatusCode(), null);
				Logger.d(TAG, "Resources was not found");
				return;
			}

			setContentView(layoutId);

			// These are the same strings that the two register paths pass to getRegisterCmdResp.
			if (certificationType.equals("verify_type_passcode")) {
				addPinCodeFragment();
			} else if (certificationType.equals("verify_type_fingerprint")) {
				addFingerPrintFragment();
			} else {
				// Unlike the earlier exits, this one has no return, so control reaches the break
				// below after finish.
				finish(FIDOError.ErrorCode.UNKNOWN.getStatusCode(), null);
			}

			break;
		}
		case FIDOProtocol.TAG_UAFV1_GETINFO_CMD: {
			responseType = FIDOProtocol.TAG_UAFV1_GETINFO_CMD_RESPONSE;
			boolean bSupportFingerPrintHardware = false;

			try {
				FingerPrint fingerPrint = new FingerPrint(this);
				// Only whether fingerprint hardware is detected is passed to the get-info
				// response. Any exception becomes a null response and ends with
				// RESPONSE_MESSAGE_ERR.
				bSupportFingerPrintHardware = fingerPrint.isHardwareDetected();

				responseCommand = MessageUtil.getGetInfoCmdResp(bSupportFingerPrintHardware);
			} catch (Exception e) {
				responseCommand = null;
			}

			if (TextUtils.isEmpty(responseCommand)) {
				finish(FIDOError.ErrorCode.RESPONSE_MESSAGE_ERR.getStatusCode(), null);
				return;
			}

			finish(0 , responseCommand);
			break;
		}
		default: {
			// A type missing from the intent arrives as 0 and ends here unless 0 matches one of
			// the cases above.
			finish(FIDOError.ErrorCode.UAF_CMD_STATUS_CMD_NOT_SUPPORTED.getStatusCode(), null);
			return;
		}
		}
	}

	@Override
	public void onBackPressed() {
		// Pressing back reports that the user cancelled, through the same result path.
		finish(FIDOError.ErrorCode.UAF_CMD_STATUS_USER_CANCELLED.getStatusCode(), null);
	}

	/**
	 * The result code is always RESULT_OK, and the outcome is carried in the "status" extra, with
	 * 0 meaning success. The "tlv" extra is added only for non-empty text, so error messages
	 * passed through onError travel in it as well.
	 */
	public void finish(int status, String tlvResponse) {
		Intent resultData = new Intent();

		resultData.putExtra("type", responseType);
		resultData.putExtra("status", status);
		if (!TextUtils.isEmpty(tlvResponse)) {
			resultData.putExtra("tlv", tlvResponse);
		}

		setResult(Activity.RESULT_OK, resultData);
		finish();
	}

	private void addPinCodeFragment() {
		int viewId = ResourcesUtil.getId(this, "lordara_activity_authenticator_container");
		pinCodeFragment = new PinCodeFragment();
		// The listener is set before the fragment is committed, so input cannot arrive with no
		// listener.
		pinCodeFragment.setOnPinCodeInputListener(pinCodeListener);
		getFragmentManager().beginTransaction().add(viewId, pinCodeFragment).commit();
	}

	/**
	 * While registering, a new HMAC key is generated under an alias made from the request's access
	 * token. Otherwise the existing key is loaded under the same alias that the sign query uses.
	 * The Mac is given to the fragment, which the listener then depends on.
	 */
	private void addFingerPrintFragment() {
		int viewId = ResourcesUtil.getId(this, "lordara_activity_authenticator_container");
		fingerPrintFragment = new FingerPrintFragment();
		try {
			Mac macKey = null;
			KeyStoreManager keyStoreManager = null;
			String keyAlias = null;

			if (commandType == FIDOProtocol.TAG_UAFV1_REGISTER_CMD) {
				// the key handle access token is the key store alias
				byte[] rawData = UAF1TLVEncoder.decode(
						new ByteInputStream(Base64.decodeUrl(cmdRequest))).get(TagsEnum.TAG_KEYHANDLE_ACCESS_TOKEN.id).value.toRawData();
				// URL-safe Base64 of the token, the same text that the sign path builds from
				// authRequest.
				keyAlias = Base64.encodeUrl(rawData);
				keyStoreManager = new KeyStoreManager();
				macKey = keyStoreManager.getMac(keyStoreManager.generateHMAC(keyAlias, true));
			} else {
				keyAlias = Base64.encodeUrl(authRequest.getKhAccessToken());
				keyStoreManager = new KeyStoreManager();
				macKey = keyStoreManager.getMac(keyStoreManager.getKey(keyAlias));
			}

			// Fingerprint listening is started before the fragment is added. Any exception along
			// the way ends the command through onError with KEY_STORE_ERR.
			fingerPrintFragment.startFingerPrint(this, macKey, fingerPrintListener);
			getFragmentManager().beginTransaction().add(viewId, fingerPrintFragment).commit();
		} catch (Exception e) {
			fingerPrintListener.onError(FIDOError.ErrorCode.KEY_STORE_ERR.getStatusCode(), null);
		}
	}

	/**
	 * Returns null if the request cannot be decoded or has no key handle access token. That null is
	 * then handed to deleteKey.
	 */
	@SuppressWarnings("rawtypes")
	private String getKeyAlias(String cmdData) {
		String keyAlias = null;

		try {
			byte[] keyHandleAccessToken = UAF1TLVEncoder.decode(
					new ByteInputStream(Base64.decodeUrl(cmdData))).get(TagsEnum.TAG_KEYHANDLE_ACCESS_TOKEN.id).value.toRawData();
			// Uses the same decoding and alias encoding as the register branch of
			// addFingerPrintFragment, so deleteKey targets the key created there.
			keyAlias = Base64.encodeUrl(keyHandleAccessToken);
		} catch (Exception e) {
		}

		Logger.d(TAG, "Key Alias : " + keyAlias);
		return keyAlias;
	}
}

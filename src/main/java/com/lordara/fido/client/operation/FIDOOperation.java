/*
 * Routes an incoming UAF intent to the matching operation object and provides checks shared by
 * those operations. getInstance stores the calling activity in static fields, reads the
 * UAFIntentType extra, and either hands the intent to UAFOperation.getInstance or wraps a
 * completion-status message in a CompletionStatus. Subclasses implement doOperation, cancel and
 * onASMResponse. They can use the three validators to reject malformed registration,
 * authentication and deregistration requests, isSupportedVersion and isTrustedFacetID to vet the
 * protocol version and the caller, and requestASMGetInfo to launch ASMActivity. The static
 * activity and context are shared by every instance and are read later by isTrustedFacetID and
 * requestASMGetInfo, so getInstance must run before either.
 */
package com.lordara.fido.client.operation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.lordara.fido.asm.ASMActivity;
import com.lordara.fido.client.operation.uafoperation.UAFOperation;
import com.lordara.fido.constants.FIDOError;
import com.lordara.fido.listener.FIDOClientListener;
import com.lordara.fido.message.AppID;
import com.lordara.fido.message.MatchCriteria;
import com.lordara.fido.message.OperationHeader;
import com.lordara.fido.message.Policy;
import com.lordara.fido.message.Version;
import com.lordara.fido.message.asm.GetInfoOut;
import com.lordara.fido.message.auth.AuthenticationRequest;
import com.lordara.fido.message.dereg.DeregisterAuthenticator;
import com.lordara.fido.message.dereg.DeregistrationRequest;
import com.lordara.fido.message.reg.RegistrationRequest;
import com.lordara.fido.utils.Base64;
import com.lordara.fido.utils.Logger;
import com.lordara.fido.utils.MessageUtil;

import java.util.List;
import java.util.regex.Pattern;

public abstract class FIDOOperation {
    protected static final String TAG = FIDOOperation.class.getName();

    /**
     * Stays null until a subclass assigns it. requestASMGetInfo calls it on failure, so it must be
     * set before that method runs.
     */
    protected FIDOClientListener mFIDOOperationListener = null;
    /**
     * Static, so it is shared by every operation and overwritten by each call to getInstance.
     * mActivity below follows the same rule.
     */
    public static Context mContext;
    public static Activity mActivity;
    public List<ResolveInfo> mAvailableAuthList;

    protected static final int REQUEST_CODE_GET_INFO_SHIFT_VALUE = 16;
    protected static final int REQUEST_CODE_GET_INFO = 17;

    protected static final int REQUEST_CODE_GET_REGS_SHIFT_VALUE = 17;
    protected static final int REQUEST_CODE_REGISTER_IN = 18;
    protected static final int REQUEST_CODE_AUTHENTICATE_IN = 19;
    protected static final int REQUEST_CODE_DEREGISTER_IN = 20;
    protected static final int REQUEST_CODE_GET_REGISTRATIONS = 21;

    /**
     * requestASMGetInfo passes this as the request code to startActivityForResult, so the ASM's
     * GetInfo reply comes back tagged with 33.
     */
    protected static final int REQUEST_CODE_INSAFE_AUTHENTICATOR_GET_INFO = 33;
    protected static final int REQUEST_CODE_INSAFE_AUTHENTICATOR_GET_REGS = 34;

    /**
     * Returns null when the intent is missing, has no UAFIntentType, has an unknown type, or is a
     * completion status without a usable message and response code.
     */
    public static FIDOOperation getInstance(Activity activity, Intent intent) {
        // The statics are assigned before any check, so even an intent that is rejected here
        // replaces the activity used by later calls.
        mActivity = activity;
        mContext = mActivity;

        if (intent == null) {
            Logger.d(TAG, "getInstance -> intent is null");
            return null;
        }

        String uafIntentType = intent.getStringExtra("UAFIntentType");
        if (TextUtils.isEmpty(uafIntentType)) {
            Logger.d(TAG, "getInstance -> uafIntentType is null");
            return null;
        }

        Logger.d(TAG, "getInstance -> uafIntentType : " + uafIntentType);
        if (uafIntentType.equals("UAF_OPERATION")) {
            return UAFOperation.getInstance(activity, intent);
        } else if (uafIntentType.equals("UAF_OPERATION_COMPLETION_STATUS")) {
            String message = intent.getStringExtra("message");
            // Short.MAX_VALUE is the default when the extra is absent and is treated as "no
            // response code". A sent value of 32767 is therefore also rejected. The response code
            // only decides whether a CompletionStatus is built; only the message is passed to it.
            short responseCode = intent.getShortExtra("responseCode", Short.MAX_VALUE);
            if (TextUtils.isEmpty(message) || responseCode == Short.MAX_VALUE) {
                Logger.d(TAG, "COMPLETION_STATUS -> message is null or responseCode is " + responseCode);
            } else {
                return new CompletionStatus(message);
            }
        }

        return null;
    }

    public abstract void doOperation(FIDOClientListener fidoClientListener);

    public abstract void cancel();

    public abstract void onASMResponse(int requestCode, String message);

    /**
     * Pairs a request code with the authenticator it was issued for. As a non-static inner class,
     * each instance needs an enclosing FIDOOperation to be created.
     */
    public class ReqGetRegistrations {
        public int requestCode;
        public GetInfoOut.Authenticator authenticator;
    }

    /**
     * Matches a whole string of one or more hexadecimal digits, in either case. The empty string
     * does not match.
     */
    private static Pattern hexPattern = Pattern.compile("^\\p{XDigit}+$");

    /**
     * Runs its checks in a fixed order, and the first failure logs a debug line and returns false.
     * It returns true only when every check passes.
     */
    protected boolean isValidRegMessage(RegistrationRequest registrationRequest) {
        if (registrationRequest == null) {
            Logger.d(TAG, "isValidRegMessage -> authenticationRequest is null");
            return false;
        }

        OperationHeader header = registrationRequest.getHeader();
        if (header == null) {
            Logger.d(TAG, "isValidRegMessage -> header is null");
            return false;
        }

        if (header.getUpv() == null) {
            Logger.d(TAG, "isValidRegMessage -> upv is null");
            return false;
        }

        String appID = header.getAppID();
        if (appID == null) {
            Logger.d(TAG, "isValidRegMessage -> appID filed is null");
            return false;
        }

        // Only null is rejected, so an empty appID passes. Anything over 512 characters fails.
        if (appID.length() > 512) {
            Logger.d(TAG, "isValidRegMessage -> appID.length : " + appID.length());
            return false;
        }

        // serverData is optional: null and empty both skip the check. Any other value must be 1 to
        // 1536 characters long.
        String serverData = header.getServerData();
        if (serverData != null) {
            if (!TextUtils.isEmpty(serverData)) {
                if (serverData.length() < 1 || serverData.length() > 1536) {
                    Logger.d(TAG, "isValidRegMessage -> serverData.length : " + serverData.length());
                    return false;
                }
            }
        }

        String op = header.getOp();
        if (TextUtils.isEmpty(op)) {
            Logger.d(TAG, "isValidRegMessage -> op is null or 0-length");
            return false;
        }

        String challenge = registrationRequest.getChallenge();
        if (TextUtils.isEmpty(challenge)) {
            Logger.d(TAG, "isValidRegMessage -> challenge is null or 0-length");
            return false;
        }

        // Measures the encoded string's bytes in the platform default charset, not the decoded
        // challenge. For example, the 43-character base64url form of 32 random bytes counts as 43
        // and passes.
        int byteLen = challenge.getBytes().length;
        if (byteLen < 8 || byteLen > 64) {
            Logger.d(TAG, "isValidRegMessage -> challenge byte legnth is " + byteLen);
            return false;
        }

        // The decode only tests that the challenge is valid base64url. Its result is discarded,
        // and any exception it throws counts as a failure.
        try {
            Base64.decodeUrl(challenge);
        } catch (Exception e) {
            Logger.d(TAG, "isValidRegMessage -> challene is not base64url");
            return false;
        }

        String userName = registrationRequest.getUsername();
        if (TextUtils.isEmpty(userName)) {
            Logger.d(TAG, "isValidRegMessage -> username is null or 0-length");
            return false;
        }

        // The length is counted in UTF-16 chars, so the limit is 128 chars, not 128 bytes.
        int length = userName.length();
        if (length < 1 || length > 128) {
            Logger.d(TAG, "isValidRegMessage -> username length is " + length);
            return false;
        }

        Policy policy = registrationRequest.getPolicy();
        if (policy == null) {
            Logger.d(TAG, "isValidRegMessage -> policy is null");
            return false;
        }

        MatchCriteria[][] accepted = policy.getAccepted();
        if (accepted == null) {
            Logger.d(TAG, "isValidRegMessage -> accepted is null");
            return false;
        }

        // At least one row of criteria is required, but the rows themselves may be empty.
        if (accepted.length < 1) {
            Logger.d(TAG, "isValidRegMessage -> accepted is not double array");
            return false;
        }

        // Passes when any criteria entry in any row has a non-empty aaid list. For example, rows
        // [[{aaid: []}], [{aaid: ["X"]}]] pass on the second row.
        boolean isExist = false;
        for (int i = 0; i < accepted.length; i++) {
            for (int j = 0; j < accepted[i].length; j++) {
                String[] aaid = accepted[i][j].getAaid();
                if (aaid != null) {
                    if (aaid.length > 0) {
                        isExist = true;
                        break;
                    }
                }
            }
        }

        if (isExist == false) {
            Logger.d(TAG, "isValidRegMessage -> accepted.aaid is not exist");
            return false;
        }

        return true;
    }

    /**
     * Applies the same checks, in the same order, as isValidRegMessage, except that there is no
     * username check.
     */
    protected boolean isValidAuthMessage(AuthenticationRequest authenticationRequest) {
        if (authenticationRequest == null) {
            Logger.d(TAG, "isValidAuthMessage -> authenticationRequest is null");
            return false;
        }

        OperationHeader header = authenticationRequest.getHeader();
        if (header == null) {
            Logger.d(TAG, "isValidAuthMessage -> header is null");
            return false;
        }

        if (header.getUpv() == null) {
            Logger.d(TAG, "isValidAuthMessage -> upv is null");
            return false;
        }

        String appID = header.getAppID();
        if (appID == null) {
            Logger.d(TAG, "isValidAuthMessage -> appID filed is null");
            return false;
        }

        if (appID.length() > 512) {
            Logger.d(TAG, "isValidAuthMessage -> appID.length : " + appID.length());
            return false;
        }

        String serverData = header.getServerData();
        if (serverData != null) {
            if (!TextUtils.isEmpty(serverData)) {
                if (serverData.length() < 1 || serverData.length() > 1536) {
                    Logger.d(TAG, "isValidAuthMessage -> serverData.length : " + serverData.length());
                    return false;
                }
            }
        }

        String op = header.getOp();
        if (TextUtils.isEmpty(op)) {
            Logger.d(TAG, "isValidAuthMessage -> op is null or 0-length");
            return false;
        }

        String challenge = authenticationRequest.getChallenge();
        if (TextUtils.isEmpty(challenge)) {
            Logger.d(TAG, "isValidAuthMessage -> challenge is null or 0-length");
            return false;
        }

        int byteLen = challenge.getBytes().length;
        if (byteLen < 8 || byteLen > 64) {
            Logger.d(TAG, "isValidAuthMessage -> challenge byte legnth is " + byteLen);
            return false;
        }

        try {
            Base64.decodeUrl(challenge);
        } catch (Exception e) {
            Logger.d(TAG, "isValidAuthMessage -> challene is not base64url");
            return false;
        }

        Policy policy = authenticationRequest.getPolicy();
        if (policy == null) {
            Logger.d(TAG, "isValidAuthMessage -> policy is null");
            return false;
        }

        MatchCriteria[][] accepted = policy.getAccepted();
        if (accepted == null) {
            Logger.d(TAG, "isValidAuthMessage -> accepted is null");
            return false;
        }

        if (accepted.length < 1) {
            Logger.d(TAG, "isValidAuthMessage -> accepted is not double array");
            return false;
        }

        boolean isExist = false;
        for (int i = 0; i < accepted.length; i++) {
            for (int j = 0; j < accepted[i].length; j++) {
                String[] aaid = accepted[i][j].getAaid();
                if (aaid != null) {
                    if (aaid.length > 0) {
                        isExist = true;
                        break;
                    }
                }
            }
        }

        if (isExist == false) {
            Logger.d(TAG, "isValidAuthMessage -> accepted.aaid is not exist");
            return false;
        }

        return true;

    }

    /**
     * Shares the header checks with the other validators, then requires at least one
     * authenticator. Each authenticator must have a well-formed aaid and keyID, and one bad entry
     * fails the whole request.
     */
    protected boolean isValidDeregMessage(DeregistrationRequest deregistrationRequest) {
        if (deregistrationRequest == null) {
            Logger.d(TAG, "isValidDeregMessage -> deregistrationRequest is null");
            return false;
        }

        OperationHeader header = deregistrationRequest.getHeader();
        if (header == null) {
            Logger.d(TAG, "isValidDeregMessage -> header is null");
            return false;
        }

        if (header.getUpv() == null) {
            Logger.d(TAG, "isValidDeregMessage -> upv is null");
            return false;
        }

        String serverData = header.getServerData();
        if (serverData != null) {
            if (!TextUtils.isEmpty(serverData)) {
                if (serverData.length() < 1 || serverData.length() > 1536) {
                    Logger.d(TAG, "isValidDeregMessage -> serverData.length : " + serverData.length());
                    return false;
                }
            }
        }

        String op = header.getOp();
        if (TextUtils.isEmpty(op)) {
            Logger.d(TAG, "isValidDeregMessage -> op is null or 0-length");
            return false;
        }

        String appID = header.getAppID();
        if (appID == null) {
            Logger.d(TAG, "isValidDeregMessage -> appID filed is null");
            return false;
        }

        if (appID.length() > 512) {
            Logger.d(TAG, "isValidDeregMessage -> appID.length : " + appID.length());
            return false;
        }

        DeregisterAuthenticator[] authenticators = deregistrationRequest.getAuthenticators();
        if (authenticators == null || authenticators.length < 1) {
            Logger.d(TAG, "isValidDeregMessage -> deregisterAuthenticators is null or 0-length");
            return false;
        }

        for (DeregisterAuthenticator deregisterAuthenticator : authenticators) {
            String aaid = deregisterAuthenticator.getAaid();
            String keyID = deregisterAuthenticator.getKeyID();

            // The aaid must be exactly 9 characters long before it is split.
            if (TextUtils.isEmpty(aaid) || aaid.length() != 9) {
                Logger.d(TAG, "isValidDeregMessage -> aaid is null, 0-length or not " + 9 + "-length");
                return false;
            }

            String[] split = null;
            try {
                // Exactly two parts are needed, so the 9 characters must contain one '#' with text
                // on both sides. For example, "001A#0002" splits into "001A" and "0002".
                split = aaid.split("#");
                if (split.length != 2) {
                    Logger.d(TAG, "isValidDeregMessage -> aaid is not split");
                    return false;
                }
            } catch (NullPointerException npe) {
                return false;
            }

            // Each part must be all hex digits. The sizes of the two parts are not fixed, so
            // "1#2345678" passes as well as "ABCD#0123".
            for (String part : split)
                if (!hexPattern.matcher(part).matches()) {
                    Logger.d(TAG, "isValidDeregMessage -> aaid is not pattern");
                    return false;
                }

            if (TextUtils.isEmpty(keyID)) {
                Logger.d(TAG, "isValidDeregMessage -> keyID is null or 0-length");
                return false;
            }

            // A trailing '=' is rejected, so keyIDs must come without base64 padding.
            if (keyID.endsWith("=")) {
                Logger.d(TAG, "isValidDeregMessage -> keyID is end with =");
                return false;
            }

            try {
                Base64.decodeUrl(keyID);
            } catch (Exception e) {
                Logger.d(TAG, "isValidDeregMessage -> keyID is not decoded");
                return false;
            }

            // As with the challenge, this measures the encoded text's bytes rather than the
            // decoded key. A 43-character keyID counts as 43 and passes the 32 to 2048 range.
            int byteLen = keyID.getBytes().length;
            if (byteLen < 32 || byteLen > 2048) {
                Logger.d(TAG, "isValidDeregMessage -> keyID byte length is less " + 32 + " or more " + 2048);
                return false;
            }
        }

        return true;
    }

    /**
     * Accepts only version 1.0. A null version, a missing component, or something like 1.1 or 2.0
     * returns false.
     */
    protected boolean isSupportedVersion(Version version) {
        if (version == null) {
            Logger.d(TAG, "isSupportedVersion -> version is null");
            return false;
        }

        Short majorVersion = version.getMajor();
        Short minorVersion = version.getMinor();
        if (majorVersion == null || minorVersion == null) {
            Logger.d(TAG, "isSupportedVersion -> majorVersion is null or minorVersion is null");
            return false;
        }

        Logger.d(TAG, "isSupportedVersion -> majorVersion : " + majorVersion);
        Logger.d(TAG, "isSupportedVersion -> minorVersion : " + minorVersion);

        // The Short values are unboxed here, so this is a numeric comparison, not a reference
        // comparison.
        if (majorVersion != 1 || minorVersion != 0) {
            Logger.d(TAG, "isSupportedVersion -> version is not supported");
            return false;
        }

        return true;
    }

    /**
     * Returns true only if the caller's facet ID equals one of the ids in any of the given facet
     * groups. A null array or an unresolvable caller fails.
     */
    protected boolean isTrustedFacetID(AppID.TrustedFacets[] trustedFacets) {
        if (trustedFacets == null) {
            Logger.d(TAG, "isTrustedFacetID -> TrustedFacets is null");
            return false;
        }

        // Activity.getCallingPackage returns a package name only when mActivity was started for a
        // result. Otherwise the empty-facet check below rejects the caller.
        String facetID = MessageUtil.getFacetID(mContext, mActivity.getCallingPackage());
        if (TextUtils.isEmpty(facetID)) {
            Logger.d(TAG, "isTrustedFacetID -> facetID is null or 0-length");
            return false;
        }
        Logger.i(TAG, "facetID = " + facetID);

        boolean isExist = false;
        // Every facet group is searched, and groups with null or empty id lists are skipped. One
        // exact, case-sensitive match is enough.
        for (AppID.TrustedFacets trustedFacet : trustedFacets) {
            String[] ids = trustedFacet.getIds();
            if (ids != null && ids.length > 0) {
                for (String id : ids) {
                    if (id.equals(facetID)) {
                        isExist = true;
                        break;
                    }
                }
            }
        }

        if (isExist == false) {
            return false;
        }
        Logger.d(TAG, "isTrustedFacetID -> facetID is trusted");
        return true;
    }

    /**
     * Returns 1 once ASMActivity has been launched with the GetInfo request. Returns -1 after
     * telling the listener of the failure, with reqMsg echoed back.
     */
    protected int requestASMGetInfo(String reqMsg) {
        // A missing or finishing activity cannot start another activity for a result, so the
        // operation is ended with UNKNOWN instead.
        if (mActivity == null || mActivity.isFinishing()) {
            Logger.d(TAG, "requestASMGetInfo -> Activity is null or finished");
            mFIDOOperationListener.onComplete(reqMsg, null, null, FIDOError.ErrorCode.UNKNOWN);
            return -1;
        }

        try {
            String getInfo = MessageUtil.getASMGetInfo();
            Intent intent = new Intent(mActivity, ASMActivity.class);
            intent.putExtra("message", getInfo);
            // The reply arrives in the activity's result callback under request code 33. Whatever
            // routes that result must recognize this code.
            mActivity.startActivityForResult(intent, REQUEST_CODE_INSAFE_AUTHENTICATOR_GET_INFO);
            return 1;

        } catch (ActivityNotFoundException anfe) {
            // If no activity can handle the intent, this is reported as NO_SUITABLE_AUTHENTICATOR
            // rather than UNKNOWN.
            mFIDOOperationListener.onComplete(reqMsg, null, null, FIDOError.ErrorCode.NO_SUITABLE_AUTHENTICATOR);
            return -1;
        }
    }
}

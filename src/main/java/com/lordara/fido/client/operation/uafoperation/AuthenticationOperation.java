/*
 * Runs the client side of a FIDO UAF authentication for a calling app and reports one outcome
 * through the listener's onComplete, either an error code or a serialized UAF response.
 * doOperation parses and checks the request and resolves the caller's facet. For an http(s) AppID
 * it also checks the trusted facet list it downloads. It then asks the ASM for authenticator info.
 * Each ASM reply comes back through onASMResponse, keyed by request code, in a fixed order:
 * GetInfo picks an authenticator and requests its registrations, GetRegistrations builds and sends
 * the Authenticate request, and Authenticate produces the final response. The fields
 * authenticationRequest, reqGetRegsList and authenticationResponse carry state between these
 * asynchronous steps, so each step depends on the earlier ones having run on the same instance.
 */
package com.lordara.fido.client.operation.uafoperation;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.lordara.fido.asm.ASMActivity;
import com.lordara.fido.client.operation.FIDOOperation;
import com.lordara.fido.constants.FIDOError;
import com.lordara.fido.listener.FIDOClientListener;
import com.lordara.fido.message.AppID;
import com.lordara.fido.message.AppRegistration;
import com.lordara.fido.message.MatchCriteria;
import com.lordara.fido.message.OperationHeader;
import com.lordara.fido.message.Policy;
import com.lordara.fido.message.Transaction;
import com.lordara.fido.message.asm.AuthenticateIn;
import com.lordara.fido.message.asm.AuthenticateOut;
import com.lordara.fido.message.asm.GetInfoOut;
import com.lordara.fido.message.asm.GetRegistrationsOut;
import com.lordara.fido.message.auth.AuthenticationRequest;
import com.lordara.fido.message.auth.AuthenticationResponse;
import com.lordara.fido.message.auth.AuthenticatorSignAssertion;
import com.lordara.fido.network.HttpTask;
import com.lordara.fido.utils.Logger;
import com.lordara.fido.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONException;

public class AuthenticationOperation extends UAFOperation {

    private static final String logTag = AuthenticationOperation.class.getName();

    /**
     * First request parsed from requestMessage, set in doOperation and read again by the later ASM
     * reply branches for header, policy, challenge and transactions.
     */
    private AuthenticationRequest authenticationRequest;

    /**
     * Records each GetRegistrations launch with its request code and chosen authenticator, so the
     * reply can be matched back to the authenticator it was sent for.
     */
    private ArrayList<FIDOOperation.ReqGetRegistrations> reqGetRegsList;
    private boolean busy = false;
    /**
     * Created in the GetRegistrations branch with header and final challenge, then completed with
     * the assertion in the Authenticate branch.
     */
    private AuthenticationResponse authenticationResponse;

    private String requestMessage;
    /**
     * Raw channel binding string, turned into a channel binding object only when the final
     * challenge parameters are built.
     */
    private String channelBinding;

    protected AuthenticationOperation(String requestMessage, String channelBinding) {
        this.requestMessage = requestMessage;
        this.channelBinding = channelBinding;
    }

    @Override
    public void doOperation(FIDOClientListener fidoOperationListener) {
        Logger.d(logTag, "doOperation -> start");
        // Resets the registration request list so entries from an earlier run on this instance
        // cannot be matched to new replies.
        if (reqGetRegsList != null) {
            reqGetRegsList.clear();
            reqGetRegsList = null;
        }
        reqGetRegsList = new ArrayList<>();

        // Stored before any check because every later result, including the asynchronous HTTP and
        // ASM callbacks, is reported through this listener.
        mFIDOOperationListener = fidoOperationListener;

        AuthenticationRequest[] authenticationRequests = null;
        try {
            // Parse errors are swallowed here, leaving the array null, which the next check
            // reports as PROTOCOL_ERROR.
            authenticationRequests = MessageUtil.getAuthenticationRequest(requestMessage);
        } catch (JSONException | JsonSyntaxException e) {
        }

        // Check message
        if (authenticationRequests == null || authenticationRequests.length < 1) {
            Logger.d(logTag, "doOperation -> authenticationRequests is null or 0-length");
            mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.PROTOCOL_ERROR);
            return;
        }
        // Only the first request in the message is processed; any further entries are ignored.
        authenticationRequest = authenticationRequests[0];

        Logger.d(logTag, "doOperation -> check message");
        if (!isValidAuthMessage(authenticationRequest)) {
            mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.PROTOCOL_ERROR);
            return;
        }

        // Check UPV version
        Logger.d(logTag, "doOperation -> check upv");
        if (!isSupportedVersion(authenticationRequest.getHeader().getUpv())) {
            Logger.d(logTag, "doOperation -> upv is not supported");
            mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.UNSUPPORTED_VERSION);
            return;
        }

        String appID = authenticationRequest.getHeader().getAppID();
        // With no AppID the caller's own facet ID stands in, so the operation can only proceed if
        // a facet ID can be derived from the calling package.
        if (TextUtils.isEmpty(appID)) {
            Logger.d(logTag, "doOperation -> appID is null or 0-length");
            String facetID = MessageUtil.getFacetID(mContext, mActivity.getCallingPackage());
            if (TextUtils.isEmpty(facetID)) {
                Logger.d(logTag, "doOperation -> facetID is null");
                mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.UNTRUSTED_FACET_ID);
                return;
            }
            Logger.d(logTag, "doOperation -> Request GetInfo");
            requestASMGetInfo("UAF_OPERATION_RESULT");
        } else {
            Logger.d(logTag, "doOperation -> appID is " + appID);
            // An AppID starting with "http" is treated as the URL of a trusted facet list, which
            // must be fetched and must contain the caller before GetInfo is requested; any other
            // non-empty AppID goes straight to GetInfo.
            if (appID.startsWith("http")) {
                mFIDOOperationListener.onShowProgressBar();
                HttpTask httpTask = new HttpTask();
                httpTask.requestGet(appID,
                        new HttpTask.HttpTaskListener() {
                            @Override
                            public void onSuccess(String httpResult) {
                                // An empty body means no facet list, so the caller cannot be
                                // confirmed and the result is UNTRUSTED_FACET_ID.
                                if (TextUtils.isEmpty(httpResult)) {
                                    mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.UNTRUSTED_FACET_ID);
                                    return;
                                }
                                Logger.d(logTag, "doOperation -> HttpTask.onSuccess.response : " + httpResult);
                                AppID.TrustedFacets[] trustedFacetIDs = null;
                                try {
                                    trustedFacetIDs = MessageUtil.getTrustedFacets(httpResult);
                                } catch (JsonSyntaxException e) {
                                    Logger.d(logTag, "doOperation -> HttpTask.onSuccess : response message is syntax error");
                                }
                                // A body that could not be parsed as a facet list ends as UNKNOWN
                                // rather than UNTRUSTED_FACET_ID.
                                if (trustedFacetIDs == null) {
                                    Logger.d(logTag, "doOperation -> HttpTask.onSuccess : facetIDs is null");
                                    mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.UNKNOWN);
                                    return;
                                }
                                if (!isTrustedFacetID(trustedFacetIDs)) {
                                    Logger.d(logTag, "doOperation -> HttpTask.onSuccess : facetID is not trusted");
                                    mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.UNTRUSTED_FACET_ID);
                                    return;
                                }
                                // The progress bar is dismissed only on this path, once the caller
                                // has been confirmed and the flow moves on to GetInfo.
                                mFIDOOperationListener.onDismissProgressBar();

                                requestASMGetInfo("UAF_OPERATION_RESULT");
                            }

                            @Override
                            public void onFail(int statusCode, String errorMessage) {
                                Logger.d(logTag, "doOperation -> HttpTask.onFail.statusCode : " + statusCode);
                                if (!TextUtils.isEmpty(errorMessage)) {
                                    Logger.d(logTag, "doOperation -> HttpTask.onFail.errorMessage : " + errorMessage);
                                }
                                mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.UNTRUSTED_FACET_ID);
                            }
                        }
                );
            } else {
                Logger.d(logTag, "doOperation -> Request GetInfo");
                requestASMGetInfo("UAF_OPERATION_RESULT");
            }
        }
    }

    @Override
    public void onASMResponse(int requestCode, String resultString) {
        Logger.d(logTag, "onASMResponse -> start");

        // GetInfo response
        if (requestCode == REQUEST_CODE_INSAFE_AUTHENTICATOR_GET_INFO) {
            // Starts true so that with no policy every authenticator counts as accepted; it is set
            // false only while accepted criteria are being checked.
            boolean accept = true;
            boolean disallow;

            // Check result data
            GetInfoOut.Authenticator[] authenticators = null;
            try {
                authenticators = MessageUtil.getAuthenticators(resultString);
            } catch (JsonSyntaxException e) {
            }

            // Unparsable or empty GetInfo output means there is nothing to choose from, reported
            // as NO_SUITABLE_AUTHENTICATOR.
            if (authenticators == null || authenticators.length < 1) {
                Logger.d(logTag, "onASMResponse -> GET_INFO -> authenticators is null");
                mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.NO_SUITABLE_AUTHENTICATOR);
                return;
            }

            int index = requestCode - (REQUEST_CODE_GET_INFO << REQUEST_CODE_GET_INFO_SHIFT_VALUE);
            if (mAvailableAuthList != null && index >= 0 && mAvailableAuthList.size() > index) {
                ResolveInfo authenticator = mAvailableAuthList.get(index);
            }

            GetInfoOut.Authenticator targetAuthenticator = null;

            // Check policy
            Policy policy = authenticationRequest.getPolicy();

            // The accepted criteria are a two-level array; an AAID matching in any entry at any
            // level counts as accepted.
            MatchCriteria[][] acceptedCriteria = null;
            if (policy != null) {
                acceptedCriteria = policy.getAccepted();
            }

            // Authenticators are tried in ASM order, and the first one that is accepted and not
            // disallowed is used; later ones are never examined.
            for (GetInfoOut.Authenticator authenticator : authenticators) {
                // Check AAID
                if (policy != null) {
                    String aaid = authenticator.getAaid();
                    // Under a policy, an authenticator without an AAID cannot be matched against
                    // criteria and is skipped.
                    if (TextUtils.isEmpty(aaid)) {
                        continue;
                    }

                    if (acceptedCriteria != null) {
                        // Once accepted criteria exist, an authenticator is rejected unless one of
                        // its criteria names its AAID, for example AAID "A" against criteria
                        // [[{aaid:["B"]}],[{aaid:["A"]}]] is accepted by the second group.
                        accept = false;
                        for (int i = 0; i < acceptedCriteria.length; i++) {
                            for (int j = 0; j < acceptedCriteria[i].length; j++) {
                                String[] aaids = acceptedCriteria[i][j].getAaid();
                                if (aaids == null || aaids.length < 1) {
                                    continue;
                                }

                                for (String acceptedAaid : aaids) {
                                    if (TextUtils.isEmpty(acceptedAaid)) {
                                        continue;
                                    }

                                    if (aaid.equals(acceptedAaid)) {
                                        accept = true;

                                        // Found a matching authenticator
                                        targetAuthenticator = authenticator;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // The disallowed criteria are a flat array; any entry naming this AAID
                    // excludes the authenticator even if it was accepted above.
                    MatchCriteria[] disallowedCriteria = policy.getDisallowed();
                    disallow = false;
                    if (disallowedCriteria != null) {
                        for (int i = 0; i < disallowedCriteria.length; i++) {
                            String[] aaids = disallowedCriteria[i].getAaid();
                            if (aaids == null || aaids.length < 1) {
                                continue;
                            }

                            for (String disallowedAaid : aaids) {
                                if (TextUtils.isEmpty(disallowedAaid)) {
                                    continue;
                                }

                                if (aaid.equals(disallowedAaid)) {
                                    disallow = true;
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // With no policy nothing is disallowed, so the first authenticator with no
                    // policy check is taken.
                    disallow = false;
                }

                Logger.d(logTag, "onASMResponse -> GET_INFO -> accept : " + accept);
                Logger.d(logTag, "onASMResponse -> GET_INFO -> disallow : " + disallow);

                // A matching authenticator ends the GetInfo branch: either its GetRegistrations
                // request is launched or, if the ASM activity cannot be started,
                // NO_SUITABLE_AUTHENTICATOR is reported.
                if (accept && !disallow) {
                    if (!requestASMGetRegs(targetAuthenticator)) {
                        mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.NO_SUITABLE_AUTHENTICATOR);
                        return;
                    }
                    return;
                }
                // Restores the default before the next authenticator so a rejection here does not
                // carry over.
                accept = true;
            }

            // Reached only when no authenticator passed both the accepted and disallowed checks.
            mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.NO_SUITABLE_AUTHENTICATOR);
        } else if (requestCode == REQUEST_CODE_INSAFE_AUTHENTICATOR_GET_REGS) {
            // GetRegistrations response
            if (reqGetRegsList == null || reqGetRegsList.size() < 1) {
                Logger.d(logTag, "onASMResponse -> GET_REGS -> mReqGetRegsList is null or 0-length");
                mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.UNKNOWN);
                return;
            }

            // Check result data
            GetRegistrationsOut getRegistrationsOut = MessageUtil.getRegistrationsOut(resultString);
            if (getRegistrationsOut == null) {
                Logger.d(logTag, "onASMResponse -> GET_REGS -> getRegistrationsOut is null");
                mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.NO_SUITABLE_AUTHENTICATOR);
                return;
            }

            FIDOOperation.ReqGetRegistrations reqGetRegistrations = null;
            // Finds the recorded request whose code matches this reply to recover the
            // authenticator chosen in the GetInfo branch.
            for (FIDOOperation.ReqGetRegistrations request : reqGetRegsList) {
                if (requestCode == request.requestCode) {
                    reqGetRegistrations = request;
                    break;
                }
            }

            if (reqGetRegistrations == null) {
                Logger.d(logTag, "onASMResponse -> GET_REGS -> reqGetRegistrations is null");
                mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.NO_SUITABLE_AUTHENTICATOR);
                return;
            }

            GetInfoOut.Authenticator targetAuthenticator = reqGetRegistrations.authenticator;
            if (targetAuthenticator == null) {
                Logger.d(logTag, "onASMResponse -> GET_REGS -> authenticator is null");
                mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.NO_SUITABLE_AUTHENTICATOR);
                return;
            }

            // Recomputes the AppID the same way as doOperation: the request's AppID if present,
            // otherwise the caller's facet ID.
            String appID = authenticationRequest.getHeader().getAppID();
            if (TextUtils.isEmpty(appID)) {
                appID = MessageUtil.getFacetID(mContext, mActivity.getCallingPackage());
                if (TextUtils.isEmpty(appID)) {
                    Logger.d(logTag, "onASMResponse -> GET_REGS -> facetID is null");
                    mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.UNTRUSTED_FACET_ID);
                    return;
                }
            }

            AppRegistration[] appRegistrations = getRegistrationsOut.getAppRegs();

            if (appRegistrations == null || appRegistrations.length < 1) {
                Logger.d(logTag, "onASMResponse -> GET_REGS -> appRegistrations is null or 0-length");
                mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.NO_SUITABLE_AUTHENTICATOR);
                return;
            }

            // Collects key IDs registered with the ASM that also appear in the policy's accepted
            // key IDs; with no policy or no accepted key IDs this stays empty and the run ends as
            // NO_SUITABLE_AUTHENTICATOR.
            ArrayList<String> keyIdList = new ArrayList<>();
            for (AppRegistration appRegistration : appRegistrations) {
                String[] keyIDs = appRegistration.getKeyIDs();
                // Any registration without key IDs aborts the whole operation, even if other
                // registrations have usable keys.
                if (keyIDs == null || keyIDs.length < 1) {
                    Logger.d(logTag, "onASMResponse -> GET_REGS -> AppRegistration.keyIDs is null or 0-length");
                    mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.NO_SUITABLE_AUTHENTICATOR);
                    return;
                }

                // Keeps only the intersection with the accepted key IDs: registered {"k1","k2"}
                // with accepted {"k2","k3"} yields {"k2"}. The same key is added again for each
                // criteria entry that lists it.
                Policy policy = authenticationRequest.getPolicy();
                if (policy != null) {
                    MatchCriteria[][] matchCriteria = policy.getAccepted();
                    if (matchCriteria != null) {
                        for (int i = 0; i < matchCriteria.length; i++) {
                            for (int j = 0; j < matchCriteria[i].length; j++) {

                                String[] acceptedKeyIDs = matchCriteria[i][j].getKeyIDs();

                                if (acceptedKeyIDs == null || acceptedKeyIDs.length < 1) {
                                    continue;
                                }

                                for (String acceptedKeyID : acceptedKeyIDs) {
                                    if (TextUtils.isEmpty(acceptedKeyID)) {
                                        continue;
                                    }

                                    for (String keyID : keyIDs) {
                                        if (TextUtils.isEmpty(keyID)) {
                                            continue;
                                        }
                                        if (acceptedKeyID.equals(keyID)) {
                                            keyIdList.add(keyID);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            String[] keyIDArray;
            if (keyIdList.size() > 0) {
                keyIDArray = new String[keyIdList.size()];
                keyIdList.toArray(keyIDArray);
            } else {
                mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.NO_SUITABLE_AUTHENTICATOR);
                return;
            }

            OperationHeader operationHeader = authenticationRequest.getHeader();
            String challenge = authenticationRequest.getChallenge();
            Transaction[] transaction = authenticationRequest.getTransaction();

            // The caller's facet ID is always computed here, even when the request carried an
            // AppID, because the final challenge must include it.
            String facetID = MessageUtil.getFacetID(mActivity, mActivity.getCallingPackage());
            if (TextUtils.isEmpty(appID) || TextUtils.isEmpty(challenge) || TextUtils.isEmpty(facetID)) {
                Logger.d(logTag, "onASMResponse -> GET_REGS : username is null or challenge is null or facetID is null");
                mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.NO_SUITABLE_AUTHENTICATOR);
                return;
            }

            // The chosen authenticator must report at least one attestation type, or the request
            // is not sent.
            short attestationTypes[] = targetAuthenticator.getAttestationTypes();
            if (attestationTypes == null || attestationTypes.length < 1) {
                Logger.d(logTag, "onASMResponse -> GET_REGS -> attestationTypes is null or 0-length");
                mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.NO_SUITABLE_AUTHENTICATOR);
                return;
            }

            Short authenticatorIndex = targetAuthenticator.getAuthenticatorIndex();

            // Combines AppID, server challenge, facet ID and the channel binding object into the
            // final challenge parameters; the same value is sent to the ASM and stored in the
            // response so both refer to one challenge.
            String finalChallengeParams = MessageUtil.getFinalChallengeParams(appID, challenge, facetID, MessageUtil.getChannelBindingObject(channelBinding));
            if (TextUtils.isEmpty(finalChallengeParams)) {
                Logger.d(logTag, "onASMResponse -> GET_REGS : finalChallengeParams is null or 0-length");
                mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.NO_SUITABLE_AUTHENTICATOR);
                return;
            }

            AuthenticateIn authenticateIn = new AuthenticateIn();
            authenticateIn.setAppID(appID);
            authenticateIn.setKeyIDs(keyIDArray);
            authenticateIn.setFinalChallenge(finalChallengeParams);
            authenticateIn.setTransaction(transaction);

            // Wraps the Authenticate input with the authenticator index reported by GetInfo, so
            // the ASM routes it to that authenticator.
            String asmMessage = MessageUtil.getAuthenticateIn(authenticatorIndex, authenticateIn);

            if (TextUtils.isEmpty(asmMessage)) {
                Logger.d(logTag, "onASMResponse -> GET_REGS : asmMessage is null or 0-length");
                mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.NO_SUITABLE_AUTHENTICATOR);
                return;
            }

            // Started here and kept in the field because the assertion only arrives in the later
            // Authenticate reply.
            authenticationResponse = new AuthenticationResponse();
            authenticationResponse.setHeader(operationHeader);
            authenticationResponse.setFcParams(finalChallengeParams);

            try {
                Logger.d(logTag, "onASMResponse -> GET_REGS : asmMessage is " + asmMessage);
                // The ASM activity receives its request as the "message" extra and replies with
                // REQUEST_CODE_AUTHENTICATE_IN, which leads to the last branch.
                Intent intent = new Intent(mActivity, ASMActivity.class);
                intent.putExtra("message", asmMessage);
                // Authenticate request
                mActivity.startActivityForResult(intent, REQUEST_CODE_AUTHENTICATE_IN);
            } catch (ActivityNotFoundException activityNotFoundException) {
                Logger.d(logTag, "onASMResponse -> GET_REGS : ActivityNotFound");
                mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.NO_SUITABLE_AUTHENTICATOR);
            }
        } else if (requestCode == REQUEST_CODE_AUTHENTICATE_IN) {
            // Check result data
            AuthenticateOut authenticateOut = null;
            try {
                // Parse errors are swallowed so that unreadable ASM output ends as UNKNOWN below.
                authenticateOut = MessageUtil.getAuthenticateOut(resultString);
            } catch (JsonSyntaxException e) {
            }
            if (authenticateOut == null) {
                Logger.d(logTag, "onASMResponse -> AUTHENTICATE_IN : authenticateOut is null");
                mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.UNKNOWN);
                return;
            }

            String assertion = authenticateOut.getAssertion();
            String assertionScheme = authenticateOut.getAssertionScheme();

            AuthenticatorSignAssertion authenticatorSignAssertion = new AuthenticatorSignAssertion();
            authenticatorSignAssertion.setAssertion(assertion);
            authenticatorSignAssertion.setAssertionScheme(assertionScheme);
            // The response carries exactly one assertion, the one returned by the single
            // authenticator used.
            authenticationResponse.setAssertions(new AuthenticatorSignAssertion[]{authenticatorSignAssertion});

            // The response is wrapped in a one-element array because the UAF response message is a
            // list of responses.
            String uafResponse = MessageUtil.getUAFResponse(new AuthenticationResponse[]{authenticationResponse});

            if (TextUtils.isEmpty(uafResponse)) {
                Logger.d(logTag, "onASMResponse -> AUTHENTICATE_IN : uafResponse message is null");
                mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.UNKNOWN);
                return;
            }
            // The only success path; the serialized UAF response is passed as the third argument
            // together with NO_ERROR.
            mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, uafResponse, FIDOError.ErrorCode.NO_ERROR);
        }
    }

    @Override
    public void cancel() {

    }

    /**
     * Launches a GetRegistrations request for the chosen authenticator and returns true, or
     * returns false only when no activity can handle the intent.
     */
    public boolean requestASMGetRegs(GetInfoOut.Authenticator targetAuthenticator) {
        String asmMessage = MessageUtil.getASMGetRegs(targetAuthenticator.getAuthenticatorIndex());
        try {
            Intent intent = new Intent(mActivity, ASMActivity.class);
            intent.putExtra("message", asmMessage);
            // GetRegistrations request
            mActivity.startActivityForResult(intent, REQUEST_CODE_INSAFE_AUTHENTICATOR_GET_REGS);

            // The request is recorded only after the launch call returns without throwing, so a
            // failed launch leaves no entry for the reply branch to match.
            FIDOOperation.ReqGetRegistrations reqGetRegs = new FIDOOperation.ReqGetRegistrations();
            reqGetRegs.requestCode = REQUEST_CODE_INSAFE_AUTHENTICATOR_GET_REGS;
            reqGetRegs.authenticator = targetAuthenticator;
            reqGetRegsList.add(reqGetRegs);
            return true;
        } catch (ActivityNotFoundException activityNotFoundException) {
            Logger.d(logTag, "requestASMGetRegs -> ActivityNotFound");
            return false;
        }
    }
}

/*
 * Runs a registration: it parses and checks the request, verifies the caller's facet, asks the ASM
 * for authenticator info, and picks the first authenticator the request's policy accepts and does
 * not disallow. It then sends a register message through ASMActivity and wraps the returned
 * assertion in a UAF registration response. State passes through two fields. doOperation stores
 * the request, sendRegASMRequest builds the response with the final challenge parameters and
 * header, and the REGISTER_IN branch of onASMResponse adds the assertion. The steps must therefore
 * run in that order. Every outcome goes to onComplete, and only success carries the response
 * string.
 */
package com.lordara.fido.client.operation.uafoperation;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.lordara.fido.asm.ASMActivity;
import com.lordara.fido.constants.FIDOError;
import com.lordara.fido.listener.FIDOClientListener;
import com.lordara.fido.message.AppID;
import com.lordara.fido.message.Extension;
import com.lordara.fido.message.MatchCriteria;
import com.lordara.fido.message.OperationHeader;
import com.lordara.fido.message.Policy;
import com.lordara.fido.message.asm.GetInfoOut;
import com.lordara.fido.message.asm.RegisterIn;
import com.lordara.fido.message.asm.RegisterOut;
import com.lordara.fido.message.reg.AuthenticatorRegistrationAssertion;
import com.lordara.fido.message.reg.RegistrationRequest;
import com.lordara.fido.message.reg.RegistrationResponse;
import com.lordara.fido.network.HttpTask;
import com.lordara.fido.utils.Logger;
import com.lordara.fido.utils.MessageUtil;

import org.json.JSONException;

public class RegistrationOperation extends UAFOperation
{
	private static final String registrationLogTag = RegistrationOperation.class.getName();
	
	/**
	 * Parsed request, set in doOperation and read by sendRegASMRequest and onASMResponse.
	 */
	private RegistrationRequest registrationRequest = null;
	/**
	 * Created in sendRegASMRequest once the ASM message is built; the REGISTER_IN branch fills in
	 * its assertion.
	 */
	private RegistrationResponse registrationResponse = null;

	private String message = null;
	/**
	 * Passed to MessageUtil.getChannelBindingObject when the final challenge parameters are built.
	 */
	private String channelBinding = null;

	protected RegistrationOperation(String message, String channelBinding)
	{
		this.message = message;
		this.channelBinding = channelBinding;
	}
	
	/**
	 * Checks parse, structure, version and facet trust in that order and stops at the first
	 * failure. On success it calls requestASMGetInfo, whose reply comes back through
	 * onASMResponse.
	 */
	@Override
	public void doOperation(FIDOClientListener fidoOperationListener)
	{
		Logger.d(registrationLogTag, "doOperation : start");
		
		mFIDOOperationListener = fidoOperationListener;
		
		RegistrationRequest[] registrationRequests = null;
		
		try
		{
			Logger.d(registrationLogTag, "doOperation -> message : " + message);

			registrationRequests = MessageUtil.getRegistrationRequest(message);
		}
		catch (JSONException e)
		{
		}
		catch (com.google.gson.JsonSyntaxException e)
		{
			
		}
		
		// Exactly one request is required: zero or two or more give PROTOCOL_ERROR.
		if (registrationRequests == null || registrationRequests.length != 1)
		{
			Logger.d(registrationLogTag, "doOperation -> registrationRequests is null or 0-length");

			mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.PROTOCOL_ERROR);
			return;
		}

		registrationRequest = registrationRequests[0];
		
		Logger.d(registrationLogTag, "doOperation -> check message");
		
		if (! isValidRegMessage(registrationRequest))
		{
			mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.PROTOCOL_ERROR);
			return;
		}
		
		Logger.d(registrationLogTag, "doOperation -> check upv");
		
		if (! isSupportedVersion(registrationRequest.getHeader().getUpv()))
		{
			mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.UNSUPPORTED_VERSION);
			return;
		}
		
		String appID = registrationRequest.getHeader().getAppID();
		
		if (TextUtils.isEmpty(appID))
		{
			Logger.d(registrationLogTag, "doOperation -> appID is null or 0-length");
			
			// The facet ID found here is only checked for presence; sendRegASMRequest looks it up
			// again when it builds the message.
			String facetID = MessageUtil.getFacetID(mContext, mActivity.getCallingPackage());
			
			if (TextUtils.isEmpty(facetID))
			{
				Logger.d(registrationLogTag, "doOperation -> facetID is null");
				
				mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.UNTRUSTED_FACET_ID);
				return;
			}
			
			Logger.d(registrationLogTag, "doOperation -> Request GetInfo");
			
			requestASMGetInfo("UAF_OPERATION_RESULT");
		}
		else
		{
			Logger.d(registrationLogTag, "doOperation -> appID is " + appID);

			// A URL appID is fetched as a trusted-facet list; any other appID must equal the
			// caller's facet ID.
			if (appID.startsWith("http"))
			{
				mFIDOOperationListener.onShowProgressBar();
				
				HttpTask httpTask = new HttpTask();

				httpTask.requestGet(appID, new HttpTask.HttpTaskListener()
				{
					@Override
					public void onSuccess(String response)
					{
						// An empty body is UNTRUSTED_FACET_ID; a body that cannot be parsed leaves
						// facetIDs null and is reported as UNKNOWN.
						if (TextUtils.isEmpty(response))
						{
							mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.UNTRUSTED_FACET_ID);
							return;
						}

						Logger.d(registrationLogTag, "doOperation -> HttpTask.onSuccess.response : " + response);
						
						AppID.TrustedFacets[] facetIDs = null;

						try
						{
							facetIDs = MessageUtil.getTrustedFacets(response);
						}
						catch (com.google.gson.JsonSyntaxException e)
						{
							Logger.d(registrationLogTag, "doOperation -> HttpTask.onSuccess : response message is syntax error");
						}

						if (facetIDs == null)
						{
							Logger.d(registrationLogTag, "doOperation -> HttpTask.onSuccess : facetIDs is null");
							
							mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.UNKNOWN);
							return;
						}
						else
						{
							if (! isTrustedFacetID(facetIDs))
							{
								Logger.d(registrationLogTag, "doOperation -> HttpTask.onSuccess : facetID is not trusted");
								
								mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.UNTRUSTED_FACET_ID);
								return;
							}
						}

						mFIDOOperationListener.onDismissProgressBar();
						
						requestASMGetInfo("UAF_OPERATION_RESULT");
					}
					
					@Override
					public void onFail(int statusCode, String errorMessage)
					{
						Logger.d(registrationLogTag, "doOperation -> HttpTask.onFail.statusCode : " + statusCode);

						if (! TextUtils.isEmpty(errorMessage))
						{
							Logger.d(registrationLogTag, "doOperation -> HttpTask.onFail.errorMessage : " + errorMessage);
						}

						// Every HTTP failure, whatever its status code, is reported as
						// UNTRUSTED_FACET_ID.
						mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.UNTRUSTED_FACET_ID);
					}
				});
			}
			else
			{
				String facetID = MessageUtil.getFacetID(mContext, mActivity.getCallingPackage());
				
				if (TextUtils.isEmpty(facetID) || ! appID.equals(facetID))
				{
					Logger.d(registrationLogTag, "doOperation -> appID does not match facetID");
					
					mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.UNTRUSTED_FACET_ID);
					return;
				}
				
				Logger.d(registrationLogTag, "doOperation -> Request GetInfo");
				
				requestASMGetInfo("UAF_OPERATION_RESULT");
			}
		}
	}
	
	/**
	 * Does nothing; an operation already started keeps running.
	 */
	@Override
	public void cancel()
	{

	}
	
	/**
	 * Builds a RegisterIn from the stored request and the chosen authenticator, records the
	 * response fields, and launches ASMActivity. componentName is only logged; onASMResponse
	 * passes null.
	 */
	public void sendRegASMRequest(ComponentName componentName, GetInfoOut.Authenticator authenticator)
	{
		OperationHeader header = registrationRequest.getHeader();
		
		// Needs registrationRequest set by doOperation; a null header ends the operation with
		// UNKNOWN.
		if (header == null)
		{
			Logger.d(registrationLogTag, "sendRegASMRequest -> Header is null");
			
			mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.UNKNOWN);
			return ;
		}

		String username = registrationRequest.getUsername();
		String appID = header.getAppID();
		
		// An empty appID falls back to the caller's facet ID, as in doOperation.
		if (TextUtils.isEmpty(appID))
		{
			appID = MessageUtil.getFacetID(mContext, mActivity.getCallingPackage());
			
			if (TextUtils.isEmpty(appID))
			{
				Logger.d(registrationLogTag, "sendRegASMRequest -> facetID is null");
				
				mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.UNTRUSTED_FACET_ID);
				return;
			}
		}

		String challenge = registrationRequest.getChallenge();
		// Looked up separately from appID, with mActivity as the context, and used inside the
		// final challenge parameters.
		String facetID = MessageUtil.getFacetID(mActivity, mActivity.getCallingPackage());

		// The username, the challenge and the facet ID must all be non-empty, or the operation
		// ends with UNKNOWN.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(challenge) || TextUtils.isEmpty(facetID))
		{
			Logger.d(registrationLogTag, "sendRegASMRequest -> username is null or challenge is null or facetID is null");
			
			mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.UNKNOWN);
			return ;
		}

		short[] attestationTypes = authenticator.getAttestationTypes();
		
		// At least one attestation type is required; only the first is used in the RegisterIn.
		if (attestationTypes == null || attestationTypes.length < 1)
		{
			Logger.d(registrationLogTag, "sendRegASMRequest -> attestationTypes is null");
			
			mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.UNKNOWN);
			return ;
		}
		
		Short authenticatorIndex = authenticator.getAuthenticatorIndex();
		
		// Combines appID, challenge, facet ID and channel binding into one string. That same
		// string goes into RegisterIn and into registrationResponse, so both carry identical
		// values.
		String fcParams = MessageUtil.getFinalChallengeParams(appID, challenge, facetID, MessageUtil.getChannelBindingObject(this.channelBinding));
		
		if (TextUtils.isEmpty(fcParams))
		{
			Logger.d(registrationLogTag, "sendRegASMRequest -> finalChallengeParams is null");
			
			mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.UNKNOWN);
			return ;
		}

		RegisterIn registerIn = new RegisterIn();
		registerIn.setUsername(username);
		registerIn.setAppID(appID);
		registerIn.setFinalChallenge(fcParams);
		registerIn.setAttestationType(attestationTypes[0]);

		String asmMessage = MessageUtil.getRegisterIn(authenticatorIndex, username, registerIn);
		
		if (TextUtils.isEmpty(asmMessage))
		{
			Logger.d(registrationLogTag, "sendRegASMRequest -> asmMessage is null");
			
			mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.UNKNOWN);
			return ;
		}
		else
		{
			// The response is prepared before launch; if the launch fails, onComplete reports
			// UNKNOWN and the response is not sent.
			registrationResponse = new RegistrationResponse();
			registrationResponse.setFcParams(fcParams);
			registrationResponse.setHeader(header);

			if (componentName == null)
			{
				Logger.d(registrationLogTag, "sendRegASMRequest -> componentName is null");
			}
			else
			{
				Logger.d(registrationLogTag, "sendRegASMRequest -> componentName : " + componentName.toString());
			}

			try
			{
				String inisafeVerificationType = null;

				// Scans the header extensions for id "inisafe_verification_type"; the last one
				// found wins, and the extra is null when none is present.
				Extension[] exts = header.getExts();
				
				if (exts != null && exts.length > 0)
				{
					String id = null;

					for (Extension e : exts)
					{
						id = e.getId();
						
						if (TextUtils.isEmpty(id)) { continue ; }
						
						if (id.equals("inisafe_verification_type"))
						{
							inisafeVerificationType = e.getData();
						}
					}
				}
				
				Logger.d(registrationLogTag, "sendRegASMRequest -> asmMessage is " + asmMessage);
				
				Intent intent = new Intent(mActivity, ASMActivity.class);
				intent.putExtra("message", asmMessage);
				intent.putExtra("intent_extra_data_name_regist_verify_type", inisafeVerificationType);
	
				// REQUEST_CODE_REGISTER_IN is handled by the second branch of onASMResponse.
				mActivity.startActivityForResult(intent, REQUEST_CODE_REGISTER_IN);
			}
			catch (ActivityNotFoundException e)
			{
				Logger.d(registrationLogTag, "sendRegASMRequest -> ActivityNotFoundException : " + e.getMessage());
				
				mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.UNKNOWN);
			}
		}
	}
	
	/**
	 * The get-info reply selects an authenticator and calls sendRegASMRequest. The register reply
	 * builds the final UAF response. Other codes do nothing.
	 */
	@Override
	public void onASMResponse(int requestCode, String response)
	{
		Logger.d(registrationLogTag, "onASMResponse -> message : " + response);

		if (requestCode == REQUEST_CODE_INSAFE_AUTHENTICATOR_GET_INFO)
		{
			GetInfoOut.Authenticator[] authenticators = null;
			
			try
			{
				authenticators = MessageUtil.getAuthenticators(response);
			}
			catch (com.google.gson.JsonSyntaxException e)
			{
				
			}

			// Both a parse failure and an empty list are reported as NO_SUITABLE_AUTHENTICATOR.
			if (authenticators == null || authenticators.length < 1)
			{
				Logger.d(registrationLogTag, "onASMResponse -> GET_INFO -> authenticators is null");
				
				mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.NO_SUITABLE_AUTHENTICATOR);
				return ;
			}
			
			Policy policy = registrationRequest.getPolicy();

			boolean accept = false;
			boolean disallow = false;
			
			MatchCriteria[][] acceptedArray = null;

			if (policy != null)
			{
				acceptedArray = policy.getAccepted();
			}

			String aaid = null;

			boolean found = false;
			
			// With no policy, every authenticator is accepted, even one with an empty AAID. With a
			// policy, an empty AAID is skipped. Only the AAID lists of the match criteria are
			// compared.
			for (GetInfoOut.Authenticator authenticator : authenticators)
			{
				accept = false;
				disallow = false;

				if (policy == null)
				{
					// if policy is null, all authenticators are accept
					accept = true;
					disallow = false;
				}
				else
				{
					// check accept
					
					aaid = authenticator.getAaid();
					
					if (TextUtils.isEmpty(aaid)) { continue ; }
					
					// A policy without an accepted list accepts every AAID. Otherwise the AAID
					// must appear in any criteria of any group. For example, with accepted
					// [[{aaid:[X]}],[{aaid:[Y]}]], authenticator Y is accepted.
					if (acceptedArray == null)
					{
						accept = true;
					}
					else
					{
						String[] aaids = null;
						
						for (int i = 0; i < acceptedArray.length; i++)
						{
							for (int j = 0; j < acceptedArray[i].length; j++)
							{
								aaids = acceptedArray[i][j].getAaid();
								
								if (aaids == null || aaids.length < 1) { continue ; }
								
								for (String s : aaids)
								{
									if (TextUtils.isEmpty(s)) { continue ; }
									
									if (aaid.equals(s))
									{
										accept = true;
										// The break leaves only the string loop; the outer loops
										// keep going, but accept stays true.
										break;
									}
								}
							}
						}
					}

					// check disallow
					
					MatchCriteria[] disallowedArray = policy.getDisallowed();
					
					// A null or empty disallowed list excludes nothing; any listed AAID that
					// matches sets disallow.
					if (disallowedArray == null)
					{
						disallow = false;
					}
					else
					{
						if (disallowedArray != null && disallowedArray.length > 0)
						{
							for (int i = 0; i < disallowedArray.length; i++)
							{
								String[] aaids = disallowedArray[i].getAaid();

								if (aaids == null || aaids.length < 1) { continue ; }

								for (String s : aaids)
								{
									if (TextUtils.isEmpty(s)) { continue ; }
									
									if (aaid.equals(s))
									{
										disallow = true;
										break;
									}
								}
							}
						}
					}
				}
				
				Logger.d(registrationLogTag, "onASMResponse -> GET_INFO -> accept : " + accept);
				Logger.d(registrationLogTag, "onASMResponse -> GET_INFO -> disallow : " + disallow);
				
				// The first authenticator that qualifies is used, and the break makes sure at most
				// one register request is sent.
				if (accept && (! disallow))
				{
					found = true;
					sendRegASMRequest(null, authenticator);
					break;
				}
			}

			// Reached when no authenticator passed the policy check, including when every AAID was
			// empty.
			if (! found)
			{
				mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.NO_SUITABLE_AUTHENTICATOR);
			}
		}
		else if (requestCode == REQUEST_CODE_REGISTER_IN)
		{
			Logger.d(registrationLogTag, "onASMResponse -> REGISTER_IN");
			
			RegisterOut registerOut = null;

			try
			{
				registerOut = MessageUtil.getRegisterOut(response);
			}
			catch (com.google.gson.JsonSyntaxException e)
			{
				
			}

			// A parse failure or a null result ends the operation with UNKNOWN.
			if (registerOut == null)
			{
				Logger.d(registrationLogTag, "onASMResponse -> REGISTER_IN -> RegisterOut is null");
				
				mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.UNKNOWN);
				return ;
			}
			
			String assertion = registerOut.getAssertion();
			String assertionScheme = registerOut.getAssertionScheme();
			
			AuthenticatorRegistrationAssertion authenticatorRegistrationAssertion = new AuthenticatorRegistrationAssertion();
			authenticatorRegistrationAssertion.setAssertion(assertion);
			authenticatorRegistrationAssertion.setAssertionScheme(assertionScheme);
			
			// The response holds exactly one assertion. It relies on registrationResponse having
			// been created by sendRegASMRequest.
			registrationResponse.setAssertions(new AuthenticatorRegistrationAssertion[]{ authenticatorRegistrationAssertion });
		
			String uafResponse = MessageUtil.getUAFResponse(new RegistrationResponse[]{ registrationResponse });
			
			if (TextUtils.isEmpty(uafResponse))
			{
				Logger.d(registrationLogTag, "onASMResponse -> REGISTER_IN -> uafResponse is null or 0-length");
				
				mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.UNKNOWN);
				return ;
			}
			else
			{
				Logger.d(registrationLogTag, "onASMResponse -> REGISTER_IN -> uafResponse : " + uafResponse);
				
				// The encoded response is the third argument; every failure path above passes null
				// there.
				mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, uafResponse, FIDOError.ErrorCode.NO_ERROR);
			}
		}
	}
}

/*
 * Runs a deregistration: it parses and checks the request message, confirms the caller's facet,
 * asks the ASM for its authenticators, and then sends a deregister message for the authenticator
 * whose AAID appears in the request. doOperation validates the request and, depending on the form
 * of the appID, either fetches a trusted-facet list over HTTP or compares the caller's facet ID
 * locally before calling requestASMGetInfo. onASMResponse handles the get-info reply and then the
 * deregister reply. The parsed request is kept in a field between these calls, so onASMResponse
 * depends on doOperation having stored it first.
 */
package com.lordara.fido.client.operation.uafoperation;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.lordara.fido.asm.ASMActivity;
import com.lordara.fido.constants.FIDOError;
import com.lordara.fido.listener.FIDOClientListener;
import com.lordara.fido.message.AppID;
import com.lordara.fido.message.asm.DeregisterIn;
import com.lordara.fido.message.asm.GetInfoOut;
import com.lordara.fido.message.dereg.DeregisterAuthenticator;
import com.lordara.fido.message.dereg.DeregistrationRequest;
import com.lordara.fido.network.HttpTask;
import com.lordara.fido.utils.Logger;
import com.lordara.fido.utils.MessageUtil;

import org.json.JSONException;

public class DeregistrationOperation extends UAFOperation
{
	private static final String deregistrationLogTag = DeregistrationOperation.class.getName();
	
	/**
	 * Raw request text given to the constructor; it is parsed only when doOperation runs.
	 */
	private String message = null;
	
	/**
	 * First parsed request, set by doOperation and read again in onASMResponse after the ASM
	 * activity returns.
	 */
	private DeregistrationRequest deregistrationRequest = null;
	
	protected DeregistrationOperation(String message, String channelBinding)
	{
		this.message = message;
	}
	
	/**
	 * Checks the message in a fixed order: parse, structure, protocol version, then facet trust.
	 * It stops at the first failure with onComplete. On success it ends in requestASMGetInfo, and
	 * the answer arrives later through onASMResponse.
	 */
	@Override
	public void doOperation(FIDOClientListener fidoOperationListener)
	{
		Logger.d(deregistrationLogTag, "doOperation -> start");
		
		mFIDOOperationListener = fidoOperationListener;
		// Any progress bar is dismissed before the local checks; the HTTP branch shows it again
		// while it waits.
		mFIDOOperationListener.onDismissProgressBar();
		
		DeregistrationRequest[] deregistrationRequests = null;
		
		try
		{
			deregistrationRequests = MessageUtil.getDeregistrationRequest(message);
		}
		catch (JSONException e)
		{
		}
		catch (com.google.gson.JsonSyntaxException e)
		{
			
		}
		
		// A null or empty array gives PROTOCOL_ERROR; when several requests are present, only the
		// first is used.
		if (deregistrationRequests == null || deregistrationRequests.length < 1)
		{
			Logger.d(deregistrationLogTag, "doOperation -> deregistrationRequests is null or 0-length");
			
			mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.PROTOCOL_ERROR);
			return;
		}

		deregistrationRequest = deregistrationRequests[0];
		
		Logger.d(deregistrationLogTag, "doOperation -> check message");
		
		if (! isValidDeregMessage(deregistrationRequest))
		{
			mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.PROTOCOL_ERROR);
			return;
		}
		
		Logger.d(deregistrationLogTag, "doOperation -> check upv");
		
		// A failed version check is reported as UNSUPPORTED_VERSION rather than PROTOCOL_ERROR.
		if (! isSupportedVersion(deregistrationRequest.getHeader().getUpv()))
		{
			mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.UNSUPPORTED_VERSION);
			return;
		}
		
		String appID = deregistrationRequest.getHeader().getAppID();
		
		// With no appID, the caller's facet ID must be non-empty; onASMResponse later uses that
		// same facet ID as the appID.
		if (TextUtils.isEmpty(appID))
		{
			Logger.d(deregistrationLogTag, "doOperation -> appID is null or 0-length");
			
			String facetID = MessageUtil.getFacetID(mContext, mActivity.getCallingPackage());
			
			if (TextUtils.isEmpty(facetID))
			{
				Logger.d(deregistrationLogTag, "doOperation -> facetID is null");
				
				mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.UNTRUSTED_FACET_ID);
				return;
			}
			
			Logger.d(deregistrationLogTag, "doOperation -> Request GetInfo");
			
			requestASMGetInfo("UAF_OPERATION_RESULT");
		}
		else
		{
			Logger.d(deregistrationLogTag, "doOperation -> appID is " + appID);

			// An appID starting with "http" (which also covers "https") is fetched as a
			// trusted-facet list. Any other appID must equal the caller's facet ID exactly.
			if (appID.startsWith("http"))
			{
				mFIDOOperationListener.onShowProgressBar();
				
				HttpTask httpTask = new HttpTask();

				// The listener runs asynchronously, so doOperation returns before either callback
				// reports a result.
				httpTask.requestGet(appID, new HttpTask.HttpTaskListener()
				{
					@Override
					public void onSuccess(String response)
					{
						// An empty body is reported as UNTRUSTED_FACET_ID, while a body that
						// cannot be parsed leaves facetIDs null and is reported as UNKNOWN.
						if (TextUtils.isEmpty(response))
						{
							mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.UNTRUSTED_FACET_ID);
							return;
						}

						Logger.d(deregistrationLogTag, "doOperation -> HttpTask.onSuccess.response : " + response);
						
						AppID.TrustedFacets[] facetIDs = null;

						try
						{
							facetIDs = MessageUtil.getTrustedFacets(response);
						}
						catch (com.google.gson.JsonSyntaxException e)
						{
							Logger.d(deregistrationLogTag, "doOperation -> HttpTask.onSuccess : response message is syntax error");
						}

						if (facetIDs == null)
						{
							Logger.d(deregistrationLogTag, "doOperation -> HttpTask.onSuccess : facetIDs is null");
							
							mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.UNKNOWN);
							return;
						}
						else
						{
							if (! isTrustedFacetID(facetIDs))
							{
								Logger.d(deregistrationLogTag, "doOperation -> HttpTask.onSuccess : facetID is not trusted");
								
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
						Logger.d(deregistrationLogTag, "doOperation -> HttpTask.onFail.statusCode : " + statusCode);

						if (! TextUtils.isEmpty(errorMessage))
						{
							Logger.d(deregistrationLogTag, "doOperation -> HttpTask.onFail.errorMessage : " + errorMessage);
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
				
				// Fails when the facet ID is empty or differs from the appID, for example appID
				// "a" against facet "b".
				if (TextUtils.isEmpty(facetID) || ! appID.equals(facetID))
				{
					Logger.d(deregistrationLogTag, "doOperation -> appID does not match facetID");
					
					mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.UNTRUSTED_FACET_ID);
					return;
				}
				
				Logger.d(deregistrationLogTag, "doOperation -> Request GetInfo");
				
				requestASMGetInfo("UAF_OPERATION_RESULT");
			}
		}
	}

	/**
	 * Dispatches on the request code. A deregister reply completes with NO_ERROR without reading
	 * the response. A get-info reply selects an authenticator and launches ASMActivity with a
	 * deregister message. Any other code does nothing.
	 */
	@Override
	public void onASMResponse(int requestCode, String response)
	{
		Logger.d(deregistrationLogTag, "onASMResponse -> start");
		
		if (requestCode == REQUEST_CODE_DEREGISTER_IN)
		{
			Logger.d(deregistrationLogTag, "onASMResponse -> DEREGISTER_IN");

			mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.NO_ERROR);
		}
		else if (requestCode == REQUEST_CODE_INSAFE_AUTHENTICATOR_GET_INFO)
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
				Logger.d(deregistrationLogTag, "onASMResponse -> GET_INFO -> authenticators is null");
				mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.NO_SUITABLE_AUTHENTICATOR);
				return ;
			}
			
			DeregisterAuthenticator[] deregisterAuthenticators = deregistrationRequest.getAuthenticators();
			
			String aaid = null;
			String deregAaid = null;
			String deregKeyID = null;

			GetInfoOut.Authenticator selectedAuthenticator = null;
			
			// For each ASM authenticator with a non-empty AAID, this finds the first request entry
			// with the same AAID. The break leaves only the inner loop, so a later matching
			// authenticator overwrites an earlier one. For example, if A and B both match, B and
			// B's keyID are used.
			for (GetInfoOut.Authenticator authenticator : authenticators)
			{
				aaid = authenticator.getAaid();
				
				if (TextUtils.isEmpty(aaid)) { continue ; }

				for (DeregisterAuthenticator da : deregisterAuthenticators)
				{
					deregAaid = da.getAaid();
					
					if (TextUtils.isEmpty(deregAaid)) { continue ; }
					
					if (aaid.equals(deregAaid))
					{
						deregKeyID = da.getKeyID();
						selectedAuthenticator = authenticator;
						break;
					}
				}
			}

			// deregKeyID and selectedAuthenticator are set together, so a non-empty deregKeyID
			// means selectedAuthenticator is non-null below. A match whose keyID is empty counts
			// as no match.
			if (TextUtils.isEmpty(deregKeyID))
			{
				Logger.d(deregistrationLogTag, "onASMResponse -> GET_INFO -> deregKeyID is null");
				mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.NO_SUITABLE_AUTHENTICATOR);
				return;
			}
			
			String appID = deregistrationRequest.getHeader().getAppID();
			
			// Same fallback as doOperation: an empty appID is replaced by the caller's facet ID.
			if (TextUtils.isEmpty(appID))
			{
				appID = MessageUtil.getFacetID(mContext, mActivity.getCallingPackage());
				
				if (TextUtils.isEmpty(appID))
				{
					Logger.d(deregistrationLogTag, "onASMResponse -> GET_INFO -> facetID is null");
					mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.UNTRUSTED_FACET_ID);
					return ;
				}
				
			}
			
			Short authenticatorIndex = selectedAuthenticator.getAuthenticatorIndex();
			
			DeregisterIn deregisterIn = new DeregisterIn();
			deregisterIn.setAppID(appID);
			deregisterIn.setKeyID(deregKeyID);

			// An empty ASM message is reported as UNKNOWN.
			String asmMessage = MessageUtil.getDeregisterIn(authenticatorIndex, deregisterIn);
			
			if (TextUtils.isEmpty(asmMessage))
			{
				Logger.d(deregistrationLogTag, "onASMResponse -> GET_INFO : asmMessage is null");
				
				mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.UNKNOWN);
				return ;
			}
			else
			{
				try
				{
					Logger.d(deregistrationLogTag, "onASMResponse -> GET_REGS : asmMessage is " + asmMessage);
	
					Intent intent = new Intent(mActivity, ASMActivity.class);
					intent.putExtra("message", asmMessage);
					
					// Tagged with REQUEST_CODE_DEREGISTER_IN, the code handled by the first branch
					// of this method.
					mActivity.startActivityForResult(intent, REQUEST_CODE_DEREGISTER_IN);
				}
				catch (ActivityNotFoundException e)
				{
					Logger.d(deregistrationLogTag, "onASMResponse -> GET_INFO -> Dereg : ActivityNotFound");
					mFIDOOperationListener.onComplete("UAF_OPERATION_RESULT", null, null, FIDOError.ErrorCode.UNKNOWN);
				}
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
}

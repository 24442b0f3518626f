/*
 * Finishes a request that needs a security token. When the security task posts message 100, it
 * reads and URL-encodes the token, stops the task's engine and sends the form body through a new
 * RequestTask with the token included. It compares the task captured at construction with the
 * requester's current one, so that one replaced by cancel or a newer request is ignored.
 */
package com.cyritro.smart.wwms.common.network;

import android.os.Handler;
import android.os.Message;

import com.cyritro.smart.common.net.RequestTask;
import com.cyritro.smart.common.http.RequestUtil;

import dorlato.codeguard.agent.CodeGuardTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

class TokenHandler extends Handler {

	final TransactionRequester requester;
	private final String url;
	private final String tranCode;
	private final ForwardingCallback callback;
	private final JSONObject requestData;
	private final String userId;
	private final String isPhone;
	private final String resultCode;
	/**
	 * Captured at construction; cancel sets the requester's field to null, and a newer request
	 * replaces it, so a later message no longer matches.
	 */
	private final CodeGuardTask securityTask;

	TokenHandler(TransactionRequester requester, String url, String tranCode,
			ForwardingCallback callback, JSONObject requestData,
			String userId, String isPhone, String resultCode) {
		super();

		this.requester = requester;
		this.url = url;
		this.tranCode = tranCode;
		this.callback = callback;
		this.requestData = requestData;
		this.userId = userId;
		this.isPhone = isPhone;
		this.resultCode = resultCode;
		this.securityTask = requester.securityTask;
	}

	@Override
	public void handleMessage(Message msg) {

		// A message left from a request that was cancelled or replaced since is dropped.
		if (msg.what == 100 && securityTask == requester.securityTask) {

			String token = requester.securityTask.getResultMessage();

			// A null token stays null, so buildRequestBody leaves out the cmd and token pairs.
			if (token != null) {
				try {
					token = URLEncoder.encode(token, "UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
			}

			requester.securityTask.stopEngine();

			RequestTask request = new RequestTask(requester.context, url,
					tranCode, callback);

			request.setConnectTimeout(requester.connectTimeout);
			request.setReadTimeout(requester.readTimeout);
			request.setUserAgent(TransactionRequester.buildUserAgent(requester.context));
			request.execute(
					requester.buildRequestBody(tranCode, userId,
							RequestUtil.toJsonString(requestData), isPhone,
							resultCode, token));

			// Stored so that cancel, or the next request, can stop this task.
			requester.asyncTask = request;
		}
	}
}

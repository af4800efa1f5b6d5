package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK's IWXAPI (the members the app calls). Billing stand-in:
 * no WeChat client exists here, nothing is sent and nothing is paid.
 */
public interface IWXAPI {

	/** Registers the app with WeChat; the stand-in has no WeChat and answers false. */
	boolean registerApp(String appId);

	/** Sends a request to WeChat; the stand-in sends nothing, tells the user and answers false. */
	boolean sendReq(PayReq req);
}

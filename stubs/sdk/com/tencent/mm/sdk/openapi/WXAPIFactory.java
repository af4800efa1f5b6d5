package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory: creates an IWXAPI that reaches no WeChat client.
 * Billing stand-in: registerApp and sendReq answer false, a payment request is not sent (stays unpaid).
 */
public class WXAPIFactory {

	public static IWXAPI createWXAPI(final Context context, String appId) {
		// context may not be ready yet (created in a field initialiser): only used when sending
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				return false;
			}

			@Override
			public boolean sendReq(PayReq req) {
				Log.v("WXAPI", "stand-in: payment request not sent, prepayId=" + (req == null ? null : req.prepayId));
				Toast.makeText(context, "微信支付不可用，未支付", Toast.LENGTH_SHORT).show();
				return false;
			}
		};
	}
}

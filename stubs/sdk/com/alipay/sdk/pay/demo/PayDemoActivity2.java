package com.alipay.sdk.pay.demo;

/**
 * Stand-in for the Alipay SDK's recharge payment screen (PayDemoActivity2, extras "Recharge" (boolean)
 * and "params" (the recharge query, e.g. leagureId=..&rechargeMoney=..)).
 * Billing stand-in: shows the recharge that was asked for and pays nothing; closes unpaid (RESULT_CANCELED).
 */
public class PayDemoActivity2 extends PayDemoActivity {

	@Override
	protected String describe() {
		return "支付宝充值\n充值：" + getIntent().getBooleanExtra("Recharge", false)
				+ "\n参数：" + getIntent().getStringExtra("params");
	}
}

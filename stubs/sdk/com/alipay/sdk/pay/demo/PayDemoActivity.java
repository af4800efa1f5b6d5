package com.alipay.sdk.pay.demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the Alipay SDK's order payment screen (PayDemoActivity, extras "orderId", "couponId").
 * Billing stand-in: shows the order that was asked to be paid and pays nothing; the button
 * (or back) closes it with RESULT_CANCELED, the order stays unpaid.
 */
public class PayDemoActivity extends Activity {
	protected TextView tv_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setResult(RESULT_CANCELED);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);

		tv_info = new TextView(this);
		tv_info.setTextSize(16);
		tv_info.setText(describe() + "\n\n支付宝支付不可用，未支付");
		layout.addView(tv_info);

		Button back = new Button(this);
		back.setText("返回（未支付）");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(back);
		setContentView(layout);
	}

	/** What is asked to be paid. */
	protected String describe() {
		return "支付宝支付\n订单号：" + getIntent().getStringExtra("orderId")
				+ "\n优惠券：" + getIntent().getStringExtra("couponId");
	}
}

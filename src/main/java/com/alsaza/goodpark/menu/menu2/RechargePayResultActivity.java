/*
 * Shows the paid amount and order id passed in by RechargePayActivity after a successful payment.
 * Leaving by the back button or the back key runs the same steps: a success toast, finishing this
 * screen, then restyling and disabling the static pay button held by PayActivity so that order
 * cannot be paid again from there.
 */
package com.alsaza.goodpark.menu.menu2;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.seldedor.epark.R;

public class RechargePayResultActivity extends Activity {

	
	private TextView tv_rechargePayResult_orderId;
	private TextView tv_rechargePayResult_money;
	private Button bt_rechargePayResult_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recharge_pay_result);
		
		tv_rechargePayResult_money = (TextView) findViewById(R.id.tv_rechargePayResult_money);
		// realFee arrives as text and is shown with the 元 suffix appended.
		tv_rechargePayResult_money.setText(getIntent().getExtras().getString("realFee")+"元");
		tv_rechargePayResult_orderId = (TextView) findViewById(R.id.tv_rechargePayResult_orderId);
		tv_rechargePayResult_orderId.setText(getIntent().getExtras().getString("orderId"));
		bt_rechargePayResult_back = (Button) findViewById(R.id.bt_rechargePayResult_back);
		bt_rechargePayResult_back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				Toast.makeText(RechargePayResultActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				finish();
				// bt_menu2_pay is a static field reached directly; finish() only schedules
				// closing, so these lines still run, and the button they change belongs to
				// PayActivity.
				PayActivity.bt_menu2_pay.setBackgroundResource(
						R.drawable.login_no_buton);
				PayActivity.bt_menu2_pay.setEnabled(false);
			}
		});

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.recharge_pay_result, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	//重写返回键监听器。
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// Mirrors the back button so leaving by either route leaves the pay button
				// disabled.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Toast.makeText(RechargePayResultActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					finish();
					PayActivity.bt_menu2_pay.setBackgroundResource(
							R.drawable.login_no_buton);
					PayActivity.bt_menu2_pay.setEnabled(false);
					return true;
				}
				return super.onKeyDown(keyCode, event);
			}
}

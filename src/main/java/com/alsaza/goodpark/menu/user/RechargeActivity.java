/*
 * Shows the member's current balance and opens the recharge screen with it. The balance is
 * requested through DataGeter on every resume, so it refreshes after returning from recharging. A
 * valid reply is displayed and copied into count, which the recharge button passes on as the
 * "count" extra.
 */
package com.alsaza.goodpark.menu.user;

import com.alsaza.goodpark.MyApplication;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.seldedor.epark.R;
import com.alsaza.goodpark.utils.DataGeter;
import com.alsaza.goodpark.utils.DataGeter.DataBackListennerWithError;
import com.alsaza.goodpark.utils.MyProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额的activity
 * 
 * 
 */

public class RechargeActivity extends Activity {
	private ImageButton ibt_back;
	private TextView tv_hyye;
	private Button bt_recharge;
	private SharedPreferences sp;
	/**
	 * Stays "-1" until a reply with a usable currSum arrives, and it is passed on as is if loading
	 * fails.
	 */
	private String count = "-1";
	/**
	 * Shown once in onCreate; every callback of datalisener removes it.
	 */
	private MyProgressDialog pd = new MyProgressDialog(this, "请稍候");

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yexq); 
		pd.showDialog();
		ibt_back = (ImageButton) findViewById(R.id.ib_base_content_menu);
		tv_hyye = (TextView) findViewById(R.id.tv_hyye);
		bt_recharge = (Button) findViewById(R.id.bt_recharge);
		sp = getSharedPreferences("loginInfo", MODE_PRIVATE);

		ibt_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		bt_recharge.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(RechargeActivity.this, RechargeNowAcitivity.class);
				in.putExtra("count", count);
				startActivity(in);

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Sent on each resume, although the progress dialog is shown only during onCreate.
		new DataGeter().sendRequest(MyApplication.SERVER + "/api/leaguer/queryLeagureAllInfo.do",
				"leagureId="+sp.getString("tel", ""), datalisener);

	}

	DataBackListennerWithError datalisener = new DataBackListennerWithError() {

		@Override
		public void OnDatBack(String backdata) {
			pd.removeDialog();
			try {
				JSONObject jobject = new JSONObject(backdata);
				// The string "null" for currSum counts as bad data, and count keeps its previous
				// value.
				if ("null".equals(jobject.getString("currSum"))) {
					tv_hyye.setText("数据异常，请重试");
				} else {
					tv_hyye.setText(jobject.getString("currSum") + "元");
					count = jobject.getString("currSum");
				}

			} catch (JSONException e) {
				e.printStackTrace();
				tv_hyye.setText("数据异常，请重试");
			}
		}

		@Override
		public void OnStatusError(String code) {
			pd.removeDialog();
			// Handling of non-success status codes is left to MyApplication.
			MyApplication.OnStatusError(code, RechargeActivity.this);
		}

		@Override
		public void OnException(Exception e) {
			pd.removeDialog();
			MyApplication.OnRequestException(e, RechargeActivity.this);
		}
	};
}

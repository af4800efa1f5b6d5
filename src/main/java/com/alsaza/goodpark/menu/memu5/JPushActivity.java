/*
 * Shows a pushed message's time, title and body, taken from the launching intent's string extras,
 * with the title at text size 25 and a back button that closes the screen. When the "isLook" extra
 * is anything other than "0101", it sends one request to the server's updateLeagureMessState
 * endpoint. That request carries the "recordId" extra and passes the local handler with code 777.
 */
package com.alsaza.goodpark.menu.memu5;

import com.alsaza.goodpark.MyApplication;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.seldedor.epark.R;
import com.alsaza.goodpark.utils.SendRequestWithHttpClientUtil;

public class JPushActivity extends Activity {

	private Button bt_back;
	private TextView  menu5_time;
	private TextView  menu5_title;
	private TextView  menu5_context;
	/**
	 * Receives the reply to the request below, tagged 777; it only reads the message code and
	 * takes no further action.
	 */
	Handler handler  = new Handler(){
		public void handleMessage(Message msg) {
			int what = msg.what;
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_jpush);
		
		getIntent().getStringExtra("url");
		String time = getIntent().getStringExtra("time");
		String title = getIntent().getStringExtra("title");
		String context = getIntent().getStringExtra("context");
		String recordId = getIntent().getStringExtra("recordId");
		String isLook = getIntent().getStringExtra("isLook");
		menu5_time = (TextView) findViewById(R.id.tv_menu5_time);
		menu5_title = (TextView) findViewById(R.id.tv_menu5_title);
		menu5_context = (TextView) findViewById(R.id.tv_menu5_context);
		menu5_title.setTextSize(25);
		menu5_time.setText(time);
		menu5_title.setText(title);
		menu5_context.setText(context);
		bt_back = (Button) findViewById(R.id.bt_menu5_JPush_back);
		bt_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JPushActivity.this.finish();
			}
		});
		if (!isLook.equalsIgnoreCase("0101")) {
			// The record id is appended to the URL query string as it is, with no encoding.
			String Str = "recordId="+recordId;
			SendRequestWithHttpClientUtil.sendRequestWithHttpClient(MyApplication.SERVER + "/api/leaguer/updateLeagureMessState.do?"+Str, handler, 777);
		}
	}


}

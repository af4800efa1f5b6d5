/*
 * Shows one help topic picked by the "action" intent extra: initView sets a matching title, reads
 * the whole asset text file, decodes it as GB2312 and shows it in the message view.
 */
package com.alsaza.goodpark.menu.menu6;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.seldedor.epark.R;

import java.io.IOException;
import java.io.InputStream;

public class ProblemDetailsActivity extends Activity {
	private Button bt_back;
	private TextView tv_title, tv_message;
	/**
	 * Holds the "action" extra; initView compares it against seven fixed keys.
	 */
	private String Flag = "";
	private InputStream inputStream = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView, because window features can only be requested before
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_problemsdetails);
		bt_back = (Button) findViewById(R.id.bt_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_message = (TextView) findViewById(R.id.tv_message);
		// Read before initView, which relies on it.
		Flag = getIntent().getStringExtra("action");
		initView();
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back only closes this screen.
				finish();
			}
		});
	}

	private void initView() {
		try {
			if (Flag.equals("duty")) {
				this.tv_title.setText("免责声明");
				inputStream = this.getAssets().open("duty_pb.txt");
			}
			if (Flag.equals("user")) {
				this.tv_title.setText("账户问题");
				inputStream = this.getAssets().open("user_pb.txt");
			}
			if (Flag.equals("order")) {
				this.tv_title.setText("订单问题");
				inputStream = this.getAssets().open("order_pb.txt");
			}
			if (Flag.equals("pay")) {
				this.tv_title.setText("支付问题");
				inputStream = this.getAssets().open("pay_pb.txt");
			}
			if (Flag.equals("fdcar")) {
				this.tv_title.setText("车辆定位");
				inputStream = this.getAssets().open("car_pb.txt");
			}
			if (Flag.equals("search")) {
				this.tv_title.setText("寻找车位");
				inputStream = this.getAssets().open("search_pb.txt");
			}
			if (Flag.equals("other")) {
				this.tv_title.setText("其他问题");
				inputStream = this.getAssets().open("other_pb.txt");
			}
			// The buffer size comes from available(), and one read fills it.
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer); // 将数据读取缓冲区
			inputStream.close();
			// Asset bytes are decoded as GB2312, not the platform default charset.
			String text = new String(buffer, "GB2312");
			this.tv_message.setText(text);

		} catch (IOException e) {
			// On an IO failure the error is only logged, so the title may be set while the message
			// stays empty.
			e.printStackTrace();
		}

	}
}

/*
 * Help topic picker. Seven buttons share this activity as their click listener, and each click
 * opens ProblemDetailsActivity with an action extra naming the chosen topic. The title-bar button
 * closes the screen.
 */
package com.alsaza.goodpark.menu.menu6;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.seldedor.epark.R;

public class HelpActivity_use extends Activity implements OnClickListener {

	private ImageButton button_menu;  // 返回按钮
	private Button layout_user;//注册登录
	private Button layout_duty; //责任
	private Button layout_order;  //预定
	private Button layout_pay;      //支付
	private Button layout_search;  //搜索
	private Button layout_fdcar;   //查找
	private Button layout_other;    //其它


	/**
	 * Holds the action string of the last topic clicked. It starts empty and, being a field, keeps
	 * its value between clicks.
	 */
	private String Flag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		initData();
	}

	private void initData() {
		TextView tv_title =(TextView) findViewById(R.id.tv_base_content_title);
		tv_title.setText("需要什么帮助？");
		
	}

	private void initView() {
		 // Requested before setContentView, since the window feature must be set before content is
		 // added.
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.activity_help_use);
		 button_menu = (ImageButton) findViewById(R.id.ib_base_content_menu);

		layout_duty = (Button) findViewById(R.id.lin_duty);
		layout_user = (Button) findViewById(R.id.lin_user);
		layout_order = (Button) findViewById(R.id.lin_order);
		layout_pay = (Button) findViewById(R.id.lin_pay);
		layout_search = (Button) findViewById(R.id.lin_search);
		layout_fdcar = (Button) findViewById(R.id.lin_findcar);
		layout_other = (Button) findViewById(R.id.lin_other);


		layout_duty.setOnClickListener(this);
		layout_user.setOnClickListener(this);
		layout_order.setOnClickListener(this);
		layout_pay.setOnClickListener(this);
		layout_search.setOnClickListener(this);
		layout_fdcar.setOnClickListener(this);
		layout_other.setOnClickListener(this);
		
		button_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpActivity_use.this.finish();
			}
		});


	}

	@Override
	public void onClick(View v) {

		// The clicked view is matched by identity against the seven buttons. For example, tapping
		// lin_pay sets Flag to pay and sends action=pay.
		Intent intent = new Intent(HelpActivity_use.this, ProblemDetailsActivity.class);
		if (v == layout_other) {
			Flag = "other" ;
			intent.putExtra("action", Flag);
		}
		if (v == layout_duty) {
			Flag = "duty" ;
			intent.putExtra("action", Flag);
		}
		if (v == layout_user) {
			Flag = "user" ;
			intent.putExtra("action", Flag);
		}
		if (v == layout_order) {
			Flag = "order" ;
			intent.putExtra("action", Flag);
		}
		if (v == layout_pay) {
			Flag = "pay" ;
			intent.putExtra("action", Flag);
		}
		if (v == layout_fdcar) {
			Flag ="fdcar" ;
			intent.putExtra("action", Flag);
		}
		if (v == layout_search) {
			Flag = "search" ;
			intent.putExtra("action", Flag);
		}
		// Flag is empty just until the first topic is matched, so this guard stops an intent
		// without an action extra from being started then.
		if (!Flag.equals("")){
		startActivity(intent);
		}
	}
}

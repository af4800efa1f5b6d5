/*
 * Help menu screen with a custom title bar whose title text it sets. Its two rows open
 * FeedAndSuggestionActivity and HelpActivity_use. The title-bar button and the hardware back key
 * both close it.
 */
package com.alsaza.goodpark.menu.menu6;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldedor.epark.R;
import com.alsaza.goodpark.utils.LogUtil;

public class HelpActivity_main extends Activity {

	private ImageButton button_menu;
	private RelativeLayout help_problem;
	private RelativeLayout help_use;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.logWithMethod(new Exception(), "instanceID=" + this.toString());
		
		super.onCreate(savedInstanceState);

		// The window feature must be requested before setContentView, and the view lookups in
		// initData need the inflated layout, so initView has to run first.
		initView();
		initData();
	}

	private void initView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help_main);		
				
	}

	private void initData() {
		
		help_problem = (RelativeLayout) findViewById(R.id.help_problem);		
		help_use = (RelativeLayout) findViewById(R.id.help_use);
		
		TextView tv_title =(TextView) findViewById(R.id.tv_base_content_title);
		tv_title.setText("帮助");
		
		button_menu = (ImageButton) findViewById(R.id.ib_base_content_menu);
		
		button_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LogUtil.logWithMethod(new Exception(), "button_menu click");
				HelpActivity_main.this.finish();
			}
		});
		
		// 问题反馈
		help_problem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				// Started without extras, so FeedAndSuggestionActivity skips its order-number
				// prefill.
				i.setClass(HelpActivity_main.this, FeedAndSuggestionActivity.class);
				startActivity(i);				
			}
		});
		
		// 怎么使用
		help_use.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(HelpActivity_main.this, HelpActivity_use.class);
				startActivity(i);
			}
		});		
	}
	
	/*
	 *  按下实体按键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here: it finishes the screen and returns true. Every other key
		// goes to the default Activity handling, whose result is returned.
		boolean isKeyDown = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isKeyDown = true;
			LogUtil.logWithMethod(new Exception());
			this.finish();
		} else {
			isKeyDown = super.onKeyDown(keyCode, event);
		}

		return isKeyDown;
	}
}

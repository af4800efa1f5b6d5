/*
 * Shows the about-us screen without a title bar. It looks up the feedback row, the suggestion row
 * and a back button, and gives each one a click listener. The back button closes the screen with
 * finish().
 */
package com.alsaza.goodpark.menu.menu6;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.seldedor.epark.R;

public class AboutUsActivity extends Activity {
	private RelativeLayout layout_menu6_feedback;             // 反馈意见布局
	private RelativeLayout layout_menu6_suggestion;           // 投诉建议布局
	private Button bt_about_us_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initView must run first. It requests the no-title feature, which has to happen before
		// setContentView, and it inflates the layout that the findViewById calls in initData
		// depend on.
		initView();
		initData();
	}
	
	private void initData() {
		layout_menu6_feedback = (RelativeLayout) findViewById(R.id.layout_menu6_feedback);
		layout_menu6_suggestion = (RelativeLayout) findViewById(R.id.layout_menu6_suggestion);
		//反馈
		layout_menu6_feedback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		//建议
		layout_menu6_suggestion.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		//返回
		bt_about_us_back = (Button) findViewById(R.id.bt_about_us_back);
		bt_about_us_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		 setContentView(R.layout.activity_about_us);
	}

	
}

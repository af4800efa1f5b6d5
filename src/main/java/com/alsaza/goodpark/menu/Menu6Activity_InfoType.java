/*
 * Message-category picker shown in the main tab area. Three rows each open Menu6Activity with a
 * different "MSG_TYPE" extra: MSG_SYS, MSG_PAY or MSG_USER. The header button opens or closes the
 * sliding menu depending on the current screen, and the back key swaps the tab content to
 * Menu1Activity.
 */
package com.alsaza.goodpark.menu;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldedor.epark.R;
import com.alsaza.goodpark.MainActivity;
import com.alsaza.goodpark.view.SlidingMenuView;

/**
 * The activity is its own click listener, so one onClick serves all three category rows and tells
 * them apart by view reference.
 */
public class Menu6Activity_InfoType extends ActivityGroup implements View.OnClickListener {
	private LinearLayout lin_sysmsg;
	private LinearLayout lin_paymsg;
	private LinearLayout lin_usermsg;
	private ImageButton bt_menu;
	private TextView tv_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu6infotype);
		initView();
	}

	/**
	 * Must run after setContentView, since every lookup here depends on that layout.
	 */
	private void initView() {
		bt_menu = (ImageButton) findViewById(R.id.ib_base_content_menu);
		tv_title = (TextView) findViewById(R.id.tv_base_content_title);
		tv_title.setText(R.string.menu6);
		lin_sysmsg = (LinearLayout) findViewById(R.id.list_sys);
		lin_paymsg = (LinearLayout) findViewById(R.id.list_admin);
		lin_usermsg = (LinearLayout) findViewById(R.id.list_warning);
		lin_sysmsg.setOnClickListener(this);
		lin_paymsg.setOnClickListener(this);
		lin_usermsg.setOnClickListener(this);
		bt_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Screen 1 opens the sliding menu; any other screen closes it.
				int currentScreen = MainActivity.slidingMenuView.getCurrentScreen();
				if (currentScreen == 1) {
					MainActivity.showMenu(Menu6Activity_InfoType.this);
				} else {
					MainActivity.hideMenu();
				}
			}
		});
	}

	/**
	 * Replaces MainActivity.tabcontent with Menu1Activity's decor view, started through the local
	 * activity manager, and sets the shared menu state and flag.
	 */
	private void toMain() {
		Intent i = new Intent(Menu6Activity_InfoType.this, Menu1Activity.class);
		SlidingMenuView.state = 1;
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		@SuppressWarnings("deprecation")
		View view = getLocalActivityManager().startActivity(Menu1Activity.class.getName(), i).getDecorView();
		MainActivity.tabcontent.requestChildFocus(view, MainActivity.tabcontent);
		MainActivity.tabcontent.removeAllViews();
		MainActivity.tabcontent.addView(view);
		MainActivity.flag = R.id.layout_menu1;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toMain();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by reference; a view other than the three rows does nothing.
		if (v == lin_sysmsg) {
			Intent it = new Intent(Menu6Activity_InfoType.this, Menu6Activity.class);
			it.putExtra("MSG_TYPE", "MSG_SYS");
			// Launched with startActivity, not through getLocalActivityManager as toMain does.
			startActivity(it);
		} else if (v == lin_paymsg) {
			Intent it = new Intent(Menu6Activity_InfoType.this, Menu6Activity.class);
			it.putExtra("MSG_TYPE", "MSG_PAY");
			startActivity(it);
		} else if (v == lin_usermsg) {
			Intent it = new Intent(Menu6Activity_InfoType.this, Menu6Activity.class);
			it.putExtra("MSG_TYPE", "MSG_USER");
			startActivity(it);
		}
	}

}

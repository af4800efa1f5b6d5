/*
 * Start screen and host of the sliding menu. When no phone number is saved under "tel" it shows a
 * login form. Once a number is stored it inflates the menu layout and runs each menu page as a
 * child activity, placing that page's window decor view in the content area. The static fields
 * slidingMenuView, tabcontent and flag are read by the child pages to open and close the menu, so
 * showMain must run before showMenu or hideMenu is called.
 */
package com.alsaza.goodpark;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldedor.epark.R;
import com.alsaza.goodpark.menu.Menu1Activity;
import com.alsaza.goodpark.menu.Menu2Activity;
import com.alsaza.goodpark.menu.Menu3Activity;
import com.alsaza.goodpark.menu.Menu4Activity;
import com.alsaza.goodpark.menu.Menu5Activity;
import com.alsaza.goodpark.menu.Menu6Activity_InfoType;
import com.alsaza.goodpark.menu.Menu7Activity;
import com.alsaza.goodpark.menu.UserActivity;
import com.alsaza.goodpark.utils.SpTools;
import com.alsaza.goodpark.view.SlidingMenuView;

import java.io.File;
import java.io.IOException;

/**
 * 启动页：未登录时输入手机号登录；登录后为侧滑菜单 + 内容区，菜单项的页面显示在内容区(tabcontent)中
 */
public class MainActivity extends ActivityGroup implements View.OnClickListener {
	public static SlidingMenuView slidingMenuView;
	public static ViewGroup tabcontent;
	/** 当前选中的菜单项 id */
	public static int flag;
	private static ImageView iv_userimage;

	/** 个人信息页更换头像后通知菜单更新头像(msg.obj 为 Bitmap) */
	public static Handler handler_changeicon = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (iv_userimage != null && msg.obj != null) {
				iv_userimage.setImageBitmap((Bitmap) msg.obj);
			}
		}
	};

	/**
	 * MENU_IDS and PAGES are parallel arrays: the item at index i opens PAGES[i], so both must
	 * keep the same length and order.
	 */
	private static final int[] MENU_IDS = { R.id.layout_menu1, R.id.layout_menu2, R.id.layout_menu3, R.id.layout_menu4,
			R.id.layout_menu5, R.id.layout_menu6, R.id.layout_menu7, R.id.user };
	private static final Class<?>[] PAGES = { Menu1Activity.class, Menu2Activity.class, Menu3Activity.class,
			Menu4Activity.class, Menu5Activity.class, Menu6Activity_InfoType.class, Menu7Activity.class,
			UserActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// An empty stored "tel" means the user has not logged in yet.
		if ("".equals(SpTools.getString(this, "tel", ""))) {
			showLogin();
		} else {
			showMain();
		}
	}

	/** 登录：手机号为 1 开头的 11 位数字，服务端未见过的号码即为新会员 */
	private void showLogin() {
		setContentView(R.layout.activity_login);
		final EditText et_login_tel = (EditText) findViewById(R.id.et_login_tel);
		findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tel = et_login_tel.getText().toString().trim();
				// Only exactly 11 digits starting with 1 pass: "13812345678" passes, while
				// "23812345678" and a 10-digit number are rejected with a toast.
				if (!tel.matches("1\\d{10}")) {
					Toast.makeText(MainActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
					return;
				}
				SpTools.setString(MainActivity.this, "tel", tel);
				showMain();
			}
		});
	}

	private void showMain() {
		setContentView(R.layout.activity_main);
		slidingMenuView = (SlidingMenuView) findViewById(R.id.sliding_menu_view);
		tabcontent = (ViewGroup) findViewById(R.id.sliding_body);
		String tel = SpTools.getString(this, "tel", "");
		((TextView) findViewById(R.id.username)).setText(tel);
		iv_userimage = (ImageView) findViewById(R.id.userimage);
		try {
			// getImgFile throws IOException when the image directory cannot be created. The
			// exception is caught, so the menu still appears with the layout's default picture.
			File head = MyApplication.getImgFile(tel + ".png");// 个人信息页保存的头像
			if (head.exists()) {
				iv_userimage.setImageBitmap(BitmapFactory.decodeFile(head.getAbsolutePath()));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (int id : MENU_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.layout_menu_exit).setOnClickListener(this);
		// The first menu page is always opened on entry.
		open(R.id.layout_menu1);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_menu_exit) {
			finish();
			return;
		}
		// Tapping the item that is already open only closes the menu, so that page is not
		// restarted.
		if (v.getId() != flag) {
			open(v.getId());
		}
		hideMenu();
	}

	/** 在内容区打开菜单项对应的页面 */
	private void open(int id) {
		// Every entry is scanned. An id that is not in MENU_IDS opens nothing and leaves flag
		// unchanged.
		for (int i = 0; i < MENU_IDS.length; i++) {
			if (MENU_IDS[i] != id) {
				continue;
			}
			Intent intent = new Intent(this, PAGES[i]);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The 1-based position is stored for the menu view: layout_menu3 gives 3.
			SlidingMenuView.state = i + 1;
			// The class name serves as the child id, so the local activity manager handles one
			// child per page. The child's decor view then replaces whatever the content area held.
			View view = getLocalActivityManager().startActivity(PAGES[i].getName(), intent).getDecorView();
			tabcontent.requestChildFocus(view, tabcontent);
			tabcontent.removeAllViews();
			tabcontent.addView(view);
			flag = id;
		}
	}

	/** 滑出菜单，选中项为当前页 */
	public static void showMenu(Activity activity) {
		// Marks only the current page's item as selected. Ids not found inside the menu view are
		// skipped.
		for (int id : MENU_IDS) {
			View item = slidingMenuView.findViewById(id);
			if (item != null) {
				item.setSelected(id == flag);
			}
		}
		slidingMenuView.scrollLeft();
	}

	/** 收回菜单，回到内容区 */
	public static void hideMenu() {
		slidingMenuView.scrollRight();
	}
}

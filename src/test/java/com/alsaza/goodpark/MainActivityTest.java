/*
 * Drives MainActivity under Robolectric through its login form and its sliding menu, checking that
 * each menu entry loads the matching page into the body and that back returns to the home page.
 * The arrays MENU, PAGES and TITLES are read by the same index: entry i is the view to click, the
 * activity class expected in the body and the title string expected on it. Assertions read
 * MainActivity's static fields tabcontent, flag and slidingMenuView, so they reflect whichever
 * MainActivity the test built last. The harness stores the seeded phone number before each test,
 * so tests that need the login form remove it first.
 */
package com.alsaza.goodpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alsaza.goodpark.menu.Menu1Activity;
import com.alsaza.goodpark.menu.Menu2Activity;
import com.alsaza.goodpark.menu.Menu3Activity;
import com.alsaza.goodpark.menu.Menu4Activity;
import com.alsaza.goodpark.menu.Menu5Activity;
import com.alsaza.goodpark.menu.Menu6Activity_InfoType;
import com.alsaza.goodpark.menu.Menu7Activity;
import com.alsaza.goodpark.menu.UserActivity;
import com.seldedor.epark.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The start (MainActivity): login by phone number, the menu pages in the body, the menu button, back to home. */
public class MainActivityTest extends AppTest {
	/**
	 * MENU, PAGES and TITLES must keep the same length and order, since the loops index all three
	 * with one counter; a new menu entry needs an element at the same position in each.
	 */
	private static final int[] MENU = { R.id.layout_menu1, R.id.layout_menu2, R.id.layout_menu3, R.id.layout_menu4,
			R.id.layout_menu5, R.id.layout_menu6, R.id.layout_menu7, R.id.user };
	private static final Class<?>[] PAGES = { Menu1Activity.class, Menu2Activity.class, Menu3Activity.class,
			Menu4Activity.class, Menu5Activity.class, Menu6Activity_InfoType.class, Menu7Activity.class,
			UserActivity.class };
	private static final int[] TITLES = { R.string.menu1, R.string.menu2, R.string.menu3, R.string.menu4,
			R.string.menu5, R.string.menu6, R.string.menu7, R.string.user };

	/**
	 * Reads the title of the page now hosted in the body: the first child of tabcontent is the
	 * page's window view, and the title view is looked up inside it, so a page without that view
	 * makes this throw.
	 */
	private static String title() {
		View page = MainActivity.tabcontent.getChildAt(0);// 页面的 DecorView
		return ((TextView) page.findViewById(R.id.tv_base_content_title)).getText().toString();
	}

	@Test
	public void logsInAndOpensEveryPage() {
		// With no stored number MainActivity shows the login form, which the null sliding menu
		// view below confirms.
		context().getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit().remove("tel").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(main.findViewById(R.id.sliding_menu_view));
		((EditText) main.findViewById(R.id.et_login_tel)).setText(TEL);
		main.findViewById(R.id.button_login).performClick();
		// A valid login stores the number under "tel" and opens the home page, whose title is
		// menu1.
		assertEquals(TEL, context().getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getString("tel", ""));
		assertEquals(main.getString(R.string.menu1), title());

		// Each round opens the menu, clicks entry i and checks page class, title and flag; screen
		// 1 of the sliding view is the body and screen 0 the menu, and the page's menu button
		// toggles between them.
		for (int i = 0; i < MENU.length; i++) {
			MainActivity.showMenu(main);
			main.findViewById(MENU[i]).performClick();
			// The clicked page starts through the main looper, so settle gives it 300 ms before
			// the current activity is read.
			settle(300);
			Activity page = main.getLocalActivityManager().getCurrentActivity();
			assertSame(PAGES[i], page.getClass());
			assertEquals(main.getString(TITLES[i]), title());
			assertEquals(MENU[i], MainActivity.flag);
			assertEquals(1, MainActivity.slidingMenuView.getCurrentScreen());

			View menuButton = MainActivity.tabcontent.getChildAt(0).findViewById(R.id.ib_base_content_menu);
			tap(menuButton);
			// The page's class name is the failure message, so a broken round names its page.
			assertEquals(PAGES[i].getName(), 0, MainActivity.slidingMenuView.getCurrentScreen());
			tap(menuButton);
			assertEquals(PAGES[i].getName(), 1, MainActivity.slidingMenuView.getCurrentScreen());
		}
	}

	/** A finger's tap: touch down, touch up, then the menu's scroll. */
	private static void tap(View view) {
		// Both events share the down time now; the looper is advanced 80 ms between them so the
		// clock matches the up event's time, then 400 ms so the menu's scroll ends before
		// getCurrentScreen is read.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	@Test
	public void backOnAPageReturnsHome() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Starts at 1 because index 0 is the home page itself.
		for (int i = 1; i < MENU.length; i++) {
			if (i == 2) {
				continue;// 寻车页也是地图页: 返回键同首页(再按一次退出)
			}
			main.findViewById(MENU[i]).performClick();
			settle(300);
			// A full back press is a down followed by an up; both are sent.
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			settle(100);
			assertEquals(PAGES[i].getName(), main.getString(R.string.menu1), title());
			assertEquals(R.id.layout_menu1, MainActivity.flag);
		}
	}

	@Test
	public void wrongNumberRefused() {
		context().getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit().remove("tel").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) main.findViewById(R.id.et_login_tel)).setText("1380000000");
		main.findViewById(R.id.button_login).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertNull(main.findViewById(R.id.sliding_menu_view));
		assertNotNull(main.findViewById(R.id.et_login_tel));
	}
}

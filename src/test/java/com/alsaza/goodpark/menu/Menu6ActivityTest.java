/*
 * Tests the messages screen. The kinds page in MainActivity starts Menu6Activity with a MSG_TYPE
 * extra, and open() builds that activity directly with the same extra and waits for the first page
 * of rows. message() reads the server's copy of a message across the first two pages, so tests can
 * check that reading marks it and that swipe and edit-mode deletions reach the server. The tests
 * also cover paging with the load-more footer, unread and read title colours, the detail screen,
 * and the refusal to edit an empty list.
 */
package com.alsaza.goodpark.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alsaza.goodpark.AppTest;
import com.alsaza.goodpark.MainActivity;
import com.alsaza.goodpark.MyApplication;
import com.alsaza.goodpark.menu.memu5.JPushActivity;
import com.seldedor.epark.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

/** Messages (seed: system 2401-2403 twelve, fee 2404 twelve, user 2405 twelve; the first ones unread). */
@Config(qualifiers = "h2400dp")
public class Menu6ActivityTest extends AppTest {
	private Menu6Activity page;
	private ListView list;

	/** Opens the kind the messages page starts with, as Menu6Activity_InfoType does. */
	private void open(String kind, int rows) {
		// Built on its own rather than through the kinds page, so the intents it starts are read
		// from its own shadow.
		page = Robolectric.buildActivity(Menu6Activity.class,
				new Intent(context(), Menu6Activity.class).putExtra("MSG_TYPE", kind)).setup().get();
		list = (ListView) page.findViewById(R.id.list_menu5);
		waitFor(() -> titles().size() == rows);
	}

	private List<String> titles() {
		return texts(list, R.id.tv_menu5_title);
	}

	private View row(String title) {
		return row(list, R.id.tv_menu5_title, title);
	}

	/** The member's message of the kind with the title as the server keeps it (pages 1-2), null once deleted. */
	private static JSONObject message(String type, String title) {
		try {
			// Only pages 1 and 2 are read; with twelve messages per kind and ten rows per page, as
			// the tests show, that covers every seeded message.
			for (int page = 1; page <= 2; page++) {
				InputStream in = new URL(MyApplication.SERVER + "/api/leaguer/queryLeagureMessList.do?leagureId=" + TEL
						+ "&messType=" + type + "&currPage=" + page).openStream();
				// The \A delimiter makes Scanner return the whole response as one token.
				JSONArray a = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
				in.close();
				for (int i = 0; i < a.length(); i++) {
					if (a.getJSONObject(i).getString("messTitle").equals(title)) {
						return a.getJSONObject(i);
					}
				}
			}
			return null;
		} catch (Exception e) {
			// Any network or JSON error fails the test instead of passing as a deleted message.
			throw new AssertionError(e);
		}
	}

	@Test
	public void threeKindsPagedOpenedAndRead() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.layout_menu6).performClick();
		Menu6Activity_InfoType kinds = (Menu6Activity_InfoType) main.getLocalActivityManager().getCurrentActivity();
		// The three entries and the MSG_TYPE each must send, matched by index.
		int[] rows = { R.id.list_sys, R.id.list_admin, R.id.list_warning };
		String[] types = { "MSG_SYS", "MSG_PAY", "MSG_USER" };
		for (int i = 0; i < 3; i++) {
			kinds.findViewById(rows[i]).performClick();
			Intent it = shadowOf(kinds).getNextStartedActivity();
			assertEquals(Menu6Activity.class.getName(), it.getComponent().getClassName());
			assertEquals(types[i], it.getStringExtra("MSG_TYPE"));
		}

		// The first page shows 10 of the 12 system messages.
		open("MSG_SYS", 10);
		assertEquals("系统消息", ((TextView) page.findViewById(R.id.tv_base_content_title)).getText().toString());
		page.findViewById(R.id.bt_loadmore).performClick();
		waitFor(() -> titles().size() == 12);
		assertEquals("已获取全部消息", ShadowToast.getTextOfLatestToast());
		assertTrue(titles().contains("系统公告5") && titles().contains("版本更新4") && titles().contains("活动通知3"));

		View unread = row("系统公告1");
		TextView title = (TextView) unread.findViewById(R.id.tv_menu5_title);
		// Unread titles are black; once the message is opened the title turns gray.
		assertEquals(Color.BLACK, title.getCurrentTextColor());
		// The position is the row's child index plus the first visible position, the adapter
		// position that performItemClick expects.
		list.performItemClick(unread, list.indexOfChild(unread) + list.getFirstVisiblePosition(), 0);
		Intent it = shadowOf(page).getNextStartedActivity();
		assertEquals(JPushActivity.class.getName(), it.getComponent().getClassName());
		waitFor(() -> ((TextView) row("系统公告1").findViewById(R.id.tv_menu5_title)).getCurrentTextColor() == Color.GRAY);

		// The started intent is run as its own activity to check the title and content it carries.
		JPushActivity shown = Robolectric.buildActivity(JPushActivity.class, it).setup().get();
		assertEquals("系统公告1", ((TextView) shown.findViewById(R.id.tv_menu5_title)).getText().toString());
		assertEquals("第1条系统公告：停车场服务时间调整，请留意。",
				((TextView) shown.findViewById(R.id.tv_menu5_context)).getText().toString());
		// Showing the message marks it on the server: its isLook becomes "0101".
		waitFor(() -> "0101".equals(message("2401", "系统公告1").optString("isLook")));
		shown.findViewById(R.id.bt_menu5_JPush_back).performClick();
		assertTrue(shown.isFinishing());
	}

	private void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same instant; events go to the list, which handles the
		// swipe.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void swipeDeletesOne() {
		open("MSG_PAY", 10);
		View row = row("缴费通知2");
		// Touches the row's vertical middle, 20 px from the list's right edge.
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 20;
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Ten moves of 60 px each slide the row 600 px to the left.
		for (int step = 1; step <= 10; step++) {
			touch(MotionEvent.ACTION_MOVE, x - step * 60, y);
		}
		// Releasing at x - 600 ends the swipe; the first view in the row's second child is then
		// the delete button clicked next.
		touch(MotionEvent.ACTION_UP, x - 600, y);
		((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0).performClick();
		waitFor(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> titles().size() == 9 && !titles().contains("缴费通知2"));
		// Null means the server no longer lists the message.
		assertNull(message("2404", "缴费通知2"));
	}

	@Test
	public void editChoosesAllOrSomeAndDeletesThem() {
		open("MSG_USER", 10);
		Button edit = (Button) page.findViewById(R.id.btn_bianjiinfo);
		edit.performClick();
		// In edit mode the edit button reads "cancel".
		assertEquals("取消", edit.getText().toString());
		waitFor(() -> row("用户消息3").findViewById(R.id.btn_singlemaninfo_choose).getVisibility() == View.VISIBLE);
		row("用户消息3").findViewById(R.id.btn_singlemaninfo_choose).performClick();
		page.findViewById(R.id.btn_delete_choose).performClick();
		waitFor(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		// 12 minus the deleted one leaves 11, and the reloaded first page shows 10 of them, so the
		// load-more footer stays.
		waitFor(() -> titles().size() == 10 && !titles().contains("用户消息3"));
		assertNull(message("2405", "用户消息3"));
		assertEquals(1, list.getFooterViewsCount());
		// the rest loads with one "load more" that goes once all are shown
		page.findViewById(R.id.bt_loadmore).performClick();
		waitFor(() -> titles().size() == 11);
		// With all 11 shown, the load-more button is gone.
		assertNull(page.findViewById(R.id.bt_loadmore));

		edit.performClick();
		// Select-all followed by delete removes every message of this kind, on the server too.
		page.findViewById(R.id.btn_quanxuan).performClick();
		page.findViewById(R.id.btn_delete_choose).performClick();
		waitFor(() -> titles().isEmpty() && message("2405", "用户消息12") == null);
		// Once the list is empty, edit mode ends and the button reads "edit" again.
		assertEquals("编辑", edit.getText().toString());
	}

	@Test
	public void editWithoutMessagesRefused() {
		// Switches the stored member to one who has no messages.
		context().getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit().putString("tel", "13800000002").commit();
		open("MSG_SYS", 0);
		waitFor(() -> "已获取全部消息".equals(ShadowToast.getTextOfLatestToast()));
		page.findViewById(R.id.btn_bianjiinfo).performClick();
		assertEquals("尚无消息，无需编辑", ShadowToast.getTextOfLatestToast());
	}
}

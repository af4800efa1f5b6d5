/*
 * Robolectric tests of the plate list drive it as a user would, with touch events, the swipe menu
 * and the confirmation dialog. They check both the row's state text and the server's stored list.
 * open builds the screen and fills the page and list fields that the helpers read, so each test
 * calls it first. swipeAndTap opens a row's menu, presses one of its buttons and answers the
 * dialog; tapAndConfirm then waits for the expected toast. serverPlates reads the server directly
 * afterwards, so a change that was only shown on screen fails the checks.
 */
package com.alsaza.goodpark.menu.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alsaza.goodpark.AppTest;
import com.alsaza.goodpark.MyApplication;
import com.seldedor.epark.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** The member's plates with their state; bind, unbind and delete through the swipe menu after confirming. */
public class CarNumTest extends AppTest {
	private CarNumActivity page;
	private ListView list;

	/** What the server answers to a GET (to see the state a screen left there). */
	public static String server(String pathAndQuery) throws Exception {
		InputStream in = new URL(MyApplication.SERVER + pathAndQuery).openStream();
		// The "\A" delimiter matches only at the start of the input, so next() returns the whole
		// body as one token; an empty body makes next() throw.
		String s = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return s;
	}

	/** The member's plates on the server: plate=state,... */
	static String serverPlates() throws Exception {
		// Each {"licensePlate":"…","bindingSta":"…"} object becomes plate=state, for example
		// 京B67890=2902, so a test can check one plate with contains; the rest of the JSON is left
		// as it was.
		return server("/api/leaguer/leagureBindPlateList.do?leagureId=" + TEL)
				.replaceAll("\\{\"licensePlate\":\"([^\"]+)\",\"bindingSta\":\"(\\d+)\"\\}", "$1=$2");
	}

	private void open() {
		page = Robolectric.buildActivity(CarNumActivity.class).setup().get();
		list = (ListView) page.findViewById(R.id.list_user_car_num);
		// A non-null adapter can come before the rows are shown; waiting for a known plate's row
		// makes sure the list has been filled.
		waitFor(() -> list.getAdapter() != null && row("京C11111") != null);
	}

	private ViewGroup row(String plate) {
		return (ViewGroup) row(list, R.id.tv_user_carnum, plate);
	}

	/** The state the row shows: "关联" when bound. */
	private String state(String plate) {
		return ((TextView) row(plate).findViewById(R.id.tv_user_carnum_default)).getText().toString();
	}

	/** The row's menu buttons (the item's view is the row, then its menu). */
	private ViewGroup menu(String plate) {
		return (ViewGroup) row(plate).getChildAt(1);
	}

	private void touch(int action, float x, float y) {
		// All events share down time 0 and carry the current uptime; meta state 0 means no
		// modifier keys.
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		list.dispatchTouchEvent(e);
		// recycle hands the event back to the pool once the list has handled it.
		e.recycle();
	}

	/** Swipes the plate's row to the left, taps its menu button and answers the question. */
	private void swipeAndTap(String plate, int button, int answer) {
		ViewGroup r = row(plate);
		// getTop is relative to the list, so y is the row's vertical centre in list coordinates; x
		// starts 10 px inside the right edge.
		float y = r.getTop() + r.getHeight() / 2f, x = list.getWidth() - 10;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x - 60, y);
		touch(MotionEvent.ACTION_MOVE, x - 400, y);
		touch(MotionEvent.ACTION_UP, x - 400, y);
		// A fully opened menu scrolls the row by exactly the menu's width; if this fails, the
		// swipe did not open the menu and the button click below would miss.
		assertEquals(menu(plate).getWidth(), r.getScrollX());
		menu(plate).getChildAt(button).performClick();
		// answer is a DialogInterface button constant, so the same helper can confirm or cancel.
		ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
	}

	private void tapAndConfirm(String plate, int button, String toast) {
		swipeAndTap(plate, button, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		settle(50);
	}

	@Test
	public void platesUnboundAndBoundAgain() throws Exception {
		open();
		// The adapter counts header views, so they are subtracted to leave the four plates.
		assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount());
		assertEquals("关联", state("京A12345"));
		assertEquals("关联", state("京B67890"));
		assertEquals("", state("京C11111"));
		// a bound plate offers unbind only, another one bind and delete
		assertEquals(1, menu("京B67890").getChildCount());
		assertEquals(2, menu("京C11111").getChildCount());

		// Button 0 of a bound row unbinds; once the plate is unbound, the row's first button
		// binds, which the next step uses.
		tapAndConfirm("京B67890", 0, "车牌解绑成功");
		assertEquals("", state("京B67890"));
		assertTrue(serverPlates().contains("京B67890=2902"));

		tapAndConfirm("京B67890", 0, "车牌绑定成功");
		assertEquals("关联", state("京B67890"));
		assertTrue(serverPlates().contains("京B67890=2901"));
		// Binding also stores the plate as carNum in the loginInfo preferences.
		assertEquals("京B67890", context().getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getString("carNum", ""));
	}

	@Test
	public void deletedOnlyAfterConfirming() throws Exception {
		open();
		// Button 1 of an unbound row deletes; the negative answer must leave the plate both on
		// screen and on the server, and settle gives any request time to finish before that is
		// checked.
		swipeAndTap("京C11111", 1, DialogInterface.BUTTON_NEGATIVE);
		settle(300);
		assertNotNull(row("京C11111"));
		assertTrue(serverPlates().contains("京C11111"));

		tapAndConfirm("京C11111", 1, "车牌删除成功");
		assertNull(row("京C11111"));
		assertFalse(serverPlates().contains("京C11111"));
	}

	@Test
	public void plateWithAnUnpaidOrderStaysBound() throws Exception {
		open();
		// The server refuses the unbind, so both the row and the stored state stay bound.
		tapAndConfirm("京A12345", 0, "绑定车牌未完成订单,解绑失败");
		assertEquals("关联", state("京A12345"));
		assertTrue(serverPlates().contains("京A12345=2901"));
	}

	/** Binding refused with the answer: the toast, then the appeal offered for the plate. */
	private void appealOffered(String plate, String toast) {
		tapAndConfirm(plate, 0, toast);
		assertEquals("", state(plate));
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(choice.isShowing());
		// Item 0 of the choice dialog starts the appeal screen, which reads the plate stored under
		// scarnum.
		shadowOf(choice).clickOnItem(0);
		Intent appeal = shadowOf(page).getNextStartedActivity();
		assertEquals(Activity_FindCard.class.getName(), appeal.getComponent().getClassName());
		assertEquals(plate, context().getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getString("scarnum", ""));
	}

	@Test
	public void plateBoundByAnotherOffersAnAppeal() {
		open();
		appealOffered("京C11111", "车牌已经被绑定，无法关联");
	}

	@Test
	public void plateWithAnotherMembersUnpaidOrderOffersAnAppeal() {
		open();
		appealOffered("京G55555", "车牌有未完成订单，无法关联");
	}
}

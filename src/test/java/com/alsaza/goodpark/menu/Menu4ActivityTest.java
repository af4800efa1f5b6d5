/*
 * Drives the parking-records tab through MainActivity under Robolectric. open() clicks the tab,
 * gives the child page its host and waits until the list shows the expected number of rows, after
 * which tests find rows by order number. The tests check a record's fields, the detail and help
 * intents, deletion by long press and dialog, the month filter through the date picker, the
 * empty-month toast, and rows built from a reply fed straight into the page. waitFor, texts and
 * row come from AppTest.
 */
package com.alsaza.goodpark.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.alsaza.goodpark.AppTest;
import com.alsaza.goodpark.MainActivity;
import com.alsaza.goodpark.menu.menu2.ParkImageActivity;
import com.alsaza.goodpark.menu.menu6.HelpActivity_problem;
import com.seldedor.epark.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/** Parking records (seed: GP0005 and GP0004 of the last day, GP0006 of 40 days ago). */
@Config(qualifiers = "h1200dp")
public class Menu4ActivityTest extends AppTest {
	/**
	 * Set by open() and replaced on each call, so after a reopen it refers to the new page.
	 */
	private Menu4Activity page;
	private ListView list;

	private void open(int records) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.layout_menu4).performClick();
		// The tab's screen runs as a child in MainActivity's LocalActivityManager, so the page is
		// taken from there rather than built directly.
		page = (Menu4Activity) main.getLocalActivityManager().getCurrentActivity();
		// the host's part: Robolectric keeps an ActivityGroup's child's parent in its shadow
		shadowOf(page).setParent(main);
		list = (ListView) page.findViewById(R.id.list_parking_record);
		// The rows are not there right after the click, so the wait is needed before any row is
		// read; it waits for an exact count, not just a non-empty list.
		waitFor(() -> orders().size() == records);
	}

	/** The order numbers of the rows shown. */
	private List<String> orders() {
		return texts(list, R.id.tv_parking_record_orderId);
	}

	private View row(String orderNo) {
		return row(list, R.id.tv_parking_record_orderId, orderNo);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Filters by the month of the date given, as the user does in the date picker. */
	private void filter(Calendar c) {
		// This button on the records page opens the date picker, which is then the latest dialog.
		page.findViewById(R.id.ib_base_content_login).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH is zero-based, the same base updateDate takes, so the values pass through
		// with no offset.
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// The positive button applies the date and starts the filtered load.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void recordsListedFilteredDeletedAndOpened() {
		open(3);
		View gp4 = row("GP0004");
		assertEquals("王府井大街停车场", text(gp4, R.id.tv_parking_record_title));
		assertEquals("A-008", text(gp4, R.id.tv_parking_record_spaceCode));
		assertEquals("京A12345", text(gp4, R.id.tv_menu4_carNum));
		// GP0004 shows its total as 2 hours 5 minutes and its amount as "10.0".
		assertEquals("共2小时5分钟", text(gp4, R.id.tv_parking_record_total));
		assertEquals("10.0", text(gp4, R.id.tv_parking_record_money));

		// details: the order's photos and fields
		gp4.performClick();
		Intent details = shadowOf(page).getNextStartedActivity();
		assertEquals(ParkImageActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("GP0004", details.getStringExtra("orderId"));
		assertEquals("A-008", details.getStringExtra("spaceCode"));
		// parkTime is compared with the row's own text rather than a fixed value, because the
		// seeded times are relative to the current day.
		assertEquals(text(gp4, R.id.tv_menu4_parkTime), details.getStringExtra("parkTime"));
		assertEquals("共2小时5分钟", details.getStringExtra("totalTime"));
		assertEquals("10.0", details.getStringExtra("totalMoney"));

		// help: a problem report for this order
		gp4.findViewById(R.id.bt_menu4_help).performClick();
		Intent help = shadowOf(page).getNextStartedActivity();
		assertEquals(HelpActivity_problem.class.getName(), help.getComponent().getClassName());
		assertEquals("GP0004", help.getStringExtra("orderId"));

		// long press deletes, on the server too
		gp4.performLongClick();
		// Item 0 of the long-press dialog deletes; its toast is checked at once, before the list
		// reloads.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("记录已删除", ShadowToast.getTextOfLatestToast());
		waitFor(() -> orders().size() == 2 && !orders().contains("GP0004"));
		// Reopening from scratch and finding two rows shows that the deletion reached the server,
		// not just the local list.
		open(2);

		// the month filter
		Calendar before = Calendar.getInstance();
		// Forty days back is always in an earlier month than the last day's records, since no
		// month has more than 31 days, so only GP0006 should match.
		before.add(Calendar.DAY_OF_MONTH, -40);
		filter(before);
		waitFor(() -> orders().size() == 1);
		assertEquals("GP0006", orders().get(0));
	}

	@Test
	public void monthWithoutRecordsSaysSo() {
		open(3);
		Calendar longAgo = Calendar.getInstance();
		// Two years back lies before every seeded record, so that month has none.
		longAgo.add(Calendar.YEAR, -2);
		filter(longAgo);
		waitFor(() -> "当前无数据".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> orders().isEmpty());
	}

	/** A record whose parking time comes as null or with decimals still shows. */
	@Test
	public void aNullOrDecimalParkingTimeStillShowsTheRecord() {
		open(3);
		// The two %s are the order number and the raw JSON value of parkInv, so null goes in
		// unquoted and '150.5' as a quoted string.
		String r = "{'orderNo':'%s','parkName':'P','spaceCode':'S','plateNo':'京A12345','timeIn':'2026-12-18 10:00:00',"
				+ "'timeOut':'2026-12-18 12:30:00','parkInv':%s,'consAll':'6.0'}";
		// Hands the reply straight to the page's response callback, without a request; the list
		// then shows exactly N1 and N2.
		page.parkingrecord_response.OnDatBack("[" + String.format(r, "N1", "null") + "," + String.format(r, "N2", "'150.5'") + "]");
		waitFor(() -> orders().size() == 2);
		// A null parkInv gives an empty total; '150.5' gives 2 hours 30 minutes, since 150 = 2 ×
		// 60 + 30 and the fraction is not shown.
		assertEquals("", text(row("N1"), R.id.tv_parking_record_total));
		assertEquals("共2小时30分钟", text(row("N2"), R.id.tv_parking_record_total));
	}

	@Test
	public void longPressOnlyOffersDelete() {
		open(3);
		View gp5 = row("GP0005");
		long t = SystemClock.uptimeMillis();
		// Real touch events are used instead of performLongClick, so the view's own long-press
		// timer has to fire.
		gp5.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		// Advances the main looper 100 ms past the system long-press timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		t = SystemClock.uptimeMillis();
		gp5.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 20, 20, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		// No started activity means the release after the long press did not also count as a tap
		// that opens the details.
		assertNull(shadowOf(page).getNextStartedActivity());
	}
}

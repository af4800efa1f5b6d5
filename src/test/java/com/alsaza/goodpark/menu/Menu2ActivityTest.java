/*
 * Tests the current-orders page: the list from getOrderList.do, the pay button that refuses during
 * free time, pull to refresh after an order is paid, odd parking-time values, a member with no
 * orders, and DataGeter keeping two pending requests apart. openOrders opens the page through
 * MainActivity and waits until its adapter is set; items then binds every non-header row through
 * that adapter so that rows off screen can be checked by order number. next reads the
 * application's started-activity queue, and each call takes one intent off it.
 */
package com.alsaza.goodpark.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alsaza.goodpark.AppTest;
import com.alsaza.goodpark.MainActivity;
import com.alsaza.goodpark.MyApplication;
import com.alsaza.goodpark.menu.menu2.PayActivity;
import com.alsaza.goodpark.menu.menu2.RechargePayActivity;
import com.alsaza.goodpark.utils.DataGeter;
import com.alsaza.goodpark.view.RefreshListView;
import com.seldedor.epark.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/** Current orders (Menu2Activity): the list, the free-time rule of the pay button, pull to refresh, no orders. */
public class Menu2ActivityTest extends AppTest {

	/** Opens the orders page from the main screen and waits for its list. */
	public static RefreshListView openOrders() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.layout_menu2).performClick();
		RefreshListView list = (RefreshListView) main.getLocalActivityManager().getCurrentActivity()
				.findViewById(R.id.list_menu2);
		// The adapter is set only once the server's answer arrives, so its presence marks the list
		// as loaded.
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** The item views by order number (bound as the list binds them when they scroll into view). */
	public static Map<String, View> items(RefreshListView list) {
		Map<String, View> items = new HashMap<String, View>();
		ListAdapter adapter = list.getAdapter();
		// Starts past the header rows; each getView call gets no view to reuse, so every row is
		// bound into its own fresh view, and the looper then runs what the binding queued before
		// the views are read.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, list);
			// Keyed by the order number's text, so two rows with one number would keep only the
			// last.
			items.put(text(item, R.id.tv_menu2_orderId2), item);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return items;
	}

	/** The activity the app started last (null if none). */
	public static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheOrdersAndPaysOnlyOutsideFreeTime() {
		Map<String, View> items = items(openOrders());
		// The key set is the failure message, so a wrong count shows which orders came.
		assertEquals(items.keySet().toString(), 3, items.size());
		View parked = items.get("GP0002");
		assertEquals("王府井大街停车场", text(parked, R.id.tv_menu2_parkName));
		assertEquals("京B67890", text(parked, R.id.tv_menu2_carNum2));
		assertEquals("15.0", text(parked, R.id.tv_menu2_totalMoney2));
		assertEquals("共2小时30分钟", text(parked, R.id.tv_menu2_allTime));

		View free = items.get("GP0001");
		// GP0001 is still in its free time: the button text counts down and pay answers with a
		// toast and starts no activity.
		assertTrue(text(free, R.id.bt_menu2_timeOutSeconds).matches("您还有\\d+分\\d+秒的免费时间"));
		free.findViewById(R.id.bt_menu2_pay2).performClick();
		assertEquals("免费时段，无需缴费", ShadowToast.getTextOfLatestToast());
		assertNull(next());

		items.get("GP0003").findViewById(R.id.bt_menu2_pay2).performClick();
		// GP0003 is outside its free time, so pay starts PayActivity with the order number and
		// total as string extras.
		Intent pay = next();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("GP0003", pay.getStringExtra("orderId"));
		assertEquals("6.0", pay.getStringExtra("totalMoney"));
	}

	/** Once the countdown ends pay opens, also after the item is bound again (scrolled out and back). */
	@Test
	public void payOpensWhenTheFreeTimeRunsOut() {
		RefreshListView list = openOrders();
		// The first binding starts GP0001's countdown; advancing the looper 21 minutes carries the
		// clock past its free time, and binding again shows the ended text and lets pay open.
		items(list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(21));
		View free = items(list).get("GP0001");
		assertEquals("倒计时结束", text(free, R.id.bt_menu2_timeOutSeconds));
		free.findViewById(R.id.bt_menu2_pay2).performClick();
		assertEquals("GP0001", next().getStringExtra("orderId"));
	}

	/** Pulling the list down asks the server again: an order paid meanwhile leaves the list. */
	@Test
	public void pullToRefreshShowsTheServersList() {
		RefreshListView list = openOrders();
		ListAdapter before = list.getAdapter();
		// Pays GP0003 by card first: the recharge page is started with the pay extras, the test
		// waits until it shows 6.0元, pays and waits for it to finish, so the server no longer
		// lists that order.
		Intent pay = new Intent(context(), RechargePayActivity.class).putExtra("orderId", "GP0003")
				.putExtra("totalMoney", "6.0").putExtra("couponId", "").putExtra("couponValue", "0.0");
		RechargePayActivity card = Robolectric.buildActivity(RechargePayActivity.class, pay).setup().get();
		waitFor(() -> text(card.getWindow().getDecorView(), R.id.tv_rechargePay_money).equals("6.0元"));
		card.pay(null);
		waitFor(card::isFinishing);

		// A 300 px drag down, from y 100 to y 400, pulls the list to refresh; a new adapter shows
		// the server's fresh answer arrived.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
		waitFor(() -> list.getAdapter() != before);
		// The TreeSet sorts the keys, so the check does not depend on HashMap order.
		assertEquals("[GP0001, GP0002]", new TreeSet<String>(items(list).keySet()).toString());
	}

	/** The server may send an order's parking time as null or with decimals: the order still shows. */
	@Test
	public void aNullOrDecimalParkingTimeStillShowsTheOrder() {
		RefreshListView list = openOrders();
		// The template takes the order number and the raw parkInv JSON value; the answer goes
		// straight to the page's listener without the server, and null shows empty hours and
		// minutes while 150.5 shows as 2 hours 30 minutes.
		String o = "{'orderState':'1102','orderNo':'%s','parkName':'P','spaceCode':'S','plateNo':'京A12345','timeIn':"
				+ "'2026-12-18 10:00:00','timeOut':'2026-12-18 12:30:00','parkInv':%s,'isTimeOut':'true','timeOutSeconds':'0','consAll':'6.0'}";
		((Menu2Activity) list.getContext()).menu2_response.OnDatBack(
				"[" + String.format(o, "N1", "null") + "," + String.format(o, "N2", "'150.5'") + "]");
		Map<String, View> items = items(list);
		assertEquals("共小时分钟", text(items.get("N1"), R.id.tv_menu2_allTime));
		assertEquals("共2小时30分钟", text(items.get("N2"), R.id.tv_menu2_allTime));
	}

	@Test
	public void aMemberWithoutOrdersSeesAnEmptyList() {
		// This member has no orders on the stub, so only header rows remain.
		context().getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit().putString("tel", "13900000009").commit();
		RefreshListView list = openOrders();
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount());
	}

	/** One DataGeter asked twice before the first answer: each answer reaches the listener that asked for it. */
	@Test
	public void eachAnswerReachesItsOwnListener() {
		// Both requests go out on one DataGeter before either answers; each lambda fills its own
		// slot, and the content checks fail if the answers cross.
		String[] got = new String[2];
		DataGeter dg = new DataGeter();
		dg.sendRequest(MyApplication.SERVER + "/api/leaguer/getOrderList.do", "leaguerId=" + TEL, r -> got[0] = r);
		dg.sendRequest(MyApplication.SERVER + "/api/leaguer/queryLeagureAllInfo.do", "leagureId=" + TEL, r -> got[1] = r);
		waitFor(() -> got[0] != null && got[1] != null);
		assertTrue(got[0], got[0].contains("GP0002"));
		assertTrue(got[1], got[1].contains("leaguerName"));
	}
}

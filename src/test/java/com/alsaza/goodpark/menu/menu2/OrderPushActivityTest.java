/*
 * Checks the order notice screen for two orders. A departed order shows its leave time, total time
 * and fee, while a parked one shows the current time and leaves total time and fee empty. notice
 * builds the activity from an orderId extra and waits until the title is filled, since that marks
 * the order as loaded; text reads any TextView. The departed test builds MainActivity first,
 * because pressing back must put the orders page into MainActivity's static tab content container.
 */
package com.alsaza.goodpark.menu.menu2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alsaza.goodpark.AppTest;
import com.alsaza.goodpark.MainActivity;
import com.alsaza.goodpark.menu.Menu2Activity;
import com.seldedor.epark.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Order notice (OrderPushActivity, extra orderId): times and fee of a parked and a departed order; back to the orders page. */
public class OrderPushActivityTest extends AppTest {

	static OrderPushActivity notice(String orderId) {
		Intent i = new Intent(context(), OrderPushActivity.class).putExtra("orderId", orderId);
		OrderPushActivity a = Robolectric.buildActivity(OrderPushActivity.class, i).setup().get();
		// The title is empty until the order's answer arrives, so its first non-empty text shows
		// that the fields are ready to check.
		waitFor(() -> text(a, R.id.tv_orderPush_title).length() > 0);
		return a;
	}

	static String text(OrderPushActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsADepartedOrderAndBackOpensTheOrdersPage() {
		// MainActivity must exist before back is pressed, because the test later checks that its
		// sliding_body is the same view as the static tabcontent.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		OrderPushActivity a = notice("GP0003");
		assertEquals("GP0003", text(a, R.id.tv_orderPush_orderId));
		assertEquals("南池子停车场", text(a, R.id.tv_orderPush_title));
		assertEquals("京A12345", text(a, R.id.tv_orderPush_carNum));
		assertEquals("离场时间", text(a, R.id.tv_orderPush_timeName));
		// Only the yyyy-MM-dd HH:mm:ss shape is asserted, not the value.
		assertTrue(text(a, R.id.tv_orderPush_timeNow).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("共2小时0分钟", text(a, R.id.tv_orderPush_totalTime));
		assertEquals("6.0元", text(a, R.id.tv_orderPush_totalMoney));

		a.findViewById(R.id.bt_orderPush_back).performClick();
		assertTrue(a.isFinishing());
		assertEquals(R.id.layout_menu2, MainActivity.flag);
		// The orders page is found through the notice's local activity manager. A single child in
		// tabcontent, that page's decor view, shows it is the only page placed there.
		Activity orders = a.getLocalActivityManager().getCurrentActivity();
		assertTrue(orders instanceof Menu2Activity);
		assertEquals(1, MainActivity.tabcontent.getChildCount());
		assertSame(orders.getWindow().getDecorView(), MainActivity.tabcontent.getChildAt(0));
		assertSame(main.findViewById(R.id.sliding_body), MainActivity.tabcontent);
		ListView list = (ListView) orders.findViewById(R.id.list_menu2);
		waitFor(() -> list.getAdapter() != null);
		// Header rows are subtracted so that only order rows are counted; three orders are
		// expected.
		assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount());
	}

	/** A parked order has no leave time yet: the current time, no total time and no fee. */
	@Test
	public void showsAParkedOrderWithTheCurrentTime() {
		OrderPushActivity a = notice("GP0002");
		assertEquals("王府井大街停车场", text(a, R.id.tv_orderPush_title));
		assertTrue(text(a, R.id.tv_orderPush_timeComeIn).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(text(a, R.id.tv_orderPush_timeNow).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("", text(a, R.id.tv_orderPush_totalTime));
		assertEquals("", text(a, R.id.tv_orderPush_totalMoney));
	}
}

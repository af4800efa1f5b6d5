/*
 * Tests reach the coupon list the way a member does, through the user tab of the main screen. They
 * then check the rows and the empty-list message for a member with coupons and for one without.
 */
package com.alsaza.goodpark.menu.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alsaza.goodpark.AppTest;
import com.alsaza.goodpark.MainActivity;
import com.seldedor.epark.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The member's coupons, opened from the user centre. */
public class CouponTest extends AppTest {

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void theMembersCouponsFromTheUserCentre() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The user tab runs its screen inside MainActivity through the LocalActivityManager;
		// settle lets it start before getCurrentActivity is read.
		main.findViewById(R.id.user).performClick();
		settle(300);
		Activity user = main.getLocalActivityManager().getCurrentActivity();
		user.findViewById(R.id.layout_user_rechargecard).performClick();
		// The start made from the embedded screen is recorded on the main activity, so the main
		// activity's shadow is asked.
		Intent in = shadowOf(main).getNextStartedActivity();
		assertEquals(CouponActivity.class.getName(), in.getComponent().getClassName());

		final CouponActivity page = Robolectric.buildActivity(CouponActivity.class, in).setup().get();
		final ListView list = (ListView) page.findViewById(R.id.list_user_coupon);
		waitFor(() -> list.getAdapter() != null);
		// the expired and the used coupon are not offered
		assertEquals(2, list.getAdapter().getCount());
		// A null convertView makes the adapter build a fresh row view.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("5.0元", text(first, R.id.tv_coupon_value));
		assertEquals("停车优惠券", text(first, R.id.tv_coupon_name));
		assertEquals("10.0元", text(list.getAdapter().getView(1, null, list), R.id.tv_coupon_value));
		assertEquals(View.GONE, page.findViewById(R.id.tv_coupon_empty).getVisibility());
	}

	@Test
	public void noCoupons() {
		// commit writes synchronously, so the screen created next reads this member's number.
		context().getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit().putString("tel", "13800000002").commit();
		final CouponActivity page = Robolectric.buildActivity(CouponActivity.class).setup().get();
		final ListView list = (ListView) page.findViewById(R.id.list_user_coupon);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, page.findViewById(R.id.tv_coupon_empty).getVisibility());
	}
}

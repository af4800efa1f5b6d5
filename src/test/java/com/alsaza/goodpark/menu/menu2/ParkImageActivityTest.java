/*
 * Walks from an order row on the orders list to its details screen, then checks the fields, the
 * photo gallery and the enlarged-photo popup. The details intent is the one the orders page starts
 * when the row's info area is tapped, read through Menu2ActivityTest.next, so the test covers what
 * the list passes on. Gallery items are photo URL strings. The first photo is waited on until its
 * bitmap has loaded, and tapping it must open a popup showing that same drawable, which a tap then
 * closes.
 */
package com.alsaza.goodpark.menu.menu2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alsaza.goodpark.AppTest;
import com.alsaza.goodpark.menu.Menu2ActivityTest;
import com.alsaza.goodpark.view.ZoomImageView;
import com.seldedor.epark.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Order details (ParkImageActivity): the order's fields, its photos, the big image (BigImage_Popup) and its closing tap. */
public class ParkImageActivityTest extends AppTest {

	@Test
	public void showsTheOrderAndItsPhotosBigOnATap() {
		// items maps each orderId to its row view on the opened orders list.
		Menu2ActivityTest.items(Menu2ActivityTest.openOrders()).get("GP0003")
				.findViewById(R.id.layout_menu2Item_info).performClick();
		Intent intent = Menu2ActivityTest.next();
		ParkImageActivity details = Robolectric.buildActivity(ParkImageActivity.class, intent).setup().get();
		assertEquals("GP0003", text(details, R.id.tv_menu2_img_orderId2));
		assertEquals("南池子停车场", text(details, R.id.tv_menu2_img_parkName));
		assertEquals("D-005", text(details, R.id.tv_menu2_img_spaceCode));
		assertEquals("京A12345", text(details, R.id.tv_menu2_img_carNum2));
		assertEquals("共2小时0分钟", text(details, R.id.tv_menu2_img_allTime));
		assertEquals("6.0", text(details, R.id.tv_menu2_img_totalMoney2));
		// Both ends of the stay are written as MM-dd HH:mm and joined by a tilde; only this format
		// is asserted.
		assertTrue(text(details, R.id.tv_menu2_img_parkTime).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d~\\d\\d-\\d\\d \\d\\d:\\d\\d"));

		Gallery gallery = (Gallery) details.findViewById(R.id.gl_menu2_img_parkImage);
		// The adapter is set first and the child views appear only after layout, so both must
		// exist before child 0 can be read.
		waitFor(() -> gallery.getAdapter() != null && gallery.getChildCount() > 0);
		assertEquals(3, gallery.getAdapter().getCount());
		// Three photos are expected, and the last one's URL ends in GP0003_3.png.
		assertTrue(((String) gallery.getAdapter().getItem(2)).endsWith("/img/GP0003_3.png"));
		ImageView photo = (ImageView) gallery.getChildAt(0);
		// The view exists before its bitmap does; waiting for a decoded width of 96 ties the check
		// to the loaded image.
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 96);

		gallery.performItemClick(photo, 0, 0);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ZoomImageView big = (ZoomImageView) popup.getContentView().findViewById(R.id.iv_picbig);
		Drawable shown = photo.getDrawable();
		// The same instance is expected, so the popup reuses the gallery's drawable.
		assertSame(shown, big.getDrawable());
		long t = SystemClock.uptimeMillis();
		// A down event and an up event at the same point, 80 ms apart, make a tap, and the popup
		// is expected to close on it.
		big.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		big.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 50, 50, 0));
		assertFalse(popup.isShowing());

		// A tap on the details screen's info area finishes the screen.
		details.findViewById(R.id.layout_menu2_img_info).performClick();
		assertTrue(details.isFinishing());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}

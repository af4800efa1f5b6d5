/*
 * Opens the payment details screen with the bundle of extras the parking records page passes,
 * checks that each text view shows its extra unchanged, then checks the order's first photo. open
 * builds the screen and hands it back through the one-slot array page, so the caller gets both the
 * screen and its image view. It then waits until the image has either a drawable or a background.
 * assertPhoto requires a bitmap 96 pixels wide and no background, while an order with no photos
 * keeps a background and no drawable.
 */
package com.alsaza.goodpark.menu.menu4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsaza.goodpark.AppTest;
import com.seldedor.epark.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The payment details with the extras the parking records page passes, and the order's first photo. */
public class PayDetailsTest extends AppTest {

	/** Opens the page for the order with the extras Menu4Activity puts in its bundle; answers the photo view. */
	private static ImageView open(String orderId, PayDetails[] page) {
		Bundle bd = new Bundle();
		bd.putString("orderId", orderId);
		bd.putString("parkName", "王府井大街停车场");
		bd.putString("spaceCode", "A-008");
		bd.putString("carNum", "京A12345");
		bd.putString("parkTime", "12-17 10:00~12-17 12:05");
		bd.putString("totalTime", "共2小时5分钟");
		bd.putString("totalMoney", "10.0");
		Intent in = new Intent(context(), PayDetails.class).putExtras(bd);
		page[0] = Robolectric.buildActivity(PayDetails.class, in).setup().get();
		final ImageView image = (ImageView) page[0].findViewById(R.id.iv_menu4_parkImage);
		// Either outcome ends the wait: a loaded photo sets the drawable, and the no-photo case
		// shows a background.
		waitFor(() -> image.getDrawable() != null || image.getBackground() != null);
		return image;
	}

	private static String text(PayDetails page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static void assertPhoto(ImageView image) {
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
		// 96 is the same photo width checked in ParkImageActivityTest.
		assertEquals(96, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertNull(image.getBackground());
	}

	@Test
	public void fieldsAndTheFirstPhoto() {
		// A one-element array is used because open returns the image view and must also hand back
		// the screen.
		PayDetails[] page = new PayDetails[1];
		ImageView image = open("GP0004", page);
		assertEquals("GP0004", text(page[0], R.id.tv_menu4_pay_orderId));
		assertEquals("王府井大街停车场", text(page[0], R.id.tv_menu4_pay_title));
		assertEquals("京A12345", text(page[0], R.id.tv_menu4_pay_carNum));
		assertEquals("12-17 10:00~12-17 12:05", text(page[0], R.id.tv_menu4_pay_parkTime));
		assertEquals("共2小时5分钟", text(page[0], R.id.tv_menu4_pay_totalTime));
		assertEquals("10.0", text(page[0], R.id.tv_menu4_totalMoney));
		assertPhoto(image);
		page[0].findViewById(R.id.bt_pay_back).performClick();
		assertTrue(page[0].isFinishing());
	}

	@Test
	public void anOrderWithOnePhoto() {
		// GP0010 has a single photo: the server answers ["url"]
		assertPhoto(open("GP0010", new PayDetails[1]));
	}

	@Test
	public void anOrderWithoutPhotos() {
		// GP9999 has no photos, so the view keeps a background and gets no bitmap.
		ImageView image = open("GP9999", new PayDetails[1]);
		assertNull(image.getDrawable());
		assertTrue(image.getBackground() != null);
	}
}

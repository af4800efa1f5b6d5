/*
 * Tests booking a space. open() stores the park code the screen reads from preferences, builds
 * PreparkActivity and waits until either a toast appears or the plate spinner holds more than one
 * entry, then lets layout run so the spinner reports its selection. book() presses the booking
 * button, confirms in the dialog and waits for a toast, and bookings() reads the member's bookings
 * from the server, so each test compares counts before and after.
 */
package com.alsaza.goodpark.menu.menu1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.alsaza.goodpark.AppTest;
import com.alsaza.goodpark.MyApplication;
import com.alsaza.goodpark.utils.SpTools;
import com.seldedor.epark.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Book a space (PreparkActivity): the bound plates, the arrival time, the server's answers, no plate bound. */
public class PreparkActivityTest extends AppTest {

	/** Opens the screen for the park as the home page does (prefs "parkCode") and waits for the plates. */
	private static PreparkActivity open(String parkCode) {
		SpTools.setString(context(), "parkCode", parkCode);
		PreparkActivity prepark = Robolectric.buildActivity(PreparkActivity.class).setup().get();
		// Either condition ends the wait: a member without plates gets a toast and one empty
		// entry, while two plates fill the spinner.
		waitFor(() -> ShadowToast.shownToastCount() > 0 || plates(prepark).size() > 1);
		layout();
		return prepark;
	}

	/** Lets the screen lay out: the spinner tells its selection (the plate booked) on layout. */
	private static void layout() {
		// 100 ms on the main looper is enough for layout to run and the spinner to report its
		// selection.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static List<String> plates(PreparkActivity prepark) {
		SpinnerAdapter adapter = ((Spinner) prepark.findViewById(R.id.sp_carBind)).getAdapter();
		List<String> plates = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			plates.add((String) adapter.getItem(i));
		}
		return plates;
	}

	/** Book, then 确认预定 in the dialog; waits for the answer (a toast). */
	private static void book(PreparkActivity prepark) {
		// Reset so the wait below sees only the answer to this booking.
		ShadowToast.reset();
		prepark.findViewById(R.id.bt_prePark).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 is the confirm-booking choice.
		shadowOf(dialog).clickOnItem(0);
		waitFor(() -> ShadowToast.shownToastCount() > 0);
	}

	/** The member's bookings on the server, newest first. */
	private static JSONArray bookings(String tel) throws Exception {
		try (InputStream in = new URL(MyApplication.SERVER + "/api/leaguer/queryMyBookSpace.do?leagureId=" + tel)
				.openStream()) {
			// The whole response body is decoded as UTF-8 and parsed as a JSON array.
			return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void booksTheChosenPlateForAnHour() throws Exception {
		int before = bookings(TEL).length();
		PreparkActivity prepark = open("P002");
		assertEquals("[京A12345, 京B67890]", plates(prepark).toString());
		((Spinner) prepark.findViewById(R.id.sp_carBind)).setSelection(1);
		// The second plate is chosen by the setSelection(1) above; the 60-minute radio button sets
		// the arrival time.
		prepark.findViewById(R.id.rb_time60).performClick();
		// Lets the spinner report the new selection before booking, or the first plate would be
		// booked.
		layout();
		book(prepark);
		assertEquals("正在处理中...", ShadowToast.getTextOfLatestToast());
		assertTrue(prepark.isFinishing());

		JSONArray after = bookings(TEL);
		assertEquals(before + 1, after.length());
		// Bookings come newest first, so index 0 is the one just made.
		JSONObject booking = after.getJSONObject(0);
		assertEquals("东单北大街停车场", booking.getString("parkName"));
		assertEquals("京B67890", booking.getString("plateNo"));
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// arrivedTime minus bookTime in milliseconds, divided by 60000, gives minutes; the
		// 60-minute choice gives 60.
		long minutes = (f.parse(booking.getString("arrivedTime")).getTime() - f.parse(booking.getString("bookTime"))
				.getTime()) / 60000;
		assertEquals(60, minutes);
	}

	@Test
	public void aFullParkIsRefused() throws Exception {
		int before = bookings(TEL).length();
		PreparkActivity prepark = open("P003");// 南河沿停车场: 没有空车位
		book(prepark);
		assertEquals("很抱歉,车位已满", ShadowToast.getTextOfLatestToast());
		assertFalse(prepark.isFinishing());
		// A refused booking stores nothing on the server.
		assertEquals(before, bookings(TEL).length());
	}

	@Test
	public void aMemberWithoutPlateIsAskedToBindOne() throws Exception {
		String tel = "13900000009";// 新会员, 没有绑定车牌
		SpTools.setString(context(), "tel", tel);
		PreparkActivity prepark = open("P002");
		assertEquals("请绑定车牌号", ShadowToast.getTextOfLatestToast());
		// A member with no plates gets a spinner holding a single empty entry.
		assertEquals(Arrays.asList(""), plates(prepark));

		book(prepark);// 服务端答 fail: 页面提示失败, 不关闭
		assertEquals("预定失败", ShadowToast.getTextOfLatestToast());
		assertFalse(prepark.isFinishing());
		// The failed booking leaves the new member with no bookings.
		assertEquals(0, bookings(tel).length());
	}
}

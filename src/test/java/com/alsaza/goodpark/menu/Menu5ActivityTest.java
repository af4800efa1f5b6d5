/*
 * Checks the bookings tab entered from MainActivity. open() waits until the adapter is set and
 * four row views are laid out; rows are found by their park-name label, and state() reduces a row
 * to its shown state text, or "buttons" while that label is hidden. The tests confirm arrival and
 * cancel through the row buttons and their dialogs, and cover the server refusing a booking
 * already moved to another state and a 500 answer set up with failNext.
 */
package com.alsaza.goodpark.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alsaza.goodpark.AppTest;
import com.alsaza.goodpark.MainActivity;
import com.alsaza.goodpark.MyApplication;
import com.seldedor.epark.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

/** The member's bookings (seed: P001 booked, P002 cancelled, P004 arrived). */
@Config(qualifiers = "h1200dp")
public class Menu5ActivityTest extends AppTest {
	private static final String BOOKED = "王府井大街停车场";
	private ListView list;

	private void open() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.layout_menu5).performClick();
		list = (ListView) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.list_menu7);
		// getChildCount counts the row views laid out, not adapter items, so the list must have
		// been drawn.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() == 4);
	}

	private View row(String park) {
		// Row labels carry a prefix before the park name, so the match uses the full label text.
		return row(list, R.id.tv_menu7_pre_parkName, "停车场:" + park);
	}

	/** The state name a row shows, "buttons" when it offers arrival and cancel, "none" when it is not listed. */
	private String state(String park) {
		View row = row(park);
		if (row == null) {
			return "none";
		}
		TextView t = (TextView) row.findViewById(R.id.tv_not1701);
		// A visible state label means the booking is settled; while it is hidden the row offers
		// the arrival and cancel buttons.
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "buttons";
	}

	/** Taps the booked row's button and the dialog's first choice. */
	private void confirm(int button) {
		row(BOOKED).findViewById(button).performClick();
		// Item 0 of the confirmation dialog confirms the action.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
	}

	@Test
	public void bookingsListedAndArrivalConfirmed() {
		open();
		assertEquals("buttons", state(BOOKED));
		assertEquals("已取消", state("东单北大街停车场"));
		assertEquals("已到达", state("南池子停车场"));
		View booked = row(BOOKED);
		assertEquals("京A12345", ((TextView) booked.findViewById(R.id.tv_menu7_carnum)).getText().toString());
		assertEquals("泊位号:A-040", ((TextView) booked.findViewById(R.id.tv_menu7_pre_plateNo)).getText().toString());

		confirm(R.id.bt_menu7_arrived);
		waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> "已到达".equals(state(BOOKED)));
	}

	@Test
	public void cancelledBookingShowsItsStateAfterReload() {
		open();
		confirm(R.id.bt_menu7_cancel);
		// The interim toast is read right after the dialog, before the server's answer arrives.
		assertEquals("正在处理", ShadowToast.getTextOfLatestToast());
		waitFor(() -> "已取消".equals(state(BOOKED)));
	}

	@Test
	public void arrivalOfABookingNoLongerOpenFails() throws Exception {
		open();
		// the booking was settled elsewhere meanwhile: the server refuses it
		InputStream in = new URL(MyApplication.SERVER + "/api/leaguer/updateBookSpaceState.do?bookId=1&state=1702").openStream();
		in.close();
		confirm(R.id.bt_menu7_arrived);
		waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
		// After a refused arrival the row still offers the buttons.
		assertEquals("buttons", state(BOOKED));
	}

	@Test
	public void cancelThatFailsReloadsTheBooking() throws Exception {
		open();
		// Makes the cancel request answer with status 500; the row must then still offer the
		// buttons.
		failNext("updateBookSpaceState.do", 500);
		confirm(R.id.bt_menu7_cancel);
		waitFor(() -> "服务器异常(500)，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> "buttons".equals(state(BOOKED)));
		// settled elsewhere meanwhile: the refusal is told and the row shows the server's state
		new URL(MyApplication.SERVER + "/api/leaguer/updateBookSpaceState.do?bookId=1&state=1702").openStream().close();
		confirm(R.id.bt_menu7_cancel);
		waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
		// This refusal is followed by the row showing the server's state, the cancelled one.
		waitFor(() -> "已取消".equals(state(BOOKED)));
	}
}

package com.alsaza.goodpark.menu.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alsaza.goodpark.AppTest;
import com.seldedor.epark.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

/** The month's fee, an invoice added with the server's answers, the invoice list. */
public class InvoiceTest extends AppTest {
	/** the seeded orders GP0005 and GP0006 left this many minutes ago; only GP0006's month has an invoice */
	private static final int GP0005_OUT = 340, GP0006_OUT = 57480;

	private static InvoicingActivity open() {
		return Robolectric.buildActivity(InvoicingActivity.class).setup().get();
	}

	/** Picks the month of the moment minutes ago in the date dialog; waits for the month's fee or its toast. */
	private static void pickMonth(final InvoicingActivity page, long minutesAgo) {
		ShadowToast.reset();
		page.findViewById(R.id.text_changeyue).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis() - minutesAgo * 60000);
		dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(page, R.id.tv_fapiao_value).length() > 0 || ShadowToast.getTextOfLatestToast() != null);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void fill(InvoicingActivity page, String title, String content, String addr) {
		((EditText) page.findViewById(R.id.et_fapiaotitle)).setText(title);
		((EditText) page.findViewById(R.id.et_fapiaoneirong)).setText(content);
		((EditText) page.findViewById(R.id.et_fapiaodizhi)).setText(addr);
	}

	/** Presses add and answers the toast; waits for the server when asked to. */
	private static String add(InvoicingActivity page, boolean sent) {
		ShadowToast.reset();
		page.findViewById(R.id.btn_jiesuan_y).performClick();
		if (sent) {
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void addAnInvoiceForTheMonthAndSeeItListed() {
		InvoicingActivity page = open();
		assertEquals(TEL, text(page, R.id.tv_lianxidianhua_y));
		pickMonth(page, GP0005_OUT);
		assertTrue(text(page, R.id.tv_fapiao_value), text(page, R.id.tv_fapiao_value).matches("￥\\d+\\.\\d+"));
		fill(page, "测试科技有限公司", "停车服务费", "东城区东长安街2号");
		assertEquals("发票添加成功", add(page, true));

		page.findViewById(R.id.btn_kaipjl).performClick();
		Intent in = shadowOf(page).getNextStartedActivity();
		final InvoiceActivity2 list = Robolectric.buildActivity(InvoiceActivity2.class, in).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.list_invoice);
		waitFor(() -> lv.getAdapter() != null);
		ListAdapter a = lv.getAdapter();
		int header = lv.getHeaderViewsCount();
		assertEquals(2, a.getCount() - header);
		View item = a.getView(header + 1, null, lv);
		assertEquals("测试科技有限公司", ((TextView) item.findViewById(R.id.tv_fapiao_gname)).getText().toString());
		assertEquals("东城区东长安街2号", ((TextView) item.findViewById(R.id.tv_fapiao_addr)).getText().toString());
		assertEquals(text(page, R.id.tv_fapiao_value),
				"￥" + ((TextView) item.findViewById(R.id.tv_invoice_money)).getText().toString());
	}

	@Test
	public void addChecksAndAnswers() {
		InvoicingActivity page = open();
		assertEquals("信息不完整，请检查后重试", add(page, false));
		fill(page, "测试科技有限公司", "停车服务费", "东城区东长安街2号");
		pickMonth(page, GP0006_OUT);
		assertEquals("该月发票已经添加，请勿重新添加", add(page, true));

		// a month without fees drops the fee of the month picked before
		pickMonth(page, 120L * 24 * 60);
		assertEquals("选择月份没有消费金额", ShadowToast.getTextOfLatestToast());
		assertEquals("本月没有金额数据", add(page, false));

		// a title of blanks passes the screen's check, the server refuses it
		pickMonth(page, GP0005_OUT);
		fill(page, "  ", "停车服务费", "东城区东长安街2号");
		assertEquals("添加失败，请稍后重试", add(page, true));
		fill(page, "测试科技有限公司", "停车服务费", "东城区东长安街2号");

		// a fee that no longer matches what the month's orders paid
		ReflectionHelpers.setField(page, "p_Fee", "9999.0");
		assertEquals("金额有误，请联系客服人员", add(page, true));
	}

	@Test
	public void noInvoicesYet() {
		context().getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit().putString("tel", "13800000002").commit();
		Robolectric.buildActivity(InvoiceActivity2.class).setup();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("当前无数据", ShadowToast.getTextOfLatestToast());
	}

	/** Pulled down past the header and let go, the list shows that it refreshes until the refresh ends. */
	@Test
	public void pullToRefreshShowsTheRefreshingHeader() {
		ListView lv = (ListView) Robolectric.buildActivity(InvoiceActivity2.class).setup().get().findViewById(R.id.list_invoice);
		waitFor(() -> lv.getAdapter() != null);
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		for (int y = 300; y <= 400; y += 100) { // the first move goes to the row under the finger
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10, 400, 0));
		View header = lv.getAdapter().getView(0, null, lv);
		assertEquals("正在刷新", ((TextView) header.findViewById(R.id.tv_status)).getText().toString());
		assertEquals(0, header.getPaddingTop());
		waitFor(() -> header.getPaddingTop() < 0);
	}
}

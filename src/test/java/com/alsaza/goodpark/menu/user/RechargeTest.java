/*
 * Tests of the balance page and the recharge amount page run as TEL, whose balance is 100.0.
 * balance builds the balance page and waits until its text ends in 元, which only a successful load
 * shows. recharge opens the amount page with a balance passed in the count extra, and next types
 * an amount, presses next and returns the toast, or null when none came. The amount page checks
 * the amount and the account total, then starts the Alipay screen or, for WeChat, asks the server
 * first. Each payment path ends unpaid, and the balance is read again to show it did not change.
 */
package com.alsaza.goodpark.menu.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.pay.demo.PayDemoActivity2;
import com.alsaza.goodpark.AppTest;
import com.seldedor.epark.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The balance and a recharge through the billing stand-ins, which leave it unpaid. */
public class RechargeTest extends AppTest {

	private static RechargeActivity balance() {
		final RechargeActivity page = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		// A failed load writes an error text that does not end in 元, so this helper is only for
		// successful loads.
		waitFor(() -> ((TextView) page.findViewById(R.id.tv_hyye)).getText().toString().endsWith("元"));
		return page;
	}

	private static RechargeNowAcitivity recharge(String count) {
		Intent in = new Intent(context(), RechargeNowAcitivity.class).putExtra("count", count);
		return Robolectric.buildActivity(RechargeNowAcitivity.class, in).setup().get();
	}

	/** Types the amount, presses next and answers the toast (null when none came). */
	private static String next(RechargeNowAcitivity page, String amount) {
		ShadowToast.reset();
		((EditText) page.findViewById(R.id.et_value)).setText(amount);
		page.findViewById(R.id.bt_next).performClick();
		// Toasts are reset first, so null means this click raised none.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void rechargeByAlipayStaysUnpaid() {
		RechargeActivity page = balance();
		assertEquals("100.0元", ((TextView) page.findViewById(R.id.tv_hyye)).getText().toString());
		page.findViewById(R.id.bt_recharge).performClick();
		Intent in = shadowOf(page).getNextStartedActivity();
		// The balance page passes its balance as the count extra.
		assertEquals("100.0", in.getStringExtra("count"));

		RechargeNowAcitivity now = Robolectric.buildActivity(RechargeNowAcitivity.class, in).setup().get();
		// No toast means the amount passed and the pay screen was started.
		assertNull(next(now, "50"));
		Intent pay = shadowOf(now).getNextStartedActivity();
		assertEquals(PayDemoActivity2.class.getName(), pay.getComponent().getClassName());
		assertTrue(pay.getBooleanExtra("Recharge", false));
		// The amount goes into params as typed, here 50.
		assertEquals("leagureId=" + TEL + "&rechargeMoney=50", pay.getStringExtra("params"));
		assertTrue(now.isFinishing());

		PayDemoActivity2 alipay = Robolectric.buildActivity(PayDemoActivity2.class, pay).setup().get();
		// Backing out of the pay screen cancels it, and the balance stays at 100.0.
		alipay.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(alipay).getResultCode());
		assertEquals("100.0元", ((TextView) balance().findViewById(R.id.tv_hyye)).getText().toString());
	}

	@Test
	public void balanceFailuresEndTheWait() {
		// When the next balance query fails with status 500, the page shows a toast naming the
		// status and closes its wait dialog.
		failNext("queryLeagureAllInfo.do", 500);
		Robolectric.buildActivity(RechargeActivity.class).setup();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("服务器异常(500)，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// A failed answer with status 200 gives no toast; the message goes into the balance text
		// instead.
		failNext("queryLeagureAllInfo.do", 200);
		TextView shown = (TextView) Robolectric.buildActivity(RechargeActivity.class).setup().get().findViewById(R.id.tv_hyye);
		waitFor(() -> shown.length() > 0);
		assertEquals("数据异常，请重试", shown.getText().toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void amountChecks() {
		RechargeNowAcitivity page = recharge("100.0");
		assertEquals("金额不能为空", next(page, ""));
		// An amount with more than two decimals is refused, and the field is cleared.
		assertEquals("金额错误，请重新输入", next(page, "1.234"));
		assertEquals("", ((EditText) page.findViewById(R.id.et_value)).getText().toString());
		// A single recharge may not exceed 200, so 200.01 is refused.
		assertEquals("每次充值金额不能大于200，请重新输入", next(page, "200.01"));
		// 200 on top of 100 makes 300: allowed
		assertNull(next(page, "200"));
		assertTrue(page.isFinishing());
		assertEquals(PayDemoActivity2.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		page = recharge("250.5");
		// 250.5 plus 50 makes 300.5, over the 300 total, so nothing starts and the page stays
		// open.
		assertEquals("账户总额不能大于300，请检查后输入", next(page, "50"));
		assertFalse(page.isFinishing());
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void wechatAndUnionPay() {
		RechargeNowAcitivity page = recharge("100.0");
		// tv_more shows the other payment choices.
		page.findViewById(R.id.tv_more).performClick();
		((CheckBox) page.findViewById(R.id.cb_menu2_bankpay)).setChecked(true);
		assertEquals("银联支付暂未开放", next(page, "20"));

		((CheckBox) page.findViewById(R.id.cb_menu2_tencontpay)).setChecked(true);
		// Checking WeChat unchecks UnionPay, so only one choice stays checked.
		assertFalse(((CheckBox) page.findViewById(R.id.cb_menu2_bankpay)).isChecked());
		assertEquals("未安装微信", next(page, "20"));

		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Installing a package named com.tencent.mm makes the WeChat check pass.
		shadowOf(context().getPackageManager()).installPackage(wechat);
		failNext("weixinPay.do", 200);
		// The server's answer comes later, so the click itself raises no toast.
		assertNull(next(page, "20"));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("数据异常,无法支付", ShadowToast.getTextOfLatestToast());
		// After the failed request the page stays open, so the same page is tried again; this time
		// the request is not made to fail.
		assertFalse(page.isFinishing());
		assertNull(next(page, "20"));
		// the server's prepay goes to the WeChat stand-in, which pays nothing
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("微信支付不可用，未支付", ShadowToast.getTextOfLatestToast());
		// After the WeChat attempt the page finishes, and the balance is still 100.0.
		assertTrue(page.isFinishing());
		assertEquals("100.0元", ((TextView) balance().findViewById(R.id.tv_hyye)).getText().toString());
	}
}

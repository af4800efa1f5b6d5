/*
 * Exercises the pay screen and the card-pay flow it leads to. pay builds PayActivity with the
 * extras the orders page sends and waits until the server's fee is shown. open takes the intent
 * the app started last, checks its target class and builds that activity. cardPay builds
 * RechargePayActivity, waits for its amount, presses the last child of its root layout and waits
 * until the screen finishes or a new toast appears. Server state carries over between steps: the
 * balance falls from 100.0 to 85.0 after a 15.0 card payment.
 */
package com.alsaza.goodpark.menu.menu2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.alsaza.goodpark.AppTest;
import com.alsaza.goodpark.menu.Menu2ActivityTest;
import com.seldedor.epark.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.sql.Timestamp;

/** Pay an order (PayActivity): fee from the server, coupon, card pay with each answer, Alipay and WeChat, zero fee. */
public class PayActivityTest extends AppTest {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** PayActivity as the orders page opens it, once the fee has come. */
	static ActivityController<PayActivity> pay(String orderId, String totalMoney) {
		// parkTime and totalTime are empty and timeOutSeconds is "0"; callers change only orderId
		// and totalMoney.
		Intent i = new Intent(context(), PayActivity.class).putExtra("orderId", orderId).putExtra("parkName", "停车场")
				.putExtra("carNum", "京A12345").putExtra("parkTime", "").putExtra("totalTime", "")
				.putExtra("totalMoney", totalMoney).putExtra("timeOutSeconds", "0");
		ActivityController<PayActivity> c = Robolectric.buildActivity(PayActivity.class, i).setup();
		// The fee text stays empty until the server answers.
		waitFor(() -> text(c.get(), R.id.tv_pay_feePay).length() > 0);
		return c;
	}

	/** Opens the activity the app started last, and checks which it is. */
	static <T extends Activity> T open(Class<T> type) {
		Intent next = Menu2ActivityTest.next();
		// Fails at once, naming both classes, when the app started some other screen.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Card pay: waits for the amount, presses pay (android:onClick) and waits for the answer. */
	static RechargePayActivity cardPay(Intent intent) {
		RechargePayActivity card = Robolectric.buildActivity(RechargePayActivity.class, intent).setup().get();
		// The pattern accepts any signed decimal followed by 元, so a zero or negative amount also
		// counts as loaded.
		waitFor(() -> text(card, R.id.tv_rechargePay_money).matches("[-\\d.]+元"));
		// The pay button is found by position: it is the last child of the inflated layout, which
		// is the first child of the content frame.
		ViewGroup root = (ViewGroup) ((ViewGroup) card.findViewById(android.R.id.content)).getChildAt(0);
		// The text of the latest toast is kept before the click. != compares references, so the
		// wait ends as soon as the latest toast's text object changes.
		String before = ShadowToast.getTextOfLatestToast();
		root.getChildAt(root.getChildCount() - 1).performClick();
		waitFor(() -> card.isFinishing() || ShadowToast.getTextOfLatestToast() != before);
		return card;
	}

	@Test
	public void paysAParkedOrderWithTheCard() {
		Menu2ActivityTest.items(Menu2ActivityTest.openOrders()).get("GP0002").findViewById(R.id.bt_menu2_pay2).performClick();
		PayActivity pay = open(PayActivity.class);
		waitFor(() -> text(pay, R.id.tv_pay_feePay).length() > 0);
		// For GP0002 the server gives a fee of 15.0 and an overtime of 135 minutes, and the amount
		// paid starts at 0.0.
		assertEquals("15.0", text(pay, R.id.tv_pay_feePay));
		assertEquals("0.0", text(pay, R.id.tv_paid));
		assertEquals("已超出免费时间135分钟", text(pay, R.id.textView2));
		assertEquals("余额:100.0元", text(pay, R.id.tv_pay_overage));

		// The card is chosen here. Without this choice, pay leads to Alipay, as the Alipay test
		// shows.
		pay.findViewById(R.id.cb_menu2_cardpay).performClick();
		pay.findViewById(R.id.bt_menu2_pay).performClick();
		RechargePayActivity card = cardPay(Menu2ActivityTest.next());
		assertEquals("15.0元", text(card, R.id.tv_rechargePay_money));
		RechargePayResultActivity result = open(RechargePayResultActivity.class);
		assertEquals("GP0002", text(result, R.id.tv_rechargePayResult_orderId));
		assertEquals("15.0元", text(result, R.id.tv_rechargePayResult_money));
		result.findViewById(R.id.bt_rechargePayResult_back).performClick();
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// bt_menu2_pay is a static field, so its state can be read without the instance; it is
		// expected to be disabled after a successful payment.
		assertFalse(PayActivity.bt_menu2_pay.isEnabled());

		PayActivity again = pay("GP0003", "6.0").get();
		// 100.0 − 15.0 = 85.0: a fresh pay screen for another order reads the balance left after
		// the card payment.
		assertEquals("余额:85.0元", text(again, R.id.tv_pay_overage));
	}

	/** The chosen coupon lowers the fee and goes with the card pay; the next order's fee is not lowered by it. */
	@Test
	public void aChosenCouponLowersTheFee() {
		ActivityController<PayActivity> c = pay("GP0002", "15.0");
		c.get().findViewById(R.id.layout_pay_chooseCoupon2).performClick();
		CouponChooseActivity choose = open(CouponChooseActivity.class);
		ListView coupons = (ListView) choose.findViewById(R.id.list_menu2_couponChoose);
		waitFor(() -> coupons.getAdapter() != null);
		assertEquals(2, coupons.getAdapter().getCount());
		// Position 1 is the second of the two coupons, whose id C002 and value 10.0 are checked
		// later.
		coupons.performItemClick(null, 1, 1);
		assertTrue(choose.isFinishing());
		// The lowered fee is only expected after a pause and resume, which replays coming back
		// from the chooser.
		c.pause().resume();
		// 15.0 minus the 10.0 coupon gives 5.0.
		waitFor(() -> text(c.get(), R.id.tv_pay_feePay).equals("5.0"));
		assertEquals("10.0元优惠券", text(c.get(), R.id.tv_pay_couponValue));
		// A pay screen for GP0003 still shows its full 6.0, so the chosen coupon does not apply to
		// another order.
		assertEquals("6.0", text(pay("GP0003", "6.0").get(), R.id.tv_pay_feePay));
		c.pause().resume();// 再回到页面: 选的优惠券仍在
		// settle gives the resumed screen time to reload before the fee is read again, and it must
		// still be 5.0.
		settle(300);
		assertEquals("5.0", text(c.get(), R.id.tv_pay_feePay));

		c.get().findViewById(R.id.cb_menu2_cardpay).performClick();
		c.get().findViewById(R.id.bt_menu2_pay).performClick();
		Intent card = Menu2ActivityTest.next();
		// The chosen coupon's id is carried on the card-pay intent.
		assertEquals("C002", card.getStringExtra("couponId"));
		assertEquals("5.0元", text(cardPay(card), R.id.tv_rechargePay_money));
		// The result screen receives realFee 5.0, the fee after the coupon.
		assertEquals("5.0", open(RechargePayResultActivity.class).getIntent().getStringExtra("realFee"));
	}

	/**
	 * Uses totalMoney "0" and no coupon, so each outcome depends only on the order id.
	 */
	private static Intent card(String orderId) {
		return new Intent(context(), RechargePayActivity.class).putExtra("orderId", orderId).putExtra("totalMoney", "0")
				.putExtra("couponId", "").putExtra("couponValue", "0.0");
	}

	@Test
	public void cardPayTellsEachRefusal() {
		// Each order id gets its own refusal from the server; for GP0001 the payment simply fails.
		cardPay(card("GP0008"));
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		cardPay(card("GP0004"));
		assertEquals("订单已结束", ShadowToast.getTextOfLatestToast());
		cardPay(card("GP0009"));
		assertEquals("没有绑定充值卡", ShadowToast.getTextOfLatestToast());
		RechargePayActivity free = cardPay(card("GP0001"));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		// After a failure the card screen stays open and starts no result screen.
		assertFalse(free.isFinishing());
		assertNull(Menu2ActivityTest.next());
	}

	/** A failed fee or pay request is told, its dialog closed, and pay works again; after 30 s pay only says so. */
	@Test
	public void cardPayTellsFailuresAndTheTimeout() {
		// The next payTheOrder.do request is made to answer 500, and the toast is expected to
		// carry that code.
		failNext("payTheOrder.do", 500);
		RechargePayActivity card = cardPay(card("GP0002"));
		assertEquals("服务器异常(500)，请稍后再试", ShadowToast.getTextOfLatestToast());
		// The progress dialog is expected to be closed after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// pay(null) calls the click handler directly; a second try after the failure must succeed
		// and finish the screen.
		card.pay(null);
		waitFor(card::isFinishing);

		// With -1, the fee request is expected to fail as a network error, as the awaited toast
		// shows.
		failNext("queryLeagureOrderFee.do", -1);
		RechargePayActivity late = Robolectric.buildActivity(RechargePayActivity.class, card("GP0003")).setup().get();
		waitFor(() -> "网络连接失败，请检查您的网络状态".equals(ShadowToast.getTextOfLatestToast()));
		failNext("queryLeagureOrderFee.do", 0);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Setting the private field t 31 s in the past puts the screen beyond its 30-second limit
		// without any waiting.
		ReflectionHelpers.setField(late, "t", new Timestamp(System.currentTimeMillis() - 31000));// 31 秒后
		late.pay(null);
		// Once the limit has passed, pay only shows the timeout toast and leaves no dialog
		// showing.
		assertEquals("操作超时,请返回", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** An order without a total yet (an empty extra) opens with the server's fee. */
	@Test
	public void anEmptyTotalOpensWithTheFee() {
		PayActivity pay = pay("GP0002", "").get();
		assertEquals("15.0", text(pay, R.id.tv_pay_feePay));
		// With an empty totalMoney extra, the fee still comes from the server and
		// tv_menu2_pay_dola is hidden.
		assertEquals(View.INVISIBLE, pay.findViewById(R.id.tv_menu2_pay_dola).getVisibility());
	}

	/** Alipay and WeChat reach their billing stand-ins; the order stays unpaid. */
	@Test
	public void alipayAndWechatLeaveTheOrderUnpaid() {
		PayActivity pay = pay("GP0002", "15.0").get();
		// With no pay method chosen, pay opens Alipay and passes the orderId along.
		pay.findViewById(R.id.bt_menu2_pay).performClick();
		PayDemoActivity alipay = open(PayDemoActivity.class);
		assertEquals("GP0002", alipay.getIntent().getStringExtra("orderId"));

		PayActivity wx = pay("GP0002", "15.0").get();
		wx.findViewById(R.id.cb_menu2_tencontpay).performClick();
		wx.findViewById(R.id.bt_menu2_pay).performClick();
		// WeChat is refused until a package named com.tencent.mm is installed in the shadow
		// package manager.
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
		PackageInfo weixin = new PackageInfo();
		weixin.packageName = "com.tencent.mm";
		shadowOf(context().getPackageManager()).installPackage(weixin);
		wx.findViewById(R.id.bt_menu2_pay).performClick();
		// With WeChat present the screen finishes. The prepay id it built starts with "wx", yet
		// the toast says the order is not paid.
		waitFor(wx::isFinishing);
		assertEquals("微信支付不可用，未支付", ShadowToast.getTextOfLatestToast());
		assertTrue(wx.req.prepayId.startsWith("wx"));

		// A new pay screen still shows 0.0 paid and 15.0 due.
		PayActivity after = pay("GP0002", "15.0").get();
		assertEquals("0.0", text(after, R.id.tv_paid));
		assertEquals("15.0", text(after, R.id.tv_pay_feePay));
	}

	@Test
	public void aZeroFeeIsRefused() {
		PayActivity pay = pay("GP0001", "0.0").get();
		assertEquals("0.0", text(pay, R.id.tv_pay_feePay));
		pay.findViewById(R.id.bt_menu2_pay).performClick();
		// A zero fee is refused with a toast, and no screen is started, so next returns null.
		assertEquals("金额为0，无需支付", ShadowToast.getTextOfLatestToast());
		assertNull(Menu2ActivityTest.next());
	}
}

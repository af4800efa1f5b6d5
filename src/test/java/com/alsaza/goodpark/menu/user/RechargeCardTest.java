/*
 * Tests of the recharge card page, its bind page and the auto / manual pay setting run as a member
 * with a card (the default TEL) or as NO_CARD. open resets toasts and waits until the page has
 * either shown its switch row or raised a toast, the two ways its load can end. Each change is
 * checked by opening the page again, so the test passes only if the server kept the state, not
 * just the screen. bind types a number, presses bind and returns the toast it caused.
 */
package com.alsaza.goodpark.menu.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alsaza.goodpark.AppTest;
import com.alsaza.goodpark.view.WiperSwitch;
import com.seldedor.epark.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The recharge card page, binding a card and its auto / manual pay. */
public class RechargeCardTest extends AppTest {
	/** a seeded member without a card */
	private static final String NO_CARD = "13800000003";

	private static void logIn(String tel) {
		context().getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit().putString("tel", tel).commit();
	}

	private static ActivityController<RechargeCardActivity> open() {
		// Without the reset, an older toast would end the wait below before this page has loaded.
		ShadowToast.reset();
		final ActivityController<RechargeCardActivity> c = Robolectric.buildActivity(RechargeCardActivity.class).setup();
		// A loaded card shows the switch row; a member without a card gets a toast instead, so
		// either one ends the wait.
		waitFor(() -> c.get().findViewById(R.id.lin_wip1).getVisibility() == View.VISIBLE
				|| ShadowToast.getTextOfLatestToast() != null);
		return c;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types the number on the bind page, presses bind and answers the toast that comes. */
	private static String bind(RechargeCardBindActivity bind, String number) {
		ShadowToast.reset();
		((EditText) bind.findViewById(R.id.et_user_recharge_card_bind_card_num)).setText(number);
		bind.findViewById(R.id.bt_user_recharge_card_bind_bind).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void bindACardWhenNoneIsBound() {
		logIn(NO_CARD);
		ActivityController<RechargeCardActivity> c = open();
		RechargeCardActivity page = c.get();
		assertEquals("未绑定充值卡", ShadowToast.getTextOfLatestToast());
		assertEquals("No:", text(page, R.id.tv_user_recharge_card_num));
		assertEquals(View.VISIBLE, page.findViewById(R.id.bt_recharge_card_bind).getVisibility());

		page.findViewById(R.id.bt_recharge_card_bind).performClick();
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(RechargeCardBindActivity.class.getName(), next.getComponent().getClassName());
		// Pausing while the bind page is in front, and resuming after it, lets the page reload;
		// the number shows only after resume.
		c.pause();
		RechargeCardBindActivity bind = Robolectric.buildActivity(RechargeCardBindActivity.class, next).setup().get();
		// 8800002 binds for a member who has no card.
		assertEquals("充值卡绑定成功", bind(bind, "8800002"));
		assertTrue(bind.isFinishing());

		c.resume();
		waitFor(() -> text(page, R.id.tv_user_recharge_card_num).equals("No:8800002"));
		// With a card bound the bind button is hidden, and the new card starts in manual pay.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.bt_recharge_card_bind).getVisibility());
		assertEquals("手动支付", text(page, R.id.bt_rechargeCard_autoPay));
	}

	@Test
	public void bindAnswersKeepThePageOpen() {
		logIn(NO_CARD);
		RechargeCardBindActivity bind = Robolectric.buildActivity(RechargeCardBindActivity.class).setup().get();
		bind.findViewById(R.id.bt_user_recharge_card_bind_bind).performClick();
		// An empty number is refused at once, so no wait is needed.
		assertEquals("请输入充值卡号", ShadowToast.getTextOfLatestToast());
		// Each of these numbers draws its own refusal: unknown card, bad state and already bound.
		assertEquals("没有该充值卡", bind(bind, "8809999"));
		assertEquals("充值卡状态异常", bind(bind, "8800003"));
		assertEquals("该卡已绑定", bind(bind, "8800004"));
		assertFalse(bind.isFinishing());

		// a member who holds a card already: the server refuses a second one
		logIn(TEL);
		bind = Robolectric.buildActivity(RechargeCardBindActivity.class).setup().get();
		// TEL already holds 8800001, as the last test shows.
		assertEquals("充值卡绑定异常", bind(bind, "8800002"));
		assertFalse(bind.isFinishing());
	}

	@Test
	public void autoPaySwitchedBothWaysIsKeptOnTheServer() {
		RechargeCardActivity page = open().get();
		assertEquals("No:8800001", text(page, R.id.tv_user_recharge_card_num));
		assertEquals("手动支付", text(page, R.id.bt_rechargeCard_autoPay));

		// the text button turns manual pay into auto pay
		ShadowToast.reset();
		page.findViewById(R.id.bt_rechargeCard_autoPay).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("设置成功,充值卡支付进入 自动支付 模式", ShadowToast.getTextOfLatestToast());
		// Reopening reads the mode back from the server.
		page = open().get();
		assertEquals("自动支付", text(page, R.id.bt_rechargeCard_autoPay));

		// the switch turns it back to manual pay
		ShadowToast.reset();
		((WiperSwitch) page.findViewById(R.id.wip1)).performClick();
		// The label changes as soon as the switch is clicked, before the server answers with its
		// toast.
		assertEquals("手动支付", text(page, R.id.bt_rechargeCard_autoPay));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("设置成功,充值卡支付进入 手动支付 模式", ShadowToast.getTextOfLatestToast());
		assertEquals("手动支付", text(open().get(), R.id.bt_rechargeCard_autoPay));
	}
}

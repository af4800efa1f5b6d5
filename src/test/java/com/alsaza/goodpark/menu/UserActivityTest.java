/*
 * Tests the user centre tab in MainActivity. open() clicks the user entry, takes the child page
 * and waits until the balance text is filled, the sign that the member's data has arrived. The
 * tests read the member fields, flip the auto-pay switch and confirm the change on the server and
 * in preferences, check that failures restore the switch, check the screen each entry starts, and
 * check the avatar for a saved image and for a new member.
 */
package com.alsaza.goodpark.menu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsaza.goodpark.AppTest;
import com.alsaza.goodpark.MainActivity;
import com.alsaza.goodpark.MyApplication;
import com.alsaza.goodpark.menu.user.CarNumActivity;
import com.alsaza.goodpark.menu.user.CarNumTest;
import com.alsaza.goodpark.menu.user.CouponActivity;
import com.alsaza.goodpark.menu.user.InvoicingActivity;
import com.alsaza.goodpark.menu.user.RechargeActivity;
import com.alsaza.goodpark.menu.user.RechargeCardActivity;
import com.alsaza.goodpark.menu.user.UserInfoActivity;
import com.alsaza.goodpark.menu.user.UserInfoTest;
import com.alsaza.goodpark.utils.SpTools;
import com.alsaza.goodpark.view.SwitchView;
import com.seldedor.epark.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The user centre page in the main screen. */
public class UserActivityTest extends AppTest {
	private MainActivity main;
	private UserActivity page;

	private void open() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.user).performClick();
		page = (UserActivity) main.getLocalActivityManager().getCurrentActivity();
		waitFor(() -> text(R.id.tv_user_overage).length() > 0);
	}

	private String text(int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private boolean autoPayOn() {
		// The switch keeps its state in a private field, read here by reflection.
		return ReflectionHelpers.getField(page.findViewById(R.id.auto_swicth), "checked");
	}

	/** Flips the switch and waits for the answer (the page shows it half a second later). */
	private void flipAutoPay() {
		((SwitchView) page.findViewById(R.id.auto_swicth)).performClick();
		// Clearing the toasts first lets the wait tell this flip's answer from an earlier one.
		ShadowToast.reset();
		waitFor(() -> {
			// Each poll advances the main looper by 100 ms, because the page shows the answer with
			// a delay.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return ShadowToast.getTextOfLatestToast() != null;
		});
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theMembersPageAndAutoPay() throws Exception {
		open();
		assertEquals("张伟", text(R.id.et_user_nameAndSex));
		assertEquals("先生", text(R.id.tv_user_sex));
		assertEquals(TEL, text(R.id.tv_user_tel));
		assertEquals("京A12345", text(R.id.tv_user_carNum));
		// The balance is shown with one decimal and a yuan suffix.
		assertEquals("100.0元", text(R.id.tv_user_overage));

		assertFalse(autoPayOn());
		flipAutoPay();
		assertTrue(autoPayOn());
		// Reads the member's record from the server as text: switched on, autoPay is "0101";
		// switched off, "0102".
		assertTrue(CarNumTest.server("/api/leaguer/queryLeagureAllInfo.do?leagureId=" + TEL).contains("\"autoPay\":\"0101\""));
		flipAutoPay();
		assertFalse(autoPayOn());
		assertTrue(CarNumTest.server("/api/leaguer/queryLeagureAllInfo.do?leagureId=" + TEL).contains("\"autoPay\":\"0102\""));
		// The preference holds the same value as the server.
		assertEquals("0102", SpTools.getString(context(), "autopay", ""));
	}

	@Test
	public void autoPayFailureToldAndSwitchRestored() {
		open();
		SwitchView sw = (SwitchView) page.findViewById(R.id.auto_swicth);
		// A 500 answer gives a network-error toast, the switch stays off and the progress dialog
		// is closed.
		failNext("updateLeagureAutoPayState.do", 500);
		sw.performClick();
		waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(autoPayOn());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// With -1 the request fails differently and the toast asks the user to check the network.
		failNext("updateLeagureAutoPayState.do", -1);
		sw.performClick();
		waitFor(() -> "网络连接失败，请检查您的网络状态".equals(ShadowToast.getTextOfLatestToast()));
		failNext("updateLeagureAutoPayState.do", 0);
		assertFalse(autoPayOn());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void eachItemOpensItsScreen() {
		open();
		// Entries and the screens they must start are matched by index.
		int[] items = { R.id.layout_hyye, R.id.layout_user_car_num, R.id.layout_user_membercard,
				R.id.layout_user_rechargecard, R.id.layout_user_invoice, R.id.iv_userInfo };
		Class<?>[] screens = { RechargeActivity.class, CarNumActivity.class, RechargeCardActivity.class,
				CouponActivity.class, InvoicingActivity.class, UserInfoActivity.class };
		for (int i = 0; i < items.length; i++) {
			page.findViewById(items[i]).performClick();
			// Intents are read from the host's shadow, because the child page's starts are
			// recorded there.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// The credit-card entry only shows a not-yet-available toast and starts nothing.
		page.findViewById(R.id.layout_user_creditcard).performClick();
		assertEquals("此功能尚未开放 ", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void savedAvatarShown() throws Exception {
		// Writes a 120 × 90 PNG at the member's avatar path before the page opens.
		UserInfoTest.png(MyApplication.getImgFile(TEL + ".png"), 120, 90);
		open();
		Drawable d = ((ImageView) page.findViewById(R.id.iv_userInfo)).getDrawable();
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		// The 120 × 90 size shows that the saved file is displayed, not the default image.
		assertEquals(120, b.getWidth());
		assertEquals(90, b.getHeight());
	}

	@Test
	public void newMemberWithoutNameOrPlate() {
		// Switches to a member with no name, no plate and no balance.
		context().getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit().putString("tel", "13900000009").commit();
		open();
		assertEquals("您好", text(R.id.et_user_nameAndSex));
		assertEquals("先生", text(R.id.tv_user_sex));
		assertEquals("未绑定", text(R.id.tv_user_carNum));
		assertEquals("0.0元", text(R.id.tv_user_overage));
		ImageView avatar = (ImageView) page.findViewById(R.id.iv_userInfo);
		// Without a saved image the avatar falls back to the user drawable.
		assertEquals(R.drawable.user, shadowOf(avatar.getDrawable()).getCreatedFromResId());
	}
}

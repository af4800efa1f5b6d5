/*
 * Tests walk the three add-card screens in order and check that each one refuses blank fields.
 * next asserts which screen was started and that the current one is finishing. It then builds the
 * new screen from the captured intent, so any extras the screens pass reach the next step as they
 * would in the app. The card number from step one is read back from preferences.
 */
package com.alsaza.goodpark.menu.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alsaza.goodpark.AppTest;
import com.alsaza.goodpark.utils.SpTools;
import com.seldedor.epark.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Adding a credit card in three steps, back to the list. */
public class CreditCardTest extends AppTest {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The next screen started, created from its intent. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// When no activity was started this is null, and the next line fails with a
		// NullPointerException before the class check.
		Intent in = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), in.getComponent().getClassName());
		assertTrue(from.isFinishing());
		return Robolectric.buildActivity(type, in).setup().get();
	}

	@Test
	public void threeStepsBackToTheList() {
		CreditCardActivity list = Robolectric.buildActivity(CreditCardActivity.class).setup().get();
		list.findViewById(R.id.btn_addxinyongka).performClick();
		CreditCardAdd_1Activity one = next(list, CreditCardAdd_1Activity.class);
		type(one, R.id.et_user_credit_card_add1_username, "张伟");
		type(one, R.id.et_user_credit_card_add1_card_num, "6222 0200 1234 5678");
		one.findViewById(R.id.bt_user_creditcard_add_1_next).performClick();
		// The number typed with spaces, 6222 0200 1234 5678, is stored as 6222020012345678 under
		// addbcreditcard.
		assertEquals("6222020012345678", SpTools.getString(one, "addbcreditcard", ""));

		CreditCardAdd_2Activity two = next(one, CreditCardAdd_2Activity.class);
		type(two, R.id.et_user_credit_card_add2_cardKind, "信用卡");
		type(two, R.id.et_user_credit_card_add2_safecode, "123");
		type(two, R.id.et_user_credit_card_add2_tel, TEL);
		two.findViewById(R.id.bt_user_creditcard_add_2_next).performClick();

		CreditCardAdd_3Activity three = next(two, CreditCardAdd_3Activity.class);
		three.findViewById(R.id.bt_user_creditcard_add_3).performClick();
		// The last step returns to the list screen and finishes itself.
		next(three, CreditCardActivity.class);
	}

	@Test
	public void emptyFieldsAreRefused() {
		CreditCardAdd_1Activity one = Robolectric.buildActivity(CreditCardAdd_1Activity.class).setup().get();
		type(one, R.id.et_user_credit_card_add1_username, "张伟");
		// Three spaces count as empty, so the card number is refused.
		type(one, R.id.et_user_credit_card_add1_card_num, "   ");
		one.findViewById(R.id.bt_user_creditcard_add_1_next).performClick();
		assertEquals("请输入持卡人或卡号", ShadowToast.getTextOfLatestToast());
		assertFalse(one.isFinishing());

		CreditCardAdd_2Activity two = Robolectric.buildActivity(CreditCardAdd_2Activity.class).setup().get();
		int[] fields = { R.id.et_user_credit_card_add2_cardKind, R.id.et_user_credit_card_add2_safecode,
				R.id.et_user_credit_card_add2_tel };
		// Each pass leaves one field blank and fills the others with 123, so each field is shown
		// to be checked on its own; the toast is reset so each pass sees the toast from its own
		// click.
		for (int empty = 0; empty < fields.length; empty++) {
			ShadowToast.reset();
			for (int i = 0; i < fields.length; i++) {
				type(two, fields[i], i == empty ? " " : "123");
			}
			two.findViewById(R.id.bt_user_creditcard_add_2_next).performClick();
			assertEquals("请输入正确的卡类型,安全码及预留手机号", ShadowToast.getTextOfLatestToast());
		}
		// None of the three refusals finishes the screen.
		assertFalse(two.isFinishing());
	}
}

/*
 * Covers both ways of adding a plate. CarNumAddActivity2 is opened from the plate list and typed
 * into through its static popup keyboard pup, whose three grids are searched for each key.
 * CarNumAddActivity first sends the user through a province chooser and a letter chooser, then
 * takes the rest of the plate in a text field. The field page holds the keyboard screen built most
 * recently, and tap, plate and add act on it. Results are read from toasts, from
 * CarNumTest.serverPlates and from the loginInfo shared preferences.
 */
package com.alsaza.goodpark.menu.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsaza.goodpark.AppTest;
import com.seldedor.epark.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** A plate added with the plate keyboard, or with the province and letter chosen first. */
public class CarNumAddTest extends AppTest {
	private CarNumAddActivity2 page;

	/** The add screen as the plate list opens it (the list has told the app the member's plates). */
	private void open() {
		CarNumActivity plates = Robolectric.buildActivity(CarNumActivity.class).setup().get();
		// More than one row means the list has loaded the member's plates before the add button is
		// pressed.
		waitFor(() -> ((ListView) plates.findViewById(R.id.list_user_car_num)).getChildCount() > 1);
		plates.findViewById(R.id.bt_car_num_add).performClick();
		Intent add = shadowOf(plates).getNextStartedActivity();
		assertEquals(CarNumAddActivity2.class.getName(), add.getComponent().getClassName());
		page = Robolectric.buildActivity(CarNumAddActivity2.class, add).setup().get();
		// Tapping the plate text opens the keyboard popup.
		page.findViewById(R.id.tv_bindnum_y).performClick();
	}

	/** Taps the keys on the keyboard (← erases). */
	private void type(String keys) {
		for (char c : keys.toCharArray()) {
			tap(String.valueOf(c));
		}
	}

	private void tap(String key) {
		// The province, letter and other grids are searched in that order, and the first item
		// whose map holds the key as a value is tapped.
		for (int grid : new int[] { R.id.grv_boardprovience, R.id.grv_boardcity, R.id.grv_boardother }) {
			GridView g = (GridView) CarNumAddActivity2.pup.getContentView().findViewById(grid);
			for (int i = 0; i < g.getAdapter().getCount(); i++) {
				if (((Map<?, ?>) g.getAdapter().getItem(i)).containsValue(key)) {
					// The item view comes from the adapter because performItemClick needs one; the
					// looper is then idled so the click's posted work finishes before the next
					// key.
					g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
					shadowOf(page.getMainLooper()).idle();
					return;
				}
			}
		}
		// A key that is in no grid fails the test at once.
		throw new AssertionError("no key " + key);
	}

	private String plate() {
		return ((TextView) page.findViewById(R.id.tv_bindnum_y)).getText().toString();
	}

	private void add() {
		// btn_b_queding closes the keyboard before the add button is pressed.
		CarNumAddActivity2.pup.getContentView().findViewById(R.id.btn_b_queding).performClick();
		page.findViewById(R.id.btnaddcar).performClick();
	}

	@Test
	public void plateAddedWithTheKeyboard() throws Exception {
		open();
		// ← erases the 9, so 京H1239←45 leaves 京H12345.
		type("京H1239←45");
		assertEquals("京H12345", plate());
		add();
		waitFor(() -> page.isFinishing());
		assertEquals("车牌:京H12345绑定成功", ShadowToast.getTextOfLatestToast());
		// The server lists the new plate paired with 2901, and it is also saved as carNum in
		// loginInfo.
		assertTrue(CarNumTest.serverPlates().contains("京H12345=2901"));
		assertEquals("京H12345", context().getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getString("carNum", ""));
	}

	@Test
	public void wrongPlatesRefused() throws Exception {
		open();
		// The sixth digit is refused with a toast, and the plate stays at seven characters.
		type("京H123456");
		assertEquals("车牌号码过长，请检查输入", ShadowToast.getTextOfLatestToast());
		assertEquals("京H12345", plate());
		// Two erasures leave 京H123, which add refuses as too short; the server never receives it.
		type("←←");
		add();
		assertEquals("请输入正确车牌号", ShadowToast.getTextOfLatestToast());
		settle(300);
		assertFalse(page.isFinishing());
		assertFalse(CarNumTest.serverPlates().contains("京H123"));
	}

	@Test
	public void plateInTheListRefused() throws Exception {
		open();
		// 京C11111 is already in the member's list, so add is refused and the server entry stays
		// paired with 2902.
		type("京C11111");
		add();
		assertEquals("您已经绑定了该车牌", ShadowToast.getTextOfLatestToast());
		settle(300);
		assertFalse(page.isFinishing());
		assertTrue(CarNumTest.serverPlates().contains("京C11111=2902"));
	}

	@Test
	public void plateBoundByAnotherOffersAnAppeal() {
		open();
		type("京D22222");
		add();
		// The answer arrives later. A plate bound by another member raises a dialog whose first
		// item opens Activity_FindCard, and the plate is saved as scarnum.
		waitFor(() -> "车牌:京D22222已被绑定".equals(ShadowToast.getTextOfLatestToast()));
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(choice.isShowing());
		shadowOf(choice).clickOnItem(0);
		Intent appeal = shadowOf(page).getNextStartedActivity();
		assertEquals(Activity_FindCard.class.getName(), appeal.getComponent().getClassName());
		assertEquals("京D22222", context().getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getString("scarnum", ""));
		assertFalse(page.isFinishing());
	}

	@Test
	public void noAppealOfferedOnceTheScreenIsLeft() {
		open();
		type("京D22222");
		add();
		// Finishing the screen before the answer arrives means no dialog is shown, though the
		// toast still is.
		page.finish();
		waitFor(() -> "车牌:京D22222已被绑定".equals(ShadowToast.getTextOfLatestToast()));
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(choice == null || !choice.isShowing());
	}

	@Test
	public void provinceAndLetterStoredOpenTheKeyboard() {
		// With province and letter stored, a new keyboard screen shows the popup by itself, and
		// typing continues after them.
		context().getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit()
				.putString("province", "京").putString("cityCode", "H").commit();
		page = Robolectric.buildActivity(CarNumAddActivity2.class).setup().get();
		shadowOf(page.getMainLooper()).idle();
		assertTrue(CarNumAddActivity2.pup.isShowing());
		type("12345");
		assertEquals("京H12345", plate());
	}

	/** Taps the grid's item and returns the screen the tap opened, if any. */
	private static Intent choose(Activity chooser, int grid, int position) {
		GridView g = (GridView) chooser.findViewById(grid);
		g.performItemClick(g.getAdapter().getView(position, null, g), position, position);
		// Choosing an item closes the chooser, and the next screen, if any, is read from the
		// intents it started.
		assertTrue(chooser.isFinishing());
		return shadowOf(chooser).getNextStartedActivity();
	}

	@Test
	public void provinceAndLetterChosenFirst() throws Exception {
		ActivityController<CarNumAddActivity> c = Robolectric.buildActivity(CarNumAddActivity.class).setup();
		CarNumAddActivity add = c.get();
		Intent province = shadowOf(add).getNextStartedActivity();
		assertEquals(ProvinceChooseActivity.class.getName(), province.getComponent().getClassName());
		Intent city = choose(Robolectric.buildActivity(ProvinceChooseActivity.class, province).setup().get(),
				R.id.gv_user_province, 1);
		assertEquals(CityCodeChooseActivity.class.getName(), city.getComponent().getClassName());
		choose(Robolectric.buildActivity(CityCodeChooseActivity.class, city).setup().get(), R.id.gv_user_cityCode, 1);
		// Pause and resume bring the add screen back to the front, where it picks up both choices.
		c.pause().resume();
		assertEquals("沪B", ((EditText) add.findViewById(R.id.et_user_car_num_add_num)).getText().toString());

		add.findViewById(R.id.button_user_car_num_add).performClick();
		// With only 沪B in the first field, an empty second field is refused.
		assertEquals("车牌号不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.et_user_car_num_add_num2)).setText("12345");
		add.findViewById(R.id.button_user_car_num_add).performClick();
		waitFor(() -> add.isFinishing());
		assertEquals("车牌:沪B12345绑定成功", ShadowToast.getTextOfLatestToast());
		assertTrue(CarNumTest.serverPlates().contains("沪B12345=2901"));
		// the next plate added with the keyboard starts empty
		page = Robolectric.buildActivity(CarNumAddActivity2.class).setup().get();
		assertEquals("", plate());
	}
}

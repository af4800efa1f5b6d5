/*
 * Tests the find-my-car map page against the stub's seed members: the first member's two parked
 * cars, a chooser that centres the map on one, a car's panel with its distance, route planning and
 * its cancel, the location-off case, and members with no parked car. open builds MainActivity,
 * clicks the third menu entry and advances the looper past the page's one-second wait;
 * openFindMyCar then waits for a dialog other than the progress dialog and returns it, handing the
 * page back through a one-element array. Members are switched by rewriting "tel" in loginInfo
 * before opening.
 */
package com.alsaza.goodpark.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alsaza.goodpark.AppTest;
import com.alsaza.goodpark.MainActivity;
import com.alsaza.goodpark.menu.user.CarNumAddActivity2;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapTaps;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.seldedor.epark.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** Find my car (Menu3Activity): the parked cars as markers with a chooser, a car's panel, the route and its cancel, no car. */
public class Menu3ActivityTest extends AppTest {

	/** Opens the page from the main screen; it asks for the cars a second after it shows. */
	static Menu3Activity open() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.layout_menu3).performClick();
		// 1100 ms covers the page's one-second wait before it asks for the cars, with 100 ms to
		// spare.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		return (Menu3Activity) main.getLocalActivityManager().getCurrentActivity();
	}

	/** Opens the page; answers the dialog it shows. */
	static AlertDialog openFindMyCar(Menu3Activity[] page) {
		page[0] = open();
		// ProgressDialog is an AlertDialog, so the loading dialog would also be the latest one;
		// excluding it waits for the chooser or the offer to bind a plate.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String text(Menu3Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheParkedCarsAndRoutesToOne() {
		Menu3Activity[] page = new Menu3Activity[1];
		AlertDialog chooser = openFindMyCar(page);
		BaiduMap map = ((MapView) page[0].findViewById(R.id.mv_view)).getMap();
		// One marker per parked car; the chooser lists the plates in that order, and item 1
		// (京B67890) centres the map on its car at 39.9155, 116.4105.
		assertEquals(2, MapTaps.markers(map).size());
		assertEquals("请选择查看车辆", shadowOf(chooser).getTitle());
		assertEquals("[京A12345, 京B67890]", Arrays.toString(shadowOf(chooser).getItems()));
		shadowOf(chooser).clickOnItem(1);
		assertEquals(39.9155, map.getMapStatus().target.latitude, 1e-9);
		assertEquals(116.4105, map.getMapStatus().target.longitude, 1e-9);

		Marker car = MapTaps.marker(map, "王府井大街停车场");
		MapTaps.tapMarker(map, car);
		View panel = page[0].findViewById(R.id.layout_menu3_upper);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("京B67890", text(page[0], R.id.tv_menu3_upper_carNum));
		assertEquals("王府井大街停车场", text(page[0], R.id.tv_menu3_upper_parkName));
		assertEquals("(A-031)", text(page[0], R.id.tv_menu3_upper_plateCode));
		// Only the date and time shape is checked, as the parking time itself comes from the seed
		// data.
		assertTrue(text(page[0], R.id.tv_menu3_upper_parkTime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		int metres = (int) DistanceUtil.getDistance(new LatLng(39.915, 116.404), car.getPosition());
		// From 39.915, 116.404 the car lies between 500 and 700 m, and the panel shows the whole
		// metres followed by 米.
		assertTrue(metres > 500 && metres < 700);
		assertEquals(metres + "米", text(page[0], R.id.tv_menu3_upper_distance));

		page[0].findViewById(R.id.layout_menu3_upper_tohere).performClick();
		assertEquals("正在努力规划中......", ShadowToast.getTextOfLatestToast());
		// A planned route adds markers beyond the two cars; cancelling hides the cancel button and
		// removes them, leaving the two.
		waitFor(() -> MapTaps.markers(map).size() > 2);
		View cancel = page[0].findViewById(R.id.btn_quxiaodaohang);
		assertEquals(View.VISIBLE, cancel.getVisibility());
		cancel.performClick();
		assertEquals(View.GONE, cancel.getVisibility());
		assertEquals(2, MapTaps.markers(map).size());

		// A map tap away from the car hides the panel.
		MapTaps.tapMap(map, new LatLng(39.92, 116.40));
		assertEquals(View.GONE, panel.getVisibility());
		MapTaps.tapMarker(map, car);// the route gone, a tap on the car shows its panel again
		assertEquals(View.VISIBLE, panel.getVisibility());
	}

	/** Location off, so no fix: the car's panel shows no distance, and 到这里去 asks for the location instead of a route. */
	@Test
	public void withoutALocationTheRouteAsksForIt() {
		// Location off means no fix, so the panel has no distance and the route button asks for
		// location.
		context().getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit().putBoolean("isLoc", false).commit();
		Menu3Activity[] page = new Menu3Activity[1];
		openFindMyCar(page);
		BaiduMap map = ((MapView) page[0].findViewById(R.id.mv_view)).getMap();
		MapTaps.tapMarker(map, MapTaps.marker(map, "王府井大街停车场"));
		assertEquals("", text(page[0], R.id.tv_menu3_upper_distance));
		page[0].findViewById(R.id.layout_menu3_upper_tohere).performClick();
		assertEquals("请在系统设置中打开定位开关......", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, page[0].findViewById(R.id.btn_quxiaodaohang).getVisibility());
	}

	/** No parked car: told so; the offer to bind a plate comes only to a member with no plate, 确认 opens the add-a-plate screen. */
	@Test
	public void noCarOffersToBindAPlateOnlyWithoutOne() {
		// This member has no parked car but has a plate: after the toast and the plate list's
		// answer the latest dialog is still the progress dialog, so no offer to bind is shown.
		context().getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit().putString("tel", "13800000002").commit();
		open();
		waitFor(() -> "未找到车辆".equals(ShadowToast.getTextOfLatestToast()));
		settle(1000);// 车牌列表的回答
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

		// This member has no plate either, so the offer appears and its positive button starts
		// CarNumAddActivity2 with isFromMain true.
		context().getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit().putString("tel", "13900000009").commit();
		AlertDialog bind = openFindMyCar(new Menu3Activity[1]);
		assertEquals("未找到车辆", ShadowToast.getTextOfLatestToast());
		assertEquals("您尚未绑定车牌，需要立即绑定吗？", shadowOf(bind).getMessage());
		bind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the click's queued work so the started intent is on the queue before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent add = Menu2ActivityTest.next();
		assertEquals(CarNumAddActivity2.class.getName(), add.getComponent().getClassName());
		assertTrue(add.getBooleanExtra("isFromMain", false));
	}
}

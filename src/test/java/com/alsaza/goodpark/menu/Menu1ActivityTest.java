/*
 * Tests the find-parking map page against the stub server's seed parks: it waits for park markers,
 * taps them through MapTaps, reads the popup panel and checks booking, search, the locate button
 * and the back key's double-press exit. openHome builds the whole MainActivity and takes its
 * hosted home page, while two tests build Menu1Activity on its own. Marker counts and coordinates
 * rest on the stub's seed data and on the map centre 39.915, 116.404 that the tests expect after
 * locating.
 */
package com.alsaza.goodpark.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alsaza.goodpark.AppTest;
import com.alsaza.goodpark.MainActivity;
import com.alsaza.goodpark.menu.menu1.PreparkActivity;
import com.alsaza.goodpark.utils.SpTools;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapTaps;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.seldedor.epark.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Find parking (Menu1Activity): the parks near the map centre as markers, a park's panel, booking. */
public class Menu1ActivityTest extends AppTest {

	/** The home page inside the main screen. */
	public static Activity openHome() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Right after setup the local activity manager's current activity is the home page, which
		// the main screen opens first.
		return main.getLocalActivityManager().getCurrentActivity();
	}

	public static BaiduMap map(Activity page) {
		return ((MapView) page.findViewById(R.id.mv_view)).getMap();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsNearParksAndBooksOne() {
		Activity home = openHome();
		BaiduMap map = map(home);
		// Parks arrive from a request answered on another thread, so the count is only checked
		// once any marker exists.
		waitFor(() -> MapTaps.markers(map).size() > 0);
		assertEquals(4, MapTaps.markers(map).size());// P005 在机场，不在附近
		Marker park = MapTaps.marker(map, "王府井大街停车场");
		assertTrue(MapTaps.tapMarker(map, park));
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_upper_popup1).getVisibility());
		assertEquals("王府井大街停车场", text(home, R.id.tv_menu1_upper_parkName));
		// The expected distance is the straight line from 39.915, 116.404 to the marker, cut to
		// whole metres and followed by 米, as the panel shows it.
		int meters = (int) DistanceUtil.getDistance(new LatLng(39.915, 116.404), park.getPosition());
		assertEquals(meters + "米", text(home, R.id.tv_menu1_upper_distance));
		assertEquals("5.0元/小时", text(home, R.id.tv_menu1_upper_priceNum));
		assertEquals("18", text(home, R.id.tv_menu1_upper_parkPlace_live));// 50 个车位: 其他车 30, 会员停着的车 1, 预约 1
		assertEquals("/50", text(home, R.id.tv_menu1_upper_parkPlace_all));

		home.findViewById(R.id.bt_menu1_predestine).performClick();
		// Booking stores the park's code in loginInfo and starts PreparkActivity;
		// getNextStartedActivity takes that intent off the application's queue.
		assertEquals("P001", context().getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getString("parkCode", ""));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PreparkActivity.class.getName(), next.getComponent().getClassName());

		// A tap on the map, not on the marker, hides the panel even at the marker's own position.
		MapTaps.tapMap(map, park.getPosition());
		assertEquals(View.GONE, home.findViewById(R.id.layout_upper_popup1).getVisibility());
	}

	@Test
	public void aFarPlaceHasNoParksAndLocatingComesBack() {
		Menu1Activity home = Robolectric.buildActivity(Menu1Activity.class).setup().get();
		BaiduMap map = map(home);
		waitFor(() -> MapTaps.markers(map).size() == 4);
		home.findViewById(R.id.sv_menu1_search).performClick();
		// The search screen was started for a result; receiveResult answers that request with the
		// chosen coordinates as if the search screen returned them.
		Intent search = shadowOf(home).getNextStartedActivityForResult().intent;
		Intent place = new Intent().putExtra("latitude", 31.24).putExtra("longitude", 121.49);// 上海外滩
		shadowOf(home).receiveResult(search, Activity.RESULT_OK, place);
		// Near 31.24, 121.49 the server has no parks, so the markers clear and the toast says so,
		// while the map stays centred on the searched place.
		waitFor(() -> MapTaps.markers(map).isEmpty());
		assertEquals("附近没有停车场", ShadowToast.getTextOfLatestToast());
		assertEquals(31.24, map.getMapStatus().target.latitude, 1e-9);

		home.findViewById(R.id.bt_basemap_loc).performClick();
		assertEquals("正在努力定位中......", ShadowToast.getTextOfLatestToast());
		// Locating brings the map back to the seed location, and its four parks return.
		waitFor(() -> MapTaps.markers(map).size() == 4);
		assertEquals(39.915, map.getMapStatus().target.latitude, 1e-9);
		assertEquals(116.404, map.getMapStatus().target.longitude, 1e-9);
	}

	@Test
	public void withLocationOffParksComeForTheMapCentre() {
		// With isLoc false the parks still load for the map centre, but the locate button only
		// points to the system settings.
		SpTools.setBoolean(context(), "isLoc", false);
		Menu1Activity home = Robolectric.buildActivity(Menu1Activity.class).setup().get();
		BaiduMap map = map(home);
		waitFor(() -> MapTaps.markers(map).size() == 4);
		home.findViewById(R.id.bt_basemap_loc).performClick();
		assertEquals("请在系统设置中打开定位开关......", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backClosesTheMenuThenAsksForASecondPress() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.showMenu(main);
		back(main);
		// The first back only closes the menu: body screen shown again and no toast.
		assertEquals(1, MainActivity.slidingMenuView.getCurrentScreen());
		assertNull(ShadowToast.getTextOfLatestToast());

		back(main);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// The second back shows the exit hint without starting anything; the third starts the HOME
		// intent, leaving the app.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		back(main);
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}

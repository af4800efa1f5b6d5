/*
 * Exercises the settings tab entered from MainActivity: the city chooser, the auto-locate switch
 * kept in preferences, the offline map downloads, and the about and help screens. click() taps a
 * view on the page and returns the intent it started; tapRow() idles the main looper so the list's
 * rows exist, then clicks one. offline() builds the download service and registers its binder with
 * the application shadow before the offline screen is created, so the screen's bind reaches that
 * service.
 */
package com.alsaza.goodpark.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alsaza.goodpark.AppTest;
import com.alsaza.goodpark.MainActivity;
import com.alsaza.goodpark.menu.menu6.AboutUsActivity;
import com.alsaza.goodpark.menu.menu6.CityChangeActivity;
import com.alsaza.goodpark.menu.menu6.HelpActivity_main;
import com.alsaza.goodpark.menu.menu6.OfflineActivity;
import com.alsaza.goodpark.servies.DownLoadServies;
import com.alsaza.goodpark.utils.SpTools;
import com.seldedor.epark.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Settings, the city, the auto-locate switch, offline maps, about us and help. */
public class Menu7ActivityTest extends AppTest {
	/**
	 * The controller is kept so the host can be paused and resumed.
	 */
	private ActivityController<MainActivity> main;
	private Menu7Activity page;

	private void open() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.layout_menu7).performClick();
		page = (Menu7Activity) main.get().getLocalActivityManager().getCurrentActivity();
	}

	private Intent click(int id) {
		page.findViewById(id).performClick();
		// Null when the click started nothing.
		return shadowOf(page).getNextStartedActivity();
	}

	private static void tapRow(Activity a, int listId, int row) {
		ListView list = (ListView) a.findViewById(listId);
		// Idles first so the adapter's rows are laid out before getChildAt.
		shadowOf(Looper.getMainLooper()).idle();
		// The row index serves as both position and id.
		list.performItemClick(list.getChildAt(row), row, row);
	}

	/** The offline maps screen with its download service bound, as Robolectric binds services only when told. */
	private static OfflineActivity offline(Intent intent) {
		DownLoadServies service = Robolectric.buildService(DownLoadServies.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(context(), DownLoadServies.class), service.onBind(intent));
		OfflineActivity a = Robolectric.buildActivity(OfflineActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	@Test
	public void cityChosenSwitchKeptAndScreensOpened() {
		open();
		TextView city = (TextView) page.findViewById(R.id.tv_menu6_city);
		// The city label is empty before any city has been chosen.
		assertEquals("", city.getText().toString());
		Intent change = click(R.id.layout_menu6_changecity);
		CityChangeActivity chooser = Robolectric.buildActivity(CityChangeActivity.class, change).setup().get();
		assertEquals("当前城市：未选择", ((TextView) chooser.findViewById(R.id.tv_locationcity)).getText().toString());
		// Row 1 is Shanghai, as the toast confirms.
		tapRow(chooser, R.id.lv_cityChange, 1);
		assertEquals("已切换到上海市", ShadowToast.getTextOfLatestToast());
		assertTrue(chooser.isFinishing());
		// The label changes only after the host is paused and resumed, when the page reads the
		// chosen city again.
		main.pause().resume();
		assertEquals("上海市", city.getText().toString());

		page.findViewById(R.id.switch_menu6_autoloc).performClick();
		// The read's default is true, so a missing key would fail the check; only a stored false
		// passes.
		assertFalse(SpTools.getBoolean(context(), "isLoc", true));

		Intent maps = click(R.id.layout_menu6_offline);
		OfflineActivity offline = offline(maps);
		tapRow(offline, R.id.lv_offline, 0);
		assertEquals("开始下载北京市离线地图", ShadowToast.getTextOfLatestToast());
		NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		// Starting the first city's download posts a notification with id 131 + 1000.
		assertNotNull(shadowOf(nm).getNotification(131 + 1000));

		Intent about = click(R.id.layout_menu6_aboutus);
		assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
		// Building the about screen checks only that it sets up without error.
		Robolectric.buildActivity(AboutUsActivity.class, about).setup();
		assertEquals(HelpActivity_main.class.getName(), click(R.id.layout_menu6_help).getComponent().getClassName());
	}

	@Test
	public void autoLocateSwitchShowsTheKeptState() {
		open();
		page.findViewById(R.id.switch_menu6_autoloc).performClick();
		assertFalse(SpTools.getBoolean(context(), "isLoc", true));
		// Reopening shows the switch in its kept off state, so the next click stores true; the
		// read's default false rules out a missing key.
		open();
		page.findViewById(R.id.switch_menu6_autoloc).performClick();
		assertTrue(SpTools.getBoolean(context(), "isLoc", false));
	}

	@Test
	public void offlineCityDownloadsOnceAtATime() {
		OfflineActivity offline = offline(new Intent(context(), OfflineActivity.class));
		tapRow(offline, R.id.lv_offline, 0);
		// After 700 ms the first city is still downloading, so a second tap on it is refused.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		tapRow(offline, R.id.lv_offline, 0);
		assertEquals("北京市离线地图正在下载中", ShadowToast.getTextOfLatestToast());
		// Another city can start while the first is still downloading.
		tapRow(offline, R.id.lv_offline, 1);
		assertEquals("开始下载上海市离线地图", ShadowToast.getTextOfLatestToast());
		// After two more seconds the first city's download has ended and it can start again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		tapRow(offline, R.id.lv_offline, 0);
		assertEquals("开始下载北京市离线地图", ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Tests place search. SearchActivity looks up keywords in the city stored under ChooseCity, lists
 * the results, and on a choice records the place with History_Read_Write and finishes with
 * RESULT_OK. The first test hands that result back to MainActivity by calling its
 * dispatchActivityResult by reflection with the home page's embedded id, then checks that the home
 * map is recentred and marks a nearby park. The others cover the history grid's six newest entries
 * and clearing, answers to earlier keywords being dropped, and keywords found only in another city
 * or nowhere.
 */
package com.alsaza.goodpark.menu.menu1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ComponentCaller;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsaza.goodpark.AppTest;
import com.alsaza.goodpark.MainActivity;
import com.alsaza.goodpark.utils.SpTools;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapTaps;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.seldedor.epark.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/** Search a place (SearchActivity, History_Read_Write): POI search in the chosen city, the result back to the home map, the history. */
public class SearchActivityTest extends AppTest {

	private static SearchActivity open(Intent intent) {
		return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
	}

	/** Types the keyword and waits for the search's answer (the stand-in answers on the main looper). */
	private static void type(SearchActivity search, String keyword) {
		((EditText) search.findViewById(R.id.searchkey)).setText(keyword);
		// Setting the text starts the search; settle(50) lets its answer arrive before the list is
		// read.
		settle(50);
	}

	/** The texts of the list's items (the result list, the history grid). */
	private static List<String> texts(AdapterView<?> list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each view is built from the adapter with no view to reuse, so items count whether or
			// not they are on screen.
			View item = list.getAdapter().getView(i, null, list);
			texts.add(((TextView) item.findViewById(id)).getText().toString());
		}
		return texts;
	}

	@Test
	public void choosingAResultRecentresTheHomeMap() {
		SpTools.setString(context(), "ChooseCity", "北京市");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		Activity home = main.getLocalActivityManager().getCurrentActivity();
		BaiduMap map = ((MapView) home.findViewById(R.id.mv_view)).getMap();
		// The home page first marks parks near the located position; waiting for them means the
		// map is ready.
		waitFor(() -> MapTaps.markers(map).size() > 0);// 定位处附近的停车场
		home.findViewById(R.id.sv_menu1_search).performClick();
		// Started for a result; its requestCode is needed to hand the result back below.
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// Pausing the host lets the resume below run the home page's resume code after the result
		// is delivered.
		controller.pause();

		SearchActivity search = open(started.intent);
		type(search, "王府井");
		ListView results = (ListView) search.findViewById(R.id.list_result);
		assertEquals("[王府井步行街]", texts(results, R.id.tv_name).toString());
		assertEquals("搜索结果", ((TextView) search.findViewById(R.id.tv_title)).getText().toString());
		// Clicks position 0 with no view; the result list's handler uses the position.
		results.performItemClick(null, 0, 0);
		assertTrue(search.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		// Choosing a result stores it in the search history.
		assertEquals("[王府井步行街]", new History_Read_Write(context(), "searchHistory").readHistory().toString());

		// 结果交回主界面, ActivityGroup 按子页面的 id 转交给首页; 然后主界面恢复(首页重新定位)
		ReflectionHelpers.callInstanceMethod(Activity.class, main, "dispatchActivityResult",
				ClassParameter.from(String.class, ReflectionHelpers.getField(home, "mEmbeddedID")),
				ClassParameter.from(int.class, started.requestCode),
				ClassParameter.from(int.class, shadowOf(search).getResultCode()),
				ClassParameter.from(Intent.class, shadowOf(search).getResultIntent()),
				ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "test"));
		// Resuming after the result makes the home page locate again, now around the chosen place.
		controller.resume();
		waitFor(() -> MapTaps.markers(map).size() > 0 && MapTaps.markers(map).get(0).getTitle().equals("王府井大街停车场"));
		LatLng centre = map.getMapStatus().target;
		// The centre must match to 1e-9 degrees, so it is the exact point set, not a rounded one.
		assertEquals(39.9147, centre.latitude, 1e-9);
		assertEquals(116.4110, centre.longitude, 1e-9);
	}

	@Test
	public void historyShowsTheSixNewestAndIsCleared() {
		SpTools.setString(context(), "ChooseCity", "北京市");
		History_Read_Write history = new History_Read_Write(context(), "searchHistory");
		// Seven places are written, oldest first.
		for (String place : new String[] { "天安门", "故宫", "王府井", "国家大剧院", "北京站", "外滩", "东方明珠" }) {
			history.writeHistory(place);
		}
		SearchActivity search = open(new Intent());
		GridView shown = (GridView) search.findViewById(R.id.list_history);
		// Seven written and six shown, newest first, so the first one written is left out.
		assertEquals("[东方明珠, 外滩, 北京站, 国家大剧院, 王府井, 故宫]", texts(shown, R.id.textView1).toString());
		View recycled = shown.getAdapter().getView(0, null, shown);// 表格复用一项的视图
		// Rebinding item 0's view for item 1 checks that the adapter reuses a passed view: its
		// text and tag become item 1's.
		shown.getAdapter().getView(1, recycled, shown);
		assertEquals("外滩", ((TextView) recycled.findViewById(R.id.textView1)).getText().toString());
		assertEquals("外滩", recycled.getTag());

		// Position 5 is the oldest entry shown; tapping it fills the keyword box and runs the
		// search.
		shown.performItemClick(shown.getAdapter().getView(5, null, shown), 5, 5);
		settle(50);
		assertEquals("故宫", ((EditText) search.findViewById(R.id.searchkey)).getText().toString());
		assertEquals("[故宫博物院]", texts((ListView) search.findViewById(R.id.list_result), R.id.tv_name).toString());

		search.findViewById(R.id.bt_clear).performClick();
		// Clearing empties both the grid and the stored history.
		assertEquals(0, ((GridView) search.findViewById(R.id.list_history)).getAdapter().getCount());
		assertTrue(history.readHistory().isEmpty());
	}

	/** Typed fast, the earlier keywords' answers come after the last change: only the last keyword's are shown. */
	@Test
	public void fastTypingShowsTheLastKeywordOnly() {
		SpTools.setString(context(), "ChooseCity", "北京市");
		SearchActivity search = open(new Intent());
		ListView results = (ListView) search.findViewById(R.id.list_result);
		((EditText) search.findViewById(R.id.searchkey)).setText("北");
		((EditText) search.findViewById(R.id.searchkey)).setText("北京");
		// The two quick setText calls have no settle between them; only this last keyword is
		// waited for.
		type(search, "北京站");
		assertEquals("[北京站]", texts(results, R.id.tv_name).toString());
		((EditText) search.findViewById(R.id.searchkey)).setText("天");
		type(search, "天坛");
		// The list ends empty: no late answer for the earlier keyword is shown, and the last
		// keyword lists nothing.
		assertEquals(0, results.getAdapter().getCount());
	}

	@Test
	public void aPlaceOutsideTheCityIsNotListed() {
		SpTools.setString(context(), "ChooseCity", "北京市");
		SearchActivity search = open(new Intent());
		type(search, "外滩");
		// Found only in another city: a toast, a title naming that city, and an empty list.
		assertEquals("当前城市无搜索结果", ShadowToast.getTextOfLatestToast());
		assertEquals("在下列城市: (上海市 )找到结果", ((TextView) search.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(0, ((ListView) search.findViewById(R.id.list_result)).getAdapter().getCount());

		// Found nowhere: a different toast and an empty list.
		type(search, "火星基地");
		assertEquals("未找到结果", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) search.findViewById(R.id.list_result)).getAdapter().getCount());
	}
}

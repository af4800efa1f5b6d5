/*
 * Lets the user search places in the saved "ChooseCity" with the Baidu map POI search and pick
 * one, returning its latitude and longitude as the activity result. Each text change clears the
 * result list, and each finished edit starts a city search for the whole text at page 0.
 * onGetPoiResult refills the shared searchData list that the result adapter shows. A grid shows up
 * to six past keywords from History_Read_Write under "searchHistory"; tapping one puts it in the
 * box, which starts a search. Picking a result records its name in that history and sets the
 * "isSearch" preference.
 */
package com.alsaza.goodpark.menu.menu1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.seldedor.epark.R;
import com.alsaza.goodpark.utils.LogUtil;
import com.alsaza.goodpark.utils.SpTools;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity implements OnGetPoiSearchResultListener {
	private Button bt_menu1_search;
	private ImageButton ib_menu1_search_back;
	private EditText keyWorldsView = null;
	private PoiSearch mPoiSearch = null;
	private List<PoiInfo> searchData = new ArrayList<PoiInfo>();
	/**
	 * Built in a field initializer from searchData, which must be declared above it. The adapter
	 * holds that same list, so clearing or filling searchData and then calling
	 * notifyDataSetChanged is how the result list updates.
	 */
	private SearchAdapter sAdapter = new SearchAdapter(searchData);
	private GridView list_history;
	private MyAdapter adapter;
	private ListView mSearchlist;
	private TextView tv_title;
	private Button bt_clear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		ib_menu1_search_back = (ImageButton) findViewById(R.id.ib_menu1_search_back);
		ib_menu1_search_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Backing out sets isSearch to false before closing, so no pick is recorded.
				SpTools.setBoolean(SearchActivity.this, "isSearch", false);
				SearchActivity.this.finish();
			}
		});
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		list_history = (GridView) findViewById(R.id.list_history);
		keyWorldsView = (EditText) findViewById(R.id.searchkey);
		tv_title = (TextView) findViewById(R.id.tv_title);
		mSearchlist = (ListView) findViewById(R.id.list_result);
		mSearchlist.setAdapter(sAdapter);
		bt_menu1_search = (Button) findViewById(R.id.bt_menu1_search);
		bt_clear = (Button) findViewById(R.id.bt_clear);
		adapter = new MyAdapter();
		list_history.setAdapter(adapter);

		list_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's tag holds its keyword, set in MyAdapter.getView.
				SpTools.setString(SearchActivity.this, "searchKey", (String) view.getTag());
				SpTools.setBoolean(SearchActivity.this, "isSearch", true);
				keyWorldsView.setText((String) view.getTag());// 输入框的监听会搜索这个关键字
			}
		});
		// The button is hidden, so its save-and-return listener runs only if the button is made
		// visible.
		bt_menu1_search.setVisibility(View.GONE);
		// 保存搜索关键字并返回
		bt_menu1_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (keyWorldsView.getText().toString().trim().isEmpty()) {
					Toast.makeText(SearchActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
				} else {
					SpTools.setString(SearchActivity.this, "searchKey", keyWorldsView.getText().toString().trim());
					SpTools.setBoolean(SearchActivity.this, "isSearch", true);
					/**
					 * 将搜索的key记录
					 */
					new History_Read_Write(SearchActivity.this, "searchHistory").writeHistory(keyWorldsView.getText()
							.toString().trim());
					SearchActivity.this.finish();
				}
			}
		});

		bt_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new History_Read_Write(SearchActivity.this, "searchHistory").cleanHistory();

				// A fresh MyAdapter rereads the history that was just cleared, so the grid
				// empties.
				list_history.setAdapter(new MyAdapter());
			}
		});

		keyWorldsView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Results for the previous text are dropped as soon as the text changes, before
				// the new search is sent.
				searchData.clear();
				sAdapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// A search is sent on every edit, including when the box is emptied. Its result
				// arrives later through onGetPoiResult.
				mPoiSearch.searchInCity((new PoiCitySearchOption()).city(
						SpTools.getString(SearchActivity.this, "ChooseCity", "")).keyword(s.toString()).pageNum(0));

				if (s.length() == 0) {
					tv_title.setVisibility(View.GONE);
				}
			}
		});

		mSearchlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position matches searchData because SearchAdapter shows that list in order.
				LatLng point = searchData.get(position).location;
				double lat = point.latitude;
				double longt = point.longitude;
				SpTools.setBoolean(SearchActivity.this, "isSearch", true);
				/**
				 * @description:写入搜索记录
				 */
				new History_Read_Write(SearchActivity.this, "searchHistory").writeHistory(searchData.get(position).name);
				Intent in = new Intent();
				in.putExtra("latitude", lat);
				in.putExtra("longitude", longt);
				// RESULT_OK with the "latitude" and "longitude" doubles returns the chosen place.
				setResult(RESULT_OK, in);
				SearchActivity.this.finish();
			}
		});

	}

	class MyAdapter extends BaseAdapter {
		/**
		 * Read once when the adapter is built, newest first, so the grid is a snapshot; later
		 * writes show only in a new adapter.
		 */
		private List data = new History_Read_Write(SearchActivity.this, "searchHistory").readHistory();

		public MyAdapter() {

		}

		@Override
		public int getCount() {
			// Caps the grid at six cells. Example: with 20 stored keywords, the six most recent
			// are shown.
			return data.size() <= 6 ? data.size() : 6;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.activity_searchhistory, null);
			}
			TextView tv_record = (TextView) convertView.findViewById(R.id.textView1);
			tv_record.setText(data.get(position).toString());
			// The tag carries the keyword for the grid's click listener.
			convertView.setTag(data.get(position).toString());
			return convertView;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		searchData.clear();// 每次的结果替换之前的结果(输入快时之前的关键字的结果后到)
		sAdapter.notifyDataSetChanged();

		// A null or not-found result shows a toast and leaves the list empty after the clear
		// above.
		if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(SearchActivity.this, "未找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			tv_title.setText("搜索结果");
			tv_title.setVisibility(View.VISIBLE);
			List<PoiInfo> data = result.getAllPoi();
			for (int i = 0; i < data.size(); i++) {
				searchData.add(data.get(i));
				LogUtil.logWithMethod(new Exception(), data.get(i).name);

			}
			sAdapter.notifyDataSetChanged();

		} else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
			// 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
			String strInfo = "在下列城市: (";
			// Example: suggested cities X and Y give the title text 在下列城市: (X Y )找到结果, shown
			// beside a toast saying the current city has no results.
			for (CityInfo cityInfo : result.getSuggestCityList()) {
				strInfo += cityInfo.city;
				strInfo += " ";
			}
			strInfo += ")找到结果";
			Toast.makeText(SearchActivity.this, "当前城市无搜索结果", Toast.LENGTH_SHORT).show();
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(strInfo);
		}

	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {

	}

	class SearchAdapter extends BaseAdapter {
		private List<PoiInfo> data;

		class ViewHolder {
			TextView name;
			TextView adress;
		}

		public SearchAdapter(List<PoiInfo> data) {

			this.data = data;
		}

		@Override
		public int getCount() {

			return data.size();
		}

		@Override
		public Object getItem(int position) {

			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder h;
			if (convertView == null) {
				h = new ViewHolder();
				convertView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.layout_searchresultitem, null);
				h.adress = (TextView) convertView.findViewById(R.id.tv_adress);
				h.name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(h);
			} else h = (ViewHolder) convertView.getTag();
			h.adress.setText(data.get(position).address);
			h.name.setText(data.get(position).name);
			return convertView;
		}
	}
}

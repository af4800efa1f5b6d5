/*
 * Letter picker for a plate: it shows A to Z in a grid through a SimpleAdapter, saves the tapped
 * letter under "cityCode" and closes. Pressing back closes without saving.
 */
package com.alsaza.goodpark.menu.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.seldedor.epark.R;
import com.alsaza.goodpark.utils.SpTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择车牌省份后的城市代码(字母),存入 cityCode,CarNumAddActivity 拼成 省份+字母
 */
public class CityCodeChooseActivity extends Activity {
	private Button back;
	private GridView gv;
	/**
	 * Grid cells follow this order, so the clicked position indexes it directly.
	 */
	String[] citys = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z" };

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_city_code_choose);

		back = (Button) findViewById(R.id.bt_car_num_add_cityCode_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CityCodeChooseActivity.this.finish();
			}
		});
		// Each row map has a single "textItem" key, which the adapter binds to tv_privince_item in
		// province_item.
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < citys.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("textItem", citys[i]);
			items.add(item);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, items,
				R.layout.province_item, new String[] { "textItem" },
				new int[] { R.id.tv_privince_item });
		gv = (GridView) findViewById(R.id.gv_user_cityCode);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The only write to "cityCode", and it replaces any earlier letter.
				SpTools.setString(CityCodeChooseActivity.this, "cityCode", citys[position]);
				CityCodeChooseActivity.this.finish();
			}
		});
	}
}

/*
 * Shows the province abbreviations in a grid. A tap stores the chosen one under the "province" key
 * through SpTools, opens CityCodeChooseActivity and closes this screen. The grid is built from the
 * privinces array in array order, so a tapped position maps straight to an index in that array.
 */
package com.alsaza.goodpark.menu.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.seldedor.epark.R;
import com.alsaza.goodpark.utils.SpTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProvinceChooseActivity extends Activity {
	private Button back;
	private GridView gv;
	/**
	 * The array order is the grid order, because the click handler indexes this array by grid
	 * position.
	 */
	String[] privinces = { "京", "沪", "粤", "川", "津", "渝", "苏", "浙",
			"冀", 
			"湘", "鄂", "豫", "晋", "琼", "桂", "吉", "辽", "鲁", "黑", 
			"赣", "闽", "皖","青","甘","陕","藏","云","贵","蒙",
			"新","宁"};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_province_choose);
		
		back = (Button)findViewById(R.id.bt_car_num_add_province_back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProvinceChooseActivity.this.finish();
			}
		});
		// Each grid cell is a one-entry map whose "textItem" value is bound to tv_privince_item in
		// province_item.
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < privinces.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("textItem", privinces[i]);
			items.add(item);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, items,
				R.layout.province_item, new String[] { "textItem" },
				new int[] { R.id.tv_privince_item });
		gv = (GridView) findViewById(R.id.gv_user_province);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is valid as an array index because the adapter holds exactly one
				// item per array entry, in the same order.
				Toast.makeText(ProvinceChooseActivity.this, privinces[position], Toast.LENGTH_SHORT).show();
				startActivity(new Intent(ProvinceChooseActivity.this, CityCodeChooseActivity.class));
				// The choice is saved under "province" for other screens to read.
				SpTools.setString(ProvinceChooseActivity.this, "province", privinces[position]);
				ProvinceChooseActivity.this.finish();
			}
		});
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.province_choose, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

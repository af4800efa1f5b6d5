/*
 * City picker. It shows the saved city, or a placeholder when none is saved, lists a fixed set of
 * ten cities, and on a tap saves the chosen name under "ChooseCity", confirms it with a toast and
 * closes.
 */
package com.alsaza.goodpark.menu.menu6;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldedor.epark.R;
import com.alsaza.goodpark.utils.SpTools;

/**
 * 切换城市:选择的城市存入 ChooseCity(设置页显示,搜索时按此城市检索)
 */
public class CityChangeActivity extends Activity {
	private Button back;
	private TextView tv_locationcity;
	private ListView lv_cityChange;
	/**
	 * Row order matches this array, so the clicked position indexes it directly.
	 */
	String[] citys = { "北京市", "上海市", "广州市", "深圳市", "杭州市", "南京市", "天津市", "重庆市", "成都市", "武汉市" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_city_change);

		back = (Button) findViewById(R.id.bt_cityChange_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_locationcity = (TextView) findViewById(R.id.tv_locationcity);
		String city = SpTools.getString(this, "ChooseCity", "");
		// The empty default means no city has been saved yet, and "未选择" is shown instead.
		tv_locationcity.setText("当前城市：" + ("".equals(city) ? "未选择" : city));

		lv_cityChange = (ListView) findViewById(R.id.lv_cityChange);
		lv_cityChange.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, citys));
		lv_cityChange.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The full display name is saved, and it overwrites any earlier choice.
				SpTools.setString(CityChangeActivity.this, "ChooseCity", citys[position]);
				Toast.makeText(CityChangeActivity.this, "已切换到" + citys[position], Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}
}

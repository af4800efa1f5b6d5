/*
 * Offline map screen. It binds to DownLoadServies when created, lists ten cities, and on a tap
 * asks the bound service to start that city's download. A toast then says whether a download
 * started or is already running. Binding is asynchronous, so until onServiceConnected runs, a tap
 * only reports that the service is not ready; the binding is released in onDestroy.
 */
package com.alsaza.goodpark.menu.menu6;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.seldedor.epark.R;
import com.alsaza.goodpark.servies.DownLoadServies;

/**
 * 离线地图:列出可下载离线地图的城市,点击后由DownLoadServies下载(同一城市同时只下载一次)
 */
public class OfflineActivity extends Activity {
	private Button back;
	private ListView lv_offline;
	// 可下载离线地图的城市及其离线地图城市编号
	String[] citys = { "北京市", "上海市", "广州市", "深圳市", "杭州市", "南京市", "天津市", "重庆市", "成都市", "武汉市" };
	/**
	 * Index i here belongs to citys[i], so both arrays must keep the same length and order.
	 */
	int[] cityIds = { 131, 289, 257, 340, 179, 315, 332, 132, 75, 218 };

	private DownLoadServies servies;
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// A binder of any other type leaves servies null, so taps keep reporting the service
			// as not ready.
			if (service instanceof DownLoadServies.MyDownBind) {
				servies = ((DownLoadServies.MyDownBind) service).getServies();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared so taps after a disconnect report not ready instead of using a gone service.
			servies = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_offline);

		back = (Button) findViewById(R.id.bt_offline_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// BIND_AUTO_CREATE creates the service if it is not running. The binding lasts until
		// unbindService in onDestroy.
		bindService(new Intent(this, DownLoadServies.class), conn, Context.BIND_AUTO_CREATE);

		lv_offline = (ListView) findViewById(R.id.lv_offline);
		lv_offline.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, citys));
		lv_offline.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (servies == null) {
					Toast.makeText(OfflineActivity.this, "下载服务未就绪，请稍后再试", Toast.LENGTH_SHORT).show();
				} else if (servies.beginDownLoad(cityIds[position], OfflineActivity.this)) {
					Toast.makeText(OfflineActivity.this, "开始下载" + citys[position] + "离线地图", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(OfflineActivity.this, citys[position] + "离线地图正在下载中", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		unbindService(conn);
		super.onDestroy();
	}
}

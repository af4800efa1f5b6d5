package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Baidu map SDK's MKOfflineMap: no map server; start(cityId) "downloads" the city's
 * offline map: its percentage rises by 20 every 300 ms up to 100, each step reported to the listener
 * (TYPE_DOWNLOAD_UPDATE, percentage) on the main thread.
 */
public class MKOfflineMap {
	public static final int TYPE_DOWNLOAD_UPDATE = 0;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKOfflineMapListener listener;

	public boolean init(MKOfflineMapListener listener) {
		this.listener = listener;
		return true;
	}

	public boolean start(int cityId) {
		handler.postDelayed(new Runnable() {
			private int ratio = 0;

			@Override
			public void run() {
				ratio = Math.min(100, ratio + 20);
				if (listener != null) {
					listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, ratio);
				}
				if (ratio < 100) {
					handler.postDelayed(this, 300);
				}
			}
		}, 300);
		return true;
	}
}

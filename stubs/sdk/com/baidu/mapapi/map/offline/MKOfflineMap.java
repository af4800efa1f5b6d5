package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Baidu map SDK's MKOfflineMap: no map server; start(cityId) "downloads" the city's
 * offline map: its percentage (getUpdateInfo(cityId).ratio) rises by 20 every 300 ms up to 100, each step reported
 * to the listener (TYPE_DOWNLOAD_UPDATE, cityId) on the main thread, as the SDK reports it. destroy() releases it.
 */
public class MKOfflineMap {
	public static final int TYPE_DOWNLOAD_UPDATE = 0;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<Integer, MKOLUpdateElement> updates = new HashMap<Integer, MKOLUpdateElement>();
	private MKOfflineMapListener listener;

	public boolean init(MKOfflineMapListener listener) {
		this.listener = listener;
		return true;
	}

	public boolean start(final int cityId) {
		final MKOLUpdateElement update = new MKOLUpdateElement();
		update.cityID = cityId;
		updates.put(cityId, update);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				update.ratio = Math.min(100, update.ratio + 20);
				if (listener != null) {
					listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityId);
				}
				if (update.ratio < 100 && listener != null) {
					handler.postDelayed(this, 300);
				}
			}
		}, 300);
		return true;
	}

	/** The city's download (null if it has none). */
	public MKOLUpdateElement getUpdateInfo(int cityId) {
		return updates.get(cityId);
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		listener = null;
	}
}

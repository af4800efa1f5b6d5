package com.baidu.mapapi.map.offline;

/**
 * Stand-in for the Baidu map SDK's MKOfflineMapListener: hears of offline map downloads
 * (type MKOfflineMap.TYPE_DOWNLOAD_UPDATE, state = the city id; its percentage: MKOfflineMap.getUpdateInfo).
 */
public interface MKOfflineMapListener {
	void onGetOfflineMapState(int type, int state);
}

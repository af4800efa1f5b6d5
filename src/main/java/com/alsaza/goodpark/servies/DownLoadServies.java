/*
 * Runs Baidu offline-map downloads by city id inside a bound service. Clients bind, call
 * getServies on the returned MyDownBind and then call beginDownLoad. The ids map holds each city
 * being downloaded, and one shared notification built in onCreate is posted for each started city.
 * A listener per download logs progress; once its city reaches 100 percent, the listener drops
 * that city from ids and destroys its MKOfflineMap, so the city can be started again.
 */
package com.alsaza.goodpark.servies;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.seldedor.epark.R;

import java.util.HashMap;

public class DownLoadServies extends Service {
	Notification notification;
	private NotificationManager nm = null;
	/**
	 * Key is the city id and value is its notification id, which is the city id plus 1000; a key
	 * being present means that city's download is running.
	 */
	HashMap<Integer, Integer> ids = new HashMap<Integer, Integer>();

	@Override
	public void onCreate() {
		super.onCreate();
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
		 notification = new Notification(R.drawable.ic_launcher, "图标边的文字",  
		            System.currentTimeMillis());
		  // Custom layout whose progress bar starts at 0 out of a maximum of 100.
		  notification.contentView = new RemoteViews(getPackageName(), R.layout.notification);  
		  
		  notification.contentView.setProgressBar(R.id.pb, 100, 0, false);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A new binder is made on each bind; it only hands back this service instance.
		return new MyDownBind();
	}

	public class MyDownBind extends Binder {
		public DownLoadServies getServies() {
			return DownLoadServies.this;
		}
	}

	/**
	 * Returns true when a download was started, and false when the city is already in ids.
	 */
	public boolean beginDownLoad(int cityid, Context downsender) {
		// 该城市未在下载中时才开始下载
		if (!ids.containsKey(cityid)) {
			MKOfflineMap mOffline = new MKOfflineMap();
			
			// Each city gets its own MKOfflineMap and listener, so the listener can destroy
			// exactly that map when it finishes.
			mOffline.init(new MyMKOfflineMapListener(cityid, mOffline));
			// Tapping the notification launches the class of the calling context, for example the
			// activity that asked for the download.
			Intent notificationIntent = new Intent(downsender,downsender.getClass()); 
			  
			  
			PendingIntent contentIntent = PendingIntent.getActivity(downsender, 0, notificationIntent, 0);  
			  
			 notification.contentIntent = contentIntent;
			ids.put(cityid, cityid+1000);
		    // Example: city 131 posts notification id 1131. Different cities get different ids but
		    // share the same Notification object.
		    nm.notify(cityid+1000, notification);
			mOffline.start(cityid);
			return true;
		}
		return false;
	}

	public void stopDownLoad(int cityid) {

	}
	private class MyMKOfflineMapListener implements MKOfflineMapListener{
		int cityId;
		MKOfflineMap mOffline;
		public MyMKOfflineMapListener(int cityId, MKOfflineMap mOffline){
			this.cityId=cityId;
			this.mOffline=mOffline;
		}
		
		@Override
		public void onGetOfflineMapState(int type, int state) {
			// 下载更新时state是城市编号,进度由getUpdateInfo取得;下载完后释放离线地图
			MKOLUpdateElement update = type == MKOfflineMap.TYPE_DOWNLOAD_UPDATE ? mOffline.getUpdateInfo(state) : null;
			Log.v("admin", cityId+"xiazaile "+(update == null ? state : update.ratio));
			// ratio is a percentage; at 100 the city is freed for a later beginDownLoad and its
			// offline map is released.
			if(update != null && update.ratio>=100){
				ids.remove(cityId);
				mOffline.destroy();
			}
		}
		
	}
}

/*
 * Downloads one image on a new thread with HttpURLConnection, decodes it, and then calls the
 * listener on the main thread with the bitmap and the URL string. A non-200 status, an exception
 * or data that cannot be decoded all give a null bitmap, and the listener is called in each of
 * these cases.
 */
package com.alsaza.goodpark.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在线程中加载网络图片,在主线程回调(失败时bitmap为null)
 */
public class Utils {

	public static void onLoadImage(final URL bitmapUrl, final OnLoadImageListener onLoadImageListener) {
		// Created on the calling thread but bound to the main looper.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) bitmapUrl.openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(8000);
					try {
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							InputStream is = conn.getInputStream();
							try {
								bitmap = BitmapFactory.decodeStream(is);
							} finally {
								is.close();
							}
						}
					} finally {
						// Disconnects whether or not the status was 200 and whether or not
						// decoding threw.
						conn.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copied into a final local so the posted Runnable can use it.
				final Bitmap result = bitmap;
				handler.post(new Runnable() {

					@Override
					public void run() {
						onLoadImageListener.OnLoadImage(result, bitmapUrl.toString());
					}
				});
			}
		}).start();
	}

	public interface OnLoadImageListener {
		public void OnLoadImage(Bitmap bitmap, String bitmapPath);
	}
}

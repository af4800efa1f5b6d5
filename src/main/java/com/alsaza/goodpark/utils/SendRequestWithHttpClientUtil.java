/*
 * Runs an HTTP GET on a new thread per call and hands the response back as a Handler message: what
 * is the caller's code and obj is the response text. Both public methods use get, which returns
 * the UTF-8 body on status 200. On any other status or any exception it returns the string
 * Senderror, so callers compare obj with that string rather than check for null. The second method
 * appends para after a question mark and delivers the result to a listener on the main thread.
 */
package com.alsaza.goodpark.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 在线程中发送GET请求;失败时返回 "Senderror"
 */
public class SendRequestWithHttpClientUtil {
	private static final String SEND_ERROR = "Senderror";

	/**
	 * 请求url(已含参数),结果以 what 发给handler, msg.obj 为返回内容
	 */
	public static void sendRequestWithHttpClient(final String url, final Handler handler, final int what) {
		// The message is handled on the thread of the caller's handler, so the caller chooses
		// where the result is processed.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = what;
				message.obj = get(url);
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 请求 url?para,在主线程回调listener
	 */
	public static void sendRequestWithHttpClient(final String url, final String para, final int what,
			final OnResposeListener listener) {
		// Bound to the main looper, so the listener runs on the UI thread no matter which thread
		// called this.
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (listener != null) {
					listener.onResposeMessage(msg);
				}
			}
		};
		new Thread(new Runnable() {

			@Override
			public void run() {
				// obtainMessage sets this handler as the target and fills in what.
				Message message = handler.obtainMessage(what);
				message.obj = get(url + "?" + para);
				handler.sendMessage(message);
			}
		}).start();
	}

	private static String get(String url) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		System.out.println(url);
		HttpParams params = httpClient.getParams();
		// Timeouts are in milliseconds: 5 seconds to connect and 8 seconds between reads.
		HttpConnectionParams.setConnectionTimeout(params, 5000); // 请求超时
		HttpConnectionParams.setSoTimeout(params, 8000); // 读取超时
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(httpResponse.getEntity(), "utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// A new client is created for each call, and shutting down its manager here releases
			// its connections on every path.
			httpClient.getConnectionManager().shutdown();
		}
		return SEND_ERROR;
	}

	public interface OnResposeListener {
		public void onResposeMessage(Message message);
	}
}

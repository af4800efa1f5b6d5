/*
 * Sends HTTP POST requests on a new thread and delivers the outcome to a listener through
 * Handlers. Parameters go in the URL query string after "?", with a 5 s connect timeout and an 8 s
 * read timeout. A 200 response body, read as UTF-8, goes to OnDatBack. Other status codes and
 * exceptions reach OnStatusError or OnException only when the listener implements
 * DataBackListennerWithError, and are dropped otherwise. Each Handler message carries an Object
 * array holding the listener and the payload.
 */
package com.alsaza.goodpark.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class DataGeter {
	/**
	 * These handlers use the no-argument Handler constructor, so they bind to the Looper of the
	 * thread that constructs DataGeter. Instances must therefore be built on a Looper thread such
	 * as the UI thread, and the callbacks run there.
	 */
	Handler hand = new Handler() {
		public void handleMessage(android.os.Message msg) {

			DataBackListenner dbl = (DataBackListenner) ((Object[]) msg.obj)[0];
			String response = (String) ((Object[]) msg.obj)[1];

			// The success message is posted even when the listener is null, so the null check has
			// to sit here.
			if (dbl != null) {

				dbl.OnDatBack(response);
			}
		};
	};
	Handler hand_statuserror = new Handler() {
		public void handleMessage(android.os.Message msg) {

			DataBackListenner dbl = (DataBackListenner) ((Object[]) msg.obj)[0];
			// Only the numeric status code is passed on, as a string; for example, 404 becomes
			// "404".
			HttpResponse response = (HttpResponse) ((Object[]) msg.obj)[1];

			((DataBackListennerWithError) dbl).OnStatusError(response
					.getStatusLine().getStatusCode() + "");
		};
	};
	Handler hand_exception = new Handler() {
		public void handleMessage(android.os.Message msg) {

			DataBackListenner dbl = (DataBackListenner) ((Object[]) msg.obj)[0];
			Exception e = (Exception) ((Object[]) msg.obj)[1];
			((DataBackListennerWithError) dbl).OnException(e);

		};
	};
	private Object data;

	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * Returns at once; the result arrives later on the handlers' thread.
	 */
	public void sendRequest(final String url, final String para,
			final DataBackListenner dbl) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpClient httpCient = new DefaultHttpClient();
				// 包含入参的url
				HttpPost httpPost = new HttpPost(url + "?" + para);
				System.out.println(url + "?" + para);
				// 设置这个url的超时时间
				HttpParams params = httpCient.getParams();
				HttpConnectionParams.setConnectionTimeout(params, 5000); // 请求超时
				HttpConnectionParams.setSoTimeout(params, 8000); // 读取超时

				try {
					HttpResponse httpResponse = httpCient.execute(httpPost);
					// Any code other than 200, including other 2xx codes such as 204, takes the
					// error path.
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { // 说明请求成功

						String response = EntityUtils.toString(
								httpResponse.getEntity(), "utf-8");
						Message m = new Message();
						m.obj = new Object[] { dbl, response };

						hand.sendMessage(m);
					} else {
						if (dbl != null
								&& dbl instanceof DataBackListennerWithError) {

							Message m = new Message();
							m.obj = new Object[] { dbl, httpResponse };

							hand_statuserror.sendMessage(m);
						}

					}
				} catch (Exception e) {
					// Network failures, timeouts and errors while reading the body all land here.
					e.printStackTrace();
					if (dbl != null
							&& dbl instanceof DataBackListennerWithError) {

						Message m = new Message();
						m.obj = new Object[] { dbl, e };
						hand_exception.sendMessage(m);

					}
				}

			}
		}).start();

	}

	/**
	 * Shows a confirmation dialog titled ensuretext that cannot be dismissed by back or outside
	 * taps. Only the confirm button sends the request; the cancel button just closes the dialog.
	 */
	public void sendRequestWithAlert(Context context, String ensuretext,
			final String url, final String para, final DataBackListenner dbl) {
		new AlertDialog.Builder(context).setCancelable(false)
				.setTitle(ensuretext)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						sendRequest(url, para, dbl);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				}).show();
	}

	public interface DataBackListenner {
		public void OnDatBack(String response);
	}

	/**
	 * Implement this variant to also be told about status codes other than 200 and about
	 * exceptions.
	 */
	public interface DataBackListennerWithError extends DataBackListenner {

		public void OnStatusError(String statuserror);

		public void OnException(Exception e);
	}
}

/*
 * A thread that sends one file as a multipart POST under the field name file; callers construct it
 * and then call start. On status 200 the UTF-8 body goes to handler as msg.obj. On another status
 * or an exception, a set ExceptionLitenner is told on the main thread; if none is set, handler
 * gets a message whose obj is null. The HTTP client is shut down after every attempt.
 */
package com.alsaza.goodpark.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.io.File;

/**
 * 上传文件的线程(multipart POST,文件字段名 file)。
 * handler 收到服务器返回内容(上传后的文件名,带引号),失败时收到 null;
 * 设置了 ExceptionLitenner 时失败改为通知它(主线程)。
 */
public class Uploader extends Thread {
	private String url;
	private File file;
	private Handler handler;
	private ExceptionLitenner exceptionLitenner;
	/**
	 * Bound to the main looper, so error callbacks run on the UI thread while run executes on this
	 * worker thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public Uploader(String url, File file, Handler handler) {
		this.url = url;
		this.file = file;
		this.handler = handler;
	}

	public Uploader(String url, File file, Handler handler, ExceptionLitenner exceptionLitenner) {
		this(url, file, handler);
		this.exceptionLitenner = exceptionLitenner;
	}

	@Override
	public void run() {
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 5000); // 请求超时
		// Timeouts are in milliseconds: 5 seconds to connect and 15 seconds between reads.
		HttpConnectionParams.setSoTimeout(params, 15000); // 读取超时
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(MultipartEntityBuilder.create().addPart("file", new FileBody(file)).build());
			HttpResponse response = httpClient.execute(post);
			// Declared final so the posted Runnable can read the status code.
			final int code = response.getStatusLine().getStatusCode();
			if (code == HttpStatus.SC_OK) {
				sendResult(EntityUtils.toString(response.getEntity(), "utf-8"));
			} else if (exceptionLitenner != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						exceptionLitenner.OnResponseCodeError(code);
					}
				});
			} else {
				sendResult(null);
			}
		} catch (final Exception e) {
			// The exception is final so the posted Runnable can capture it.
			e.printStackTrace();
			if (exceptionLitenner != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						exceptionLitenner.OnException(e);
					}
				});
			} else {
				sendResult(null);
			}
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Sends a message whose what is 0. Without a handler the result is dropped.
	 */
	private void sendResult(String body) {
		if (handler != null) {
			Message msg = new Message();
			msg.obj = body;
			handler.sendMessage(msg);
		}
	}

	public interface ExceptionLitenner {
		public void OnResponseCodeError(int responseCode);

		public void OnException(Exception e);
	}
}

/*
 * App-wide helpers and shared state. Static fields hold the server base address, the plates bound
 * to the member and the current head bitmap, and they live as long as the process. The toast
 * helpers report HTTP failures, and postRequestFailure lets a worker thread pass a failure to a
 * handler's thread, which picks the status-code or the exception message. The class also sets up
 * the universal image loader once and resolves files in the image directory.
 */
package com.alsaza.goodpark;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MyApplication extends Application {
	// 服务器地址,可用系统属性 goodpark.server 指定
	public static final String SERVER = System.getProperty("goodpark.server", "http://203.0.113.10");

	// 会员已绑定的车牌,由CarNumActivity设置
	public static ArrayList<String> myCarNum = new ArrayList<String>();
	// 当前头像
	public static Bitmap bitmaphead;

	/**
	 * 服务器返回错误状态码
	 */
	public static void OnStatusError(String code, Context context) {
		Log.v("admin", "status error " + code);
		Toast.makeText(context, "服务器异常(" + code + ")，请稍后再试", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 请求异常(网络不通等)
	 */
	public static void OnRequestException(Exception e, Context context) {
		Log.v("admin", "request exception " + e);
		Toast.makeText(context, "网络连接失败，请检查您的网络状态", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 在请求线程中:经handler提示请求失败,e为null时是状态码code错误,否则是异常e
	 */
	public static void postRequestFailure(Handler handler, final String code, final Exception e, final Context context) {
		// The toast is shown from the handler's thread, because a Toast needs a thread with a
		// Looper and a plain request thread has none.
		handler.post(new Runnable() {
			public void run() {
				if (e == null) {
					OnStatusError(code, context);
				} else {
					OnRequestException(e, context);
				}
			}
		});
	}

	/**
	 * 重复提交
	 */
	public static void OnTiJiaoRepeat(Context context) {
		Toast.makeText(context, "您已经提交过了，请勿重复提交", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 提交失败
	 */
	public static void OnTiJiaoFiled(Context context) {
		Toast.makeText(context, "提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 初始化图片加载器(只初始化一次)
	 */
	public static void initloader(Context context) {
		// The isInited check makes later calls do nothing, so every page can call this freely.
		if (ImageLoader.getInstance().isInited()) {
			return;
		}
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context.getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 取得图片目录(BitmapWriter写入的目录)下的文件
	 */
	public static File getImgFile(String name) throws IOException {
		// The "down" folder under external storage is created on demand. IOException is thrown
		// only when it neither exists nor can be created.
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/down/");
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		return new File(dir, name);
	}

	/**
	 * 车牌是否已在已绑定车牌中
	 */
	public static boolean ifIsExit(String plate) {
		// Returns false for a null plate or a null list instead of throwing.
		return myCarNum != null && plate != null && myCarNum.contains(plate);
	}

	/**
	 * 将头像写入文件
	 */
	public static void writeDefaultHeadImage2File(File file, Bitmap bitmap) throws IOException {
		// A null bitmap returns before the stream is opened, so no file is created or truncated.
		if (bitmap == null) {
			return;
		}
		FileOutputStream fos = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} finally {
			// The stream is closed even when compress or flush throws.
			fos.close();
		}
	}
}

/*
 * Loads an image from a content Uri so that neither side is larger than maxSide. It first reads
 * only the bounds, then reopens the stream and decodes with a power-of-two sample size. If the
 * decoded result is still too large, it scales it down exactly.
 */
package com.alsaza.goodpark.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * 按最大边长缩小读取图片
 */
public class BitmapUtil {
	public static Bitmap revitionImageSize(ContentResolver cr, Uri uri, int maxSide) throws IOException {
		// 先只读尺寸
		InputStream in = cr.openInputStream(uri);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		int sample = 1;
		// Doubles the sample until both sides fit. For example, 4000x3000 with maxSide 1024 tries
		// 2000x1500, then stops at sample 4, which gives 1000x750.
		while ((options.outWidth / sample) > maxSide || (options.outHeight / sample) > maxSide) {
			sample *= 2;
		}
		in = cr.openInputStream(uri);
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		if (bitmap == null) {
			throw new IOException("cannot decode " + uri);
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// The decoded size is checked again. The exact scale keeps the aspect ratio and keeps each
		// side at least 1 pixel.
		if (w > maxSide || h > maxSide) {
			float scale = Math.min((float) maxSide / w, (float) maxSide / h);
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
					Math.max(1, Math.round(h * scale)), true);
			// createScaledBitmap can return the source object itself, and that one must not be
			// recycled.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}
}

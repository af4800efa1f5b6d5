/*
 * A background thread that writes one Bitmap as a PNG. Given a File, it writes there and reports
 * nothing. Given a file name, it writes into a "down" folder on external storage, replacing any
 * old file, and after the stream closes it sends a Message carrying the full path to the given
 * Handler.
 */
package com.alsaza.goodpark.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @ClassName: BitmapWriter
 * @Description: 保存bitmap到指定地址的线程
 */
public class BitmapWriter extends Thread {
	/**
	 * One message belongs to each writer; its obj is filled with the saved path only in the
	 * file-name mode.
	 */
	private Message msg = new Message();
	String filename;
	Bitmap b;
 
	private File file;
	private Handler handler;

	public BitmapWriter(String filename, Bitmap b, Handler handler) {
		this.filename = filename;
		this.b = b;
		this.handler = handler;

	}

	public BitmapWriter(File f, Bitmap b) {
		this.b = b;
		this.file = f;

	}

	public String getfilepath() {
		return this.filename;
	}

	public void run() {

		// File mode comes from the two-argument constructor, where handler stays null, so no
		// message is sent.
		if (file != null) {
			try {
				saveMyBitmap(b, file);
			} catch (IOException e) {
				e.printStackTrace();
				Log.v("exception", e.getMessage());
			}
		} else {
			String local_file = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/down/";
			File f = new File(local_file);
			if (!f.exists()) {
				f.mkdirs();
			}
			 
			local_file = f.getAbsolutePath() + "/" + filename;
			f = new File(local_file);
			// Deleting first means an existing file with the same name is replaced.
			if (f.exists()) {
				f.delete();
			}
			try {
				f.createNewFile();

			} catch (IOException ex) {
				System.out.println(ex);
			}

			try {
				// The path is set before saving so the handler finds it in msg.obj.
				msg.obj = local_file;
				saveMyBitmap(b, f);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	public void saveMyBitmap(Bitmap mBitmap, File f) throws IOException {

		if (!f.exists())
			f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			// A failure to open the file propagates to run, so no message is sent. A flush failure
			// is only printed, and the message still goes out after close.
			throw e;
		}
		// PNG is lossless, so the quality value of 100 does not change the output.
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
			if (handler!=null) {
				handler.sendMessage(msg);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}

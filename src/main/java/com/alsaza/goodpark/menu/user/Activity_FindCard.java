/*
 * Lets the user pick two images, upload each to the server, and then send the returned image names
 * with the stored phone number and the shown plate number as an appeal. Tapping either image view
 * opens a bottom popup offering the gallery or the camera, and onActivityResult handles the chosen
 * source. Gallery images are resized through BitmapUtil, written to left.png or right.png by a
 * BitmapWriter, and uploaded once handwrite2file hears the write finished. Camera shots are
 * uploaded straight from the capture file. The shared flag isleftimage decides which slot, handler
 * and result field each pick fills.
 */
package com.alsaza.goodpark.menu.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.seldedor.epark.R;
import com.alsaza.goodpark.MyApplication;
import com.alsaza.goodpark.utils.BitmapUtil;
import com.alsaza.goodpark.utils.BitmapWriter;
import com.alsaza.goodpark.utils.MyProgressDialog;
import com.alsaza.goodpark.utils.SendRequestWithHttpClientUtil;
import com.alsaza.goodpark.utils.SpTools;
import com.alsaza.goodpark.utils.Uploader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements OnClickListener itself, so both image views and the submit button go through the
 * single onClick below.
 */
public class Activity_FindCard extends Activity implements OnClickListener{
	ImageView imageview;
	ImageView imageviewright;
	Button btnshensu;
	TextView tvcarnum;
	private PopupWindow pw;
	/**
	 * Shown when a picked image starts processing; on success the upload handlers remove it, so it
	 * stays up for the whole resize, write and upload chain.
	 */
	private MyProgressDialog pd = new MyProgressDialog(this, "请稍候");
	/**
	 * Target file the camera writes into; it is read again in onActivityResult and in the camera
	 * upload handlers, so it is put into the saved state to outlive a recreation of the activity
	 * while the camera runs.
	 */
	private Uri mImageUri;
	/**
	 * Selects the file name prefix and extension in getFilePath.
	 */
	private final int TYPE_FILE_IMAGE = 1;
	private final int TYPE_FILE_VEDIO = 2;
	// handler-upload-image
	String loadleftString = null;
	String loadrightString = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.findcarcard);
		btnshensu = (Button) findViewById(R.id.btn_tijiao_bindfiled);
		btnshensu.setOnClickListener(this);
		tvcarnum = (TextView) findViewById(R.id.chepaihao_ysd);
		// An empty default leaves the plate text the layout already shows.
		String scarnum = SpTools.getString(this, "scarnum", "");
		if (!scarnum.isEmpty()) {
			tvcarnum.setText(scarnum);
		}
		imageview = (ImageView) findViewById(R.id.iv_carcar0);
		imageviewright = (ImageView) findViewById(R.id.iv_carcar1);
		imageview.setOnClickListener(this);
		imageviewright.setOnClickListener(this);
		// Restores the pending camera target and slot so a result arriving after recreation still
		// goes to the right place.
		if (savedInstanceState != null) {
			mImageUri = savedInstanceState.getParcelable("mImageUri");
			isleftimage = savedInstanceState.getBoolean("isleftimage");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("mImageUri", mImageUri);
		outState.putBoolean("isleftimage", isleftimage);
	}

	@Override
	public void onClick(View view) {
		// The flag is only read when the picker result comes back, so setting it after the popup
		// opens is enough.
		if (view.getId() == imageview.getId()) {
			initpopwindow(view);
			isleftimage = true;
		} else if (view.getId() == imageviewright.getId()) {
			initpopwindow(view);
			isleftimage = false;
		}else if (view.getId()==btnshensu.getId()) {
			// The stored phone number is sent as leagureId.
			String tel = SpTools.getString(this, "tel", "");
			String carnum = tvcarnum.getText().toString();
			if (loadleftString!=null&&loadrightString!=null) {
				Log.v("admin", "clicked shensu button  leagureId="+tel+"--plateNo="+carnum+"---licenseImg="+loadleftString+"--leagureImg="+loadrightString);
				String para = "leagureId="+tel+"&plateNo="+carnum+"&licenseImg="+loadleftString+"&leagureImg="+loadrightString;
				SendRequestWithHttpClientUtil.sendRequestWithHttpClient(MyApplication.SERVER + "/api/leaguer/callBackMyPlateNo.do?"+para, onl, 168);
				// Disabled once the request is sent, so further taps cannot send the appeal again.
				btnshensu.setEnabled(false);
				btnshensu.setClickable(false);
			}else {
				Toast.makeText(this, "请先选择文件", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Keeps the popup in pw so onActivityResult can dismiss it once an image comes back.
	 */
	public void initpopwindow(View parent) {
		Bind2 b2this = uppopupwindow(parent, R.layout.pop1, this);
		final View vthis = b2this.v;
		final PopupWindow pthis = b2this.p;
		Button btnclose = (Button) vthis.findViewById(R.id.btn_pop1);
		this.pw = b2this.p;
		btnclose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pthis.dismiss();
			}
		});
		Button btnpaizhao = (Button) vthis.findViewById(R.id.btn_poppaizhao);
		Button btnpaixiangce = (Button) vthis.findViewById(R.id.btn_pop1xiangce);
		btnpaixiangce.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
				albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(albumIntent, XIANGCE);
			}
		});
		btnpaizhao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera is offered only with mounted external storage, because the capture
				// file is created there.
				String storageState = Environment.getExternalStorageState();		
				if (storageState.equals(Environment.MEDIA_MOUNTED)) { // 挂载着
					Intent intent = new Intent();
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					// A timestamped jpg path under Pictures/MyPictures; with EXTRA_OUTPUT the
					// camera writes the full image to that file, and the result intent is not
					// read.
					mImageUri = getOutFileUri(TYPE_FILE_IMAGE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
					startActivityForResult(intent, PAIZHAO);
				}else {
					Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Request codes that let onActivityResult tell a gallery pick from a camera shot.
	 */
	private final int XIANGCE = 100;
	private final int PAIZHAO = 101;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than OK, including a cancel, only shows a toast; the popup stays open
		// for another try.
		if (resultCode !=RESULT_OK) {
			Toast.makeText(this, "操作失败，请重新选择图片", Toast.LENGTH_LONG).show();
			return;
		} else {
			if (pw != null) {
				pw.dismiss();
			}
			if (requestCode == XIANGCE) {
				pd.showDialog();
				ContentResolver cr = getContentResolver();
				Uri uri = data.getData();
				Bitmap bitmap;
				try {
					// Bitmap kept in leftBitmap or rightBitmap so the upload handler can show it
					// as a preview after the server accepts it.
					bitmap = BitmapUtil.revitionImageSize(cr, uri, 800);
					Log.v("相册", bitmap.getByteCount()+"");
					if (isleftimage) {
						leftBitmap = bitmap;
						// The upload is started from handwrite2file, only after the writer reports
						// the file is written.
						BitmapWriter bwleft = new BitmapWriter("left.png", bitmap, handwrite2file);
						bwleft.start();
					} else {
						rightBitmap = bitmap;
						BitmapWriter bwright = new BitmapWriter("right.png", bitmap, handwrite2file);
						bwright.start();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					pd.removeDialog();
					Toast.makeText(this, "操作失败，请重新选择图片", Toast.LENGTH_LONG).show();
				} catch (IOException e) {
					e.printStackTrace();
					pd.removeDialog();
					Toast.makeText(this, "操作失败，请重新选择图片", Toast.LENGTH_LONG).show();
				}
			} else if (requestCode == PAIZHAO) {		
				pd.showDialog();
				if (isleftimage) {
					// The camera file is uploaded as captured, without the resize the gallery path
					// does.
					Uploader up = new Uploader(MyApplication.SERVER + "/api/leaguer/addLeagureImg.do", new File(mImageUri.getEncodedPath()),upload_left1);
					up.start();
				} else {
					Uploader up = new Uploader(MyApplication.SERVER + "/api/leaguer/addLeagureImg.do", new File(mImageUri.getEncodedPath()),upload_right2);
					up.start();
				}
			}
		}
	}
	
	/**
	 * True while the pending pick is for the left image view; it picks the bitmap field, file name
	 * and result handler.
	 */
	private boolean isleftimage;
	private Bitmap leftBitmap;
	private Bitmap rightBitmap;
	/**
	 * Result of a gallery upload for the left slot; msg.obj holds the server response, or null on
	 * failure.
	 */
	Handler upload_left = new Handler() {
		public void handleMessage(Message msg) {
			String s = (String) msg.obj;
			pd.removeDialog();
			Log.v("admin", "upload left file return"+s);
			if (s ==null) {
				Toast.makeText(Activity_FindCard.this, "文件上传失败", Toast.LENGTH_LONG).show();
				loadleftString = null;
			} else {
				// The response arrives quoted, so the first and last characters are cut: "abc.png"
				// with its quotes becomes abc.png.
				String imgleftname = s.substring(1, s.length() - 1);//去掉双引号
				Log.v("admin", "upload left success"+imgleftname);
				loadleftString = imgleftname;
				if (leftBitmap !=null) {
					// The preview is scaled to 80% before display.
					leftBitmap = small(leftBitmap);
				}
				imageview.setImageBitmap(leftBitmap);	
			}
		}
	};
	/**
	 * Same as upload_left, for the right slot and loadrightString.
	 */
	Handler upload_right = new Handler() {
		public void handleMessage(Message msg) {
			String s = (String) msg.obj;
			pd.removeDialog();
			if (s == null) {
				Toast.makeText(Activity_FindCard.this, "文件上传失败", Toast.LENGTH_LONG).show();
				loadrightString = null;
			} else {
				String imgRightname = s.substring(1, s.length() - 1);//去掉双引号
				Log.v("admin", "upload right success"+imgRightname);
				loadrightString = imgRightname;
				if (rightBitmap !=null) {
					rightBitmap = small(rightBitmap);
				}
				imageviewright.setImageBitmap(rightBitmap);	
			}	
		}
	};
	
	/**
	 * Result of a camera upload for the left slot; on success the dialog is removed by
	 * setPicToImageView after the captured file is decoded.
	 */
	Handler upload_left1 = new Handler() {
		public void handleMessage(Message msg) {
			String s = (String) msg.obj;
			Log.v("admin", "upload left file return"+s);
			if (s ==null) {
				pd.removeDialog();
				Toast.makeText(Activity_FindCard.this, "文件上传失败", Toast.LENGTH_LONG).show();
				loadleftString = null;
			} else {
				String imgleftname = s.substring(1, s.length() - 1);//去掉双引号
				Log.v("admin", "upload left success"+imgleftname);
				loadleftString = imgleftname;
				setPicToImageView(imageview, new File(mImageUri.getEncodedPath()));
			}
		}
	};
	/**
	 * Camera counterpart of upload_right, decoding the same capture file into the right image
	 * view.
	 */
	Handler upload_right2 = new Handler() {
		public void handleMessage(Message msg) {
			String s = (String) msg.obj;
			if (s == null) {
				pd.removeDialog();
				Toast.makeText(Activity_FindCard.this, "文件上传失败", Toast.LENGTH_LONG).show();
				loadrightString = null;
			} else {
				String imgRightname = s.substring(1, s.length() - 1);//去掉双引号
				Log.v("admin", "upload right success"+imgRightname);
				loadrightString = imgRightname;
				setPicToImageView(imageviewright, new File(mImageUri.getEncodedPath()));
			}	
		}
	};
		
	/**
	 * Inflates the layout into a full-screen, focusable popup with a transparent background and
	 * shows it at the bottom of parent, returning view and popup together in a Bind2.
	 */
	public  Bind2 uppopupwindow(View parent, int layoutid, Context context) {
		View vp = LayoutInflater.from(context).inflate(layoutid, null);
		PopupWindow p = new PopupWindow(vp, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		p.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		p.setBackgroundDrawable(dw);
		p.setAnimationStyle(R.style.popwin_anim_style);
		Bind2 b = new Bind2(vp, p);
		p.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		return b;
	}
	public void back(View mview) {
		finish();
	}
	/**
	 * Pairs an inflated view with its popup so the caller can find buttons and dismiss the popup.
	 */
	class Bind2{
		View v;
		PopupWindow p;
		public Bind2(View v, PopupWindow p) {
			super();
			this.v = v;
			this.p = p;
		}	
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the preview bitmaps with the activity.
		leftBitmap = null;
		rightBitmap = null;
	}

	/**
	 * A non-empty response counts as accepted and closes the screen; null or empty shows an error
	 * toast and stays.
	 */
	Handler onl = new Handler() {
		public void handleMessage(Message msg) {
			String cont = (String) msg.obj;
			if (cont != null && !cont.isEmpty()) {
				Toast.makeText(Activity_FindCard.this, "已收到您的申诉，请等待工作人员处理", Toast.LENGTH_SHORT).show();
				finish();
			}else {
				Toast.makeText(Activity_FindCard.this, "处理异常，请退出后重试", Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Scales both axes by 0.8 with filtering, e.g. 800x600 becomes 640x480.
	 */
	private static Bitmap small(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postScale(0.8f, 0.8f);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
	
	/**
	 * Decodes the capture file at a reduced size matching the view, shows it, and ends the
	 * progress dialog the camera path opened.
	 */
	private void setPicToImageView(ImageView imageView, File imageFile) {
		
		int imageViewWidth = imageView.getWidth();
		int imageViewHeight = imageView.getHeight();

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;

		// With inJustDecodeBounds set, this pass only fills outWidth and outHeight and returns no
		// pixels.
		BitmapFactory.decodeFile(imageFile.getPath(), opts);
		int bitmapWidth = opts.outWidth;
		int bitmapHeight = opts.outHeight;
		// downsample factor: how many times the image is larger than the view
		int scale = 1;
		// Before layout the view may measure 0, and scale then stays 1. Example: a 3264x2448 photo
		// in a 400x300 view gives max(8, 8) = 8, decoded at about 408x306.
		if (imageViewWidth > 0 && imageViewHeight > 0) {
			scale = Math.max(bitmapWidth / imageViewWidth, bitmapHeight / imageViewHeight);
		}
		opts.inSampleSize = scale;
		opts.inPurgeable = true;
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath(), opts);
		imageView.setImageBitmap(bitmap);
		pd.removeDialog();
	}
	
	private Uri getOutFileUri(int fileType) {
		return Uri.fromFile(getOutFile(fileType));
	}

	private File getOutFile(int fileType) {
		File file = null;
		String storageState = Environment.getExternalStorageState();
		// Only a removed card is rejected here; other storage states still try to build the path.
		if (Environment.MEDIA_REMOVED.equals(storageState)){
			Toast.makeText(this, "oh,no,SD卡不存在", Toast.LENGTH_SHORT).show();
		}else {
			File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyPictures");
			if (!mediaStorageDir.exists()) {
				if (!mediaStorageDir.mkdirs()) {
					Log.i("MyPictures", "创建图片存储路径目录失败");
					Log.i("MyPictures", "mediaStorageDir : " + mediaStorageDir.getPath());
					return null;
				}
			}
			// A file that does not yet exist; the camera creates it.
			file = new File(getFilePath(mediaStorageDir, fileType));
		}
		return file;
	}

	@SuppressLint("SimpleDateFormat")
	private String getFilePath(File mediaStorageDir, int fileType) {
		// The timestamp has one-second resolution and names the file.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String filePath = mediaStorageDir.getPath() + File.separator;
		if (fileType == TYPE_FILE_IMAGE) {
			filePath = filePath + "IMG_" + timeStamp + ".jpg";
		} else if (fileType == TYPE_FILE_VEDIO) {
			filePath = filePath + "VIDEO_" + timeStamp + ".mp4";
		} else {
			// Any other type gets no path.
			return null;
		}
		return filePath;
	}
	
	/**
	 * Receives the path BitmapWriter reports and starts the upload for whichever fixed file name
	 * it ends with.
	 */
	Handler handwrite2file = new Handler() {
		public void handleMessage(Message msg) {
			String s = (String) msg.obj;
			// Null or very short messages are ignored, and no upload starts for them.
			if (s !=null&&s.length()>=10) {
				String path1 = MyApplication.SERVER + "/api/leaguer/addLeagureImg.do";
				if (s.endsWith("left.png")) {
					Log.v("admin", "writed left.png");
					File f_xingchezheng;
					try {
						// The upload reads the file back through MyApplication.getImgFile under
						// the same name the writer used.
						f_xingchezheng = MyApplication.getImgFile("left.png");
						Log.v("left_length-->", f_xingchezheng.length()+"");
						Uploader up = new Uploader(path1, f_xingchezheng, upload_left);
						up.start();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (s.endsWith("right.png")) {
					Log.v("admin", "writed right.png");
					File f_carimg;
					try {
						f_carimg = MyApplication.getImgFile("right.png");
						Log.v("right_length-->", f_carimg.length()+"");
						Uploader up = new Uploader(path1, f_carimg, upload_right);
						up.start();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			}
		}
	};
}

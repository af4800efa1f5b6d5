/*
 * Collects a problem report for an order. Four check boxes act as a single choice that sets
 * problemId, and the submit button sends orderNo, problemId and the URL-encoded description
 * through SendRequestWithHttpClientUtil. The reply listener trims one character from each end.
 * "success" finishes the screen, while "repeat" and any other reply go to MyApplication handlers.
 * onActivityResult can also turn a returned camera thumbnail into JPEG bytes, and two static
 * helpers convert bytes, streams and bitmaps.
 */
package com.alsaza.goodpark.menu.menu6;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.seldedor.epark.R;
import com.alsaza.goodpark.MyApplication;
import com.alsaza.goodpark.utils.SendRequestWithHttpClientUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;

public class HelpActivity_problem extends Activity implements OnClickListener {

	/**
	 * Set in onActivityResult for request code 1, holding the thumbnail as JPEG bytes at quality
	 * 100.
	 */
	private byte[] mContent; // 上传服务器的数据
	private Button sub;
	private ImageButton button_menu;
	private PopupWindow pop;
	private LinearLayout ll_popup;
	private Bitmap myBitmap;

	private CheckBox cb_help_pro1;
	private CheckBox cb_help_pro2;
	private CheckBox cb_help_pro3;
	private CheckBox cb_help_pro4;
	
	/**
	 * Starts at 1, matching the first check box, and onClick rewrites it to a value from 1 to 4,
	 * one per check box.
	 */
	private int problemId = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		initData();
	}

	private void initData() {
		sub = (Button)findViewById(R.id.help_submit);
		
		// ActionBar
		TextView tv_title =(TextView) findViewById(R.id.tv_base_content_title);
		tv_title.setText("问题反馈");
		
		// 提交投诉建议
		sub.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {					
				TextView et_menu6_say = (TextView) findViewById(R.id.et_menu6_say);
				String say = et_menu6_say.getText().toString().trim();
				say = URLEncoder.encode(say);
				 
				// The screen expects extras holding orderId. A bundle that exists but lacks that
				// key puts the text null into orderNo.
				Bundle bundle = getIntent().getExtras();
				
				String params="orderNo="+bundle.getString("orderId")+"&problemId="
									+ problemId +"&problemDesc="+say;
				
				String url = MyApplication.SERVER + "/api/leaguer/addLeagureCorrectProblem.do";
				// The 1 is passed through as the message code; the listener reads the reply body
				// as a String from msg.obj.
				SendRequestWithHttpClientUtil.sendRequestWithHttpClient(url, params, 1,
																new SendRequestWithHttpClientUtil.OnResposeListener() {
					@Override
					public void onResposeMessage(Message msg) {
						String str = (String) msg.obj;
						System.out.println(str);
						// A quoted 8-character body "repeat" becomes repeat. That value is matched
						// case-insensitively, while success must match exactly.
						str = str.substring(1, str.length() - 1);
						
						if ("success".equals(str)) // 提交成功
						{
							Toast.makeText(HelpActivity_problem.this,"提交成功",Toast.LENGTH_SHORT).show();
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										Thread.sleep(2000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}).start();
							HelpActivity_problem.this.finish();
						} 
						else if ("repeat".equalsIgnoreCase(str)) // 重复提交
						{
							MyApplication.OnTiJiaoRepeat(HelpActivity_problem.this);
						} 
						else // 提交失败
						{
							MyApplication.OnTiJiaoFiled(HelpActivity_problem.this);
						}
					}
				});
								
			}
		});
	}


	private void initView() {
		 
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.activity_help_problem);
		
		button_menu = (ImageButton) findViewById(R.id.ib_base_content_menu);
		button_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpActivity_problem.this.finish();
			}
		});

		cb_help_pro1 = (CheckBox) findViewById(R.id.cb_help_pro1);
		cb_help_pro2 = (CheckBox) findViewById(R.id.cb_help_pro2);
		cb_help_pro3 = (CheckBox) findViewById(R.id.cb_help_pro3);
		cb_help_pro4 = (CheckBox) findViewById(R.id.cb_help_pro4);

		cb_help_pro1.setOnClickListener(this);
		cb_help_pro2.setOnClickListener(this);
		cb_help_pro3.setOnClickListener(this);
		cb_help_pro4.setOnClickListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		this.getContentResolver();
		// Request code 0 looks up the file path of a picked image through the media store DATA
		// column. The path is read into a local, and the cursor is then closed.
		if (requestCode == 0) {

			try {
				// 获得图片的uri
				Uri selectedImage = data.getData();
				// 用户获得大图URL支持
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// 获取游标
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				// 移到第一位
				cursor.moveToFirst();
				// 获取列索引
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				// 获取图片路径：
				String picturePath = cursor.getString(columnIndex);
				cursor.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 1) {

			try {
				// Request code 1 expects the bitmap under the data extra of the result intent. Any
				// exception, including missing data, is printed and leaves mContent as it was.
				myBitmap = (Bitmap) data.getExtras().get("data");
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				mContent = baos.toByteArray();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null when bytes is null; opts is passed to decodeByteArray just when it is non-null.
	 */
	public static Bitmap getPicFromBytes(byte[] bytes,
			BitmapFactory.Options opts) {
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams,
	 * including the caller's. A 2500-byte stream takes reads of 1024, 1024 and 452.
	 */
	public static byte[] readStream(InputStream in) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = in.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		in.close();
		return data;
	}

	@Override
	public void onClick(View v) {
		// Each box's click checks that box, unchecks the other three and sets problemId, so the
		// four behave like a radio group. Clicking an already checked box keeps it checked,
		// because setChecked(true) overrides the toggle.
		switch (v.getId()) {
		case R.id.cb_help_pro1: {
			cb_help_pro1.setChecked(true);
			cb_help_pro2.setChecked(false);
			cb_help_pro3.setChecked(false);
			cb_help_pro4.setChecked(false);
			
			problemId = 1;
		}
			break;
		case R.id.cb_help_pro2: {
			cb_help_pro1.setChecked(false);
			cb_help_pro2.setChecked(true);
			cb_help_pro3.setChecked(false);
			cb_help_pro4.setChecked(false);
			
			problemId = 2;	
		}
			break;
		case R.id.cb_help_pro3: {
			cb_help_pro1.setChecked(false);
			cb_help_pro2.setChecked(false);
			cb_help_pro3.setChecked(true);
			cb_help_pro4.setChecked(false);
			
			problemId = 3;
		}
			break;
		case R.id.cb_help_pro4: {
			cb_help_pro1.setChecked(false);
			cb_help_pro2.setChecked(false);
			cb_help_pro3.setChecked(false);
			cb_help_pro4.setChecked(true);
			problemId = 4;
		}
			break;
		}

	}
}

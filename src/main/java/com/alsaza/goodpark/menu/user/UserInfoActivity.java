/*
 * Shows and edits the signed-in user's profile (name, sex and avatar), using the phone number
 * stored under "tel" both as the user id and as the avatar file name "<tel>.png". An avatar comes
 * from the gallery or the camera, and either way passes through the system crop activity. The
 * cropped image is then downscaled, written over the avatar file and pushed to this screen,
 * UserActivity and MainActivity through their handlers. Saving first uploads the avatar with
 * Uploader. Its reply reaches hand_uploadimage, which builds the update query, and onl reports the
 * server's answer.
 */
package com.alsaza.goodpark.menu.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldedor.epark.R;
import com.alsaza.goodpark.MainActivity;
import com.alsaza.goodpark.MyApplication;
import com.alsaza.goodpark.menu.UserActivity;
import com.alsaza.goodpark.utils.BitmapUtil;
import com.alsaza.goodpark.utils.MyProgressDialog;
import com.alsaza.goodpark.utils.SendRequestWithHttpClientUtil;
import com.alsaza.goodpark.utils.SpTools;
import com.alsaza.goodpark.utils.Uploader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserInfoActivity extends Activity implements View.OnClickListener {

	private ImageButton ib_base_content_menu;
	private TextView text_title;
	private ImageView iv_userImg;
	private Button btn_changeuserinfo;
	private RelativeLayout layout_userImg;
	private RelativeLayout layout_male;
	private RelativeLayout layout_female;
	private ImageView male;
	private ImageView female;
	private EditText et_userName;
	private TextView et_userTel;
	private CalendarView happenDate;
	private byte[] mContent;
	private Bitmap myBitmap;
	//性别的选择
	private String sex = "2303";
	// 头像上传过程中-本人修改和监听而用到的属性
	private String newName = "";//新的名字

	/**
	 * Request code for the crop step; it has to differ from the gallery (108) and camera (109)
	 * codes because onActivityResult dispatches on the code alone.
	 */
	private Integer PHOTO_REQUEST_CUT = 1;

	/**
	 * Progress dialog that the upload error callbacks and the success branch of onl dismiss.
	 */
	private MyProgressDialog myd = new MyProgressDialog(this,"处理中");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_info);
		ib_base_content_menu = (ImageButton) findViewById(R.id.ib_base_content_menu);
		ib_base_content_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		text_title = (TextView) findViewById(R.id.tv_base_content_title);
		text_title.setText(R.string.title_activity_user_info);
		iv_userImg = (ImageView) findViewById(R.id.iv_userImg);
		btn_changeuserinfo = (Button) findViewById(R.id.btn_changeuserinfo);
		// Shows the saved avatar when the file for the stored phone number exists, and the default
		// user drawable otherwise; onStart repeats this so the image is reloaded each time the
		// screen becomes visible.
		try {
			File ftel = MyApplication.getImgFile(SpTools.getString(this, "tel", "") + ".png");
			if(!ftel.exists()){
				iv_userImg.setImageResource(R.drawable.user);
			}else{
				FileInputStream fis = new FileInputStream(ftel);
				Bitmap bitmap = BitmapFactory.decodeStream(fis);
				fis.close();
				iv_userImg.setImageBitmap(bitmap);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		male = (ImageView) findViewById(R.id.male);
		female = (ImageView) findViewById(R.id.female);
		et_userName = (EditText) findViewById(R.id.et_userName);
		et_userTel = (TextView) findViewById(R.id.et_userTel);
		layout_userImg = (RelativeLayout) findViewById(R.id.layout_userImg);
		layout_male = (RelativeLayout) findViewById(R.id.layout_male);
		layout_female = (RelativeLayout) findViewById(R.id.layout_female);

		layout_userImg.setOnClickListener(this);
		layout_male.setOnClickListener(this);
		layout_female.setOnClickListener(this);

		btn_changeuserinfo.setOnClickListener(this);

		// The fields are filled only when a phone number is stored; otherwise sex keeps its
		// initial code and the name stays blank. Any stored sex other than 男 selects female, so an
		// empty value gives 2302.
		String teldefault = SpTools.getString(UserInfoActivity.this, "tel", "");
		if (!teldefault.isEmpty()) {
			et_userTel.setText(teldefault);
			Log.v("sex", SpTools.getString(UserInfoActivity.this, "sex", ""));
			if (SpTools.getString(UserInfoActivity.this, "sex", "").equals("男")) {
				female.setImageResource(R.drawable.unchoose);
				male.setImageResource(R.drawable.choose);
				//2301表示男
				sex = "2301";
			} else {
				female.setImageResource(R.drawable.choose);
				male.setImageResource(R.drawable.unchoose);
				sex = "2302";
			}
			String name = SpTools.getString(UserInfoActivity.this, "userName", "");
			if (!name.isEmpty()) {
				et_userName.setText(name);
			}

		}
	}
	/**
	 * Request codes for the gallery pick and the camera capture, matched in onActivityResult.
	 */
	private final int xiangce = 108;
	private final int cemera = 109;
	/**
	 * First holds the file the camera writes to, then is replaced inside crop by the file the crop
	 * writes to; onActivityResult reads it for both steps.
	 */
	private Uri camera_uri = null;
	/**
	 * The only file type getFilePath builds a path for; any other value yields a null path.
	 */
	private final int TYPE_FILE_IMAGE = 1;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_userImg:
			CharSequence[] items = { "相册", "拍照" };
			// Item 0 opens the gallery picker and item 1 the camera; tapping outside the dialog
			// cancels it with no request started.
			AlertDialog dlg = new AlertDialog.Builder(UserInfoActivity.this).setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					if (item == 0) {
						Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
						albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(albumIntent, xiangce);	
					} else {
						// The camera is offered only with mounted external storage, because the
						// photo is written through EXTRA_OUTPUT to a file under the public
						// Pictures folder.
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
							camera_uri = getOutFileUri(TYPE_FILE_IMAGE);
							getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, camera_uri);
							startActivityForResult(getImageByCamera, cemera);
						} else {
							Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
						}
					}
				}
			}).create();
			dlg.setCanceledOnTouchOutside(true);
			dlg.show();
			break;
		//性别男
		case R.id.layout_male:
			male.setImageResource(R.drawable.choose);
			female.setImageResource(R.drawable.unchoose);
			sex = "2301";
			break;
			//性别女
		case R.id.layout_female:
			male.setImageResource(R.drawable.unchoose);
			female.setImageResource(R.drawable.choose);
			sex = "2302";
			break;
			//与服务器进行上传
		case R.id.btn_changeuserinfo:
			// An empty or null name only raises the prompt in handler_listensend, and nothing is
			// sent to the server.
			Editable tem = et_userName.getText();
			if (tem == null || tem.toString().isEmpty()) {
					handler_listensend.sendEmptyMessage(166);
			}else{
				File f = null;
				try {
					f = MyApplication.getImgFile(SpTools.getString(this, "tel", "")+ ".png");
				} catch (IOException e1) {
					e1.printStackTrace();
				}		
				// With an avatar file, Uploader posts it, sends the server reply to
				// hand_uploadimage and reports failures to upLoaderListenner. Without one, a
				// quoted empty string goes straight to the same handler, so name and sex are still
				// submitted with an empty image name.
				if (f.exists()) {
					try {
						new Uploader(MyApplication.SERVER + "/api/leaguer/addLeagureImg.do",f, hand_uploadimage, upLoaderListenner).start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// 没有头像:以空的图片名只提交姓名和性别
					hand_uploadimage.obtainMessage(0, "\"\"").sendToTarget();
				}
			}
			break;
		}
	}
	
	/**
	 * Both callbacks dismiss the progress dialog and pass the HTTP status code or the exception to
	 * MyApplication for reporting.
	 */
	Uploader.ExceptionLitenner upLoaderListenner = new Uploader.ExceptionLitenner() {
		@Override
		public void OnResponseCodeError(int responseCode) {
			myd.removeDialog();
			MyApplication.OnStatusError(responseCode+"",UserInfoActivity.this);
		}
		@Override
		public void OnException(Exception e) {
			myd.removeDialog();
			MyApplication.OnRequestException(e, UserInfoActivity.this);
		}
	};
	// 上传图像监听
	@SuppressLint("HandlerLeak")
	Handler hand_uploadimage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null reply means the upload failed. Otherwise the reply is read as a quoted image
			// name whose first and last characters are stripped: "\"a.png\"" gives a.png, and
			// "\"\"" gives an empty name.
			String s = (String) msg.obj;
			if(s==null){
				Toast.makeText(UserInfoActivity.this, "文件上传失败", Toast.LENGTH_LONG).show();
			}else{
				Log.v("admin","upload img back"+s);
				Editable tem = et_userName.getText();
				// The name is URL-encoded so it can sit in the query string built below.
				String name = URLEncoder.encode(tem.toString());
				name = name.replace(" ", "");
				String tel = et_userTel.getText().toString();
				String imgname = s.substring(1, s.length() - 1);
				String para = "leagureId=" + tel + "&leagureName=" + name  + "&leagureSex=" + sex + "&leagureImg=" + imgname;
				Log.v("admin", para+"edojejownoewe");
				// The plain, unencoded name is saved locally under "name" before the server has
				// answered.
				SpTools.setString(UserInfoActivity.this, "name", tem.toString());
				// The answer is delivered to onl with what set to 168.
				SendRequestWithHttpClientUtil.sendRequestWithHttpClient(MyApplication.SERVER + "/api/leaguer/updateLeagureName.do?" + para,
				onl, 168);
			}
		}
	};
	@SuppressLint("HandlerLeak")
	Handler onl = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 168:
				String res = (String) msg.obj;
				if (res != null) {
					// Success means the reply, minus its first and last characters, equals success
					// ignoring case, and it closes the screen. The network failure marker
					// Senderror is compared without stripping.
					if (res.substring(1, res.length() - 1).equalsIgnoreCase("success")) {
						Toast.makeText(UserInfoActivity.this, "个人信息修改成功", Toast.LENGTH_LONG).show();
						finish();
						myd.removeDialog();
					} else if(res.equalsIgnoreCase("Senderror")) {
						Toast.makeText(UserInfoActivity.this, "个人信息修改失败，请检查您的网络状态", Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
		}
	};
	// 未输入姓名时提示
	@SuppressLint("HandlerLeak")
	Handler handler_listensend = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(UserInfoActivity.this, "请输入您的姓名", Toast.LENGTH_LONG).show();
		}
	};

	private final int sex_boy = 1;
	private final int sex_gril = 0;

	@SuppressLint("HandlerLeak")
	Handler handchangeicon = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj == null) {
				Log.v("admin", "file writed 2 filed");
			}
		}
	};

	/**
	 * Launches the system crop action on the chosen image, asking for a square 300x300 result.
	 * Because outputX equals outputY, no compression is needed to fit the size. camera_uri is
	 * overwritten with a new timestamped file so the PHOTO_REQUEST_CUT branch reads the cropped
	 * image from it.
	 */
	private void crop(Uri uri) {  
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");  
        intent.putExtra("crop", "true");  
        intent.putExtra("aspectX", 300);  
        intent.putExtra("aspectY", 300);  
        intent.putExtra("outputX", 300);  
        intent.putExtra("outputY", 300);  
        // outputX/outputY 为裁剪后的宽高，如果宽高相等就是正方形，宽高不相等，计算的时候就会压缩  
        camera_uri = getOutFileUri(TYPE_FILE_IMAGE); 
        intent.putExtra(MediaStore.EXTRA_OUTPUT, camera_uri);   //指定裁剪后图片的存储路径
        intent.putExtra("scale", true);  
        intent.putExtra("scaleUpIfNeeded", true);  
        //此方法决定了是转化为什么格式的文件，采用常量Bitmap.CompressFormat.JPEG来描述。
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());  
        intent.putExtra("noFaceDetection", true);  
        startActivityForResult(intent, PHOTO_REQUEST_CUT);  
    }
	/**
	 * Results that are not RESULT_OK are ignored. Gallery and camera results both go to crop, and
	 * the crop result is read back from camera_uri. It is then downscaled by BitmapUtil with 150
	 * as its size argument, sent to the three screens, kept in MyApplication.bitmaphead and
	 * written to the avatar file.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == xiangce && resultCode == RESULT_OK) {
			if (data.getData() != null) {
				crop(data.getData());
			}
		} else if (requestCode == cemera && resultCode == RESULT_OK) {
			if (camera_uri != null) {
				crop(camera_uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CUT && resultCode == RESULT_OK) {
			Bitmap bitmap = null;
			try {
				Uri uri = camera_uri;
				ContentResolver cr = this.getContentResolver();
				if(uri!=null){
				    bitmap = BitmapUtil.revitionImageSize(cr, uri,150);
				   }			
				tellothers(bitmap);//告诉其他地方更新头像
				MyApplication.bitmaphead = bitmap;
				File fhead = MyApplication.getImgFile(SpTools.getString(this, "tel", "") + ".png");
				// The old avatar is deleted and recreated so the write starts from an empty file.
				if (fhead.exists()) {
					fhead.delete();
				}
				fhead.createNewFile();// 创建头像
				MyApplication.writeDefaultHeadImage2File(fhead, bitmap);//将头像写入文件	
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
	//通知本页、用户页和主页更新头像
	private void tellothers(Bitmap bitmap){
		// Each target gets its own Message because one Message can be queued on only one handler
		// at a time; reusing it would fail on the second send.
		Message selfMsg = new Message();
		selfMsg.obj = bitmap;
		changeicon.sendMessage(selfMsg);
		
		Message userMsg = new Message();
		userMsg.obj = bitmap;
		UserActivity.changeicon.sendMessage(userMsg);
		
		Message mainMsg = new Message();
		mainMsg.obj = bitmap;
		MainActivity.handler_changeicon.sendMessage(mainMsg);
		
	}
	/**
	 * Puts the bitmap carried by the message into this screen's avatar view.
	 */
	Handler changeicon = new Handler(){
		public void handleMessage(Message msg) {
			Bitmap b = (Bitmap)msg.obj;
			iv_userImg.setImageBitmap(b);
		};
	};
	@Override
	protected void onStart() {
		super.onStart();
		// Reloads the avatar from disk, so a change written while another screen was in front
		// shows up on return.
		try {
			File ftel = MyApplication.getImgFile(SpTools.getString(this, "tel", "") + ".png");
			if(!ftel.exists()){
				iv_userImg.setImageResource(R.drawable.user);
			}else{
				FileInputStream fis;
				fis = new FileInputStream(ftel);
				Bitmap bitmap = BitmapFactory.decodeStream(fis);
				fis.close();
				iv_userImg.setImageBitmap(bitmap);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/** 
     * 获得输出的文件对应的路径Uri 
     */  
    private Uri getOutFileUri(int fileType) {  
        // Wraps the file from getOutFile as a file Uri. getOutFile returns null when storage is
        // removed or the folder cannot be created.
        return Uri.fromFile(getOutFile(fileType));  
    }  
  
    /** 
     * 获得输出的文件 
     */  
    private File getOutFile(int fileType) {  
        File mediaFile = null;  
        File mediaStroageDir = null;  
        // Storage counts as unavailable only in the removed state; in any other state the
        // MyPictures folder under the public Pictures directory is used and created on first need.
        String storageState = Environment.getExternalStorageState();  
        if (Environment.MEDIA_REMOVED.equals(storageState)) {  
            Toast.makeText(this, "oh,no,SD卡不存在", Toast.LENGTH_SHORT).show();  
        } else {  
            mediaStroageDir = new File(  
                    Environment.getExternalStoragePublicDirectory(    
                            Environment.DIRECTORY_PICTURES), "MyPictures");  
            if (!mediaStroageDir.exists()){    
                if (!mediaStroageDir.mkdirs()){  
                    Log.i("MyPictures", "创建图片存储路径目录失败");  
                    Log.i("MyPictures", "mediaStorageDir : "+mediaStroageDir.getPath()); 
                    return null;  
                }  
            }  
            mediaFile = new File(getFilePath(mediaStroageDir, fileType));  
        }  
        return mediaFile;  
    }  

    /** 
     * 获得输出的图片文件对应的路径字符串 
     */  
    @SuppressLint("SimpleDateFormat") 
    private String getFilePath(File mediaStroageDir, int fileType){  
        // The name is IMG_ plus the date and time to the second plus .jpg, so two files requested
        // within the same second get the same path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());  
        String path = mediaStroageDir.getPath()+File.separator;  
        if (fileType == TYPE_FILE_IMAGE) {  
            path += "IMG_"+timeStamp+".jpg";  
        } else {  
            path = null;  
        }  
        return path;  
    }  
}

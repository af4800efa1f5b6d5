/*
 * Shows the details and photos of one parking order. onCreate copies the order fields from the
 * launching intent's extras into text views, then asks the server for the order's image list
 * through SendRequestWithHttpClientUtil. Its callback turns the returned list text into URLs in
 * the urls field and hands them to GalleryUtil, which configures the universal image loader and
 * attaches an adapter to the Gallery. Tapping a gallery item opens that ImageView in a
 * BigImage_Popup, tapping the info area closes the screen, and a loading dialog covers the first
 * three seconds.
 */
package com.alsaza.goodpark.menu.menu2;

import com.alsaza.goodpark.MyApplication;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.seldedor.epark.R;
import com.alsaza.goodpark.utils.SendRequestWithHttpClientUtil;
import com.alsaza.goodpark.utils.Utils;
import com.alsaza.goodpark.view.BigImage_Popup;
import com.alsaza.goodpark.view.ImageLoadingDialog;

import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ParkImageActivity extends Activity {
	private RelativeLayout layout_menu2_img_info;
	private Gallery gl_menu2_img_parkImage;
	private ImageView iv_menu2_img_parkImage;
	private static final int IMG_RESPONSE = 0;
	
	private TextView tv_menu2_img_pay_orderId;
	private TextView tv_menu2_img_pay_title;
	private TextView tv_menu2_img_spaceCode;
	private TextView tv_menu2_img_pay_carNum;
	private TextView tv_menu2_img_pay_timeComeIn;
	private TextView tv_menu2_img_pay_timeGoOut;
	private TextView tv_menu2_img_pay_totalTime;
	private TextView tv_menu2_img_pay_totalMoney;
	private TextView tv_menu2_img_dola;
	private TextView tv_menu2_img_parkTime;
	/**
	 * Filled by the image-list callback and passed to GalleryUtil, whose adapter reads this same
	 * list.
	 */
	ArrayList<String> urls;
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String response = (String) msg.obj;
				// Drops the first and last characters, so a quoted "success" becomes success; an
				// empty or one-character reply throws StringIndexOutOfBoundsException here.
				String pay_response = response.substring(1,
						response.length() - 1);
				System.out.println("handler:" + response);

				if ("success".equals(pay_response)) {

				} else {

				}
				break;

			default:
				break;
			}
		}
	};

	 //点击画廊图片时弹出大图
	 AdapterView.OnItemClickListener ongallery=new AdapterView.OnItemClickListener() {

	  @Override
	  public void onItemClick(AdapterView<?> parent, View view, int position,
	    long id) {
	   // The cast holds because AdapterImg.getView returns an ImageView, and the popup gets the
	   // view as it currently looks, whether that is the placeholder or the loaded image.
	   ImageView iv = (ImageView) view;
	   BigImage_Popup popup = new BigImage_Popup(iv);
	   popup.show();
	  }
	 };
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_park_image);
		
		tv_menu2_img_pay_orderId = (TextView) findViewById(R.id.tv_menu2_img_orderId2);
		tv_menu2_img_pay_title = (TextView) findViewById(R.id.tv_menu2_img_parkName);
		tv_menu2_img_spaceCode = (TextView) findViewById(R.id.tv_menu2_img_spaceCode);
		tv_menu2_img_pay_carNum = (TextView) findViewById(R.id.tv_menu2_img_carNum2);
		tv_menu2_img_parkTime = (TextView) findViewById(R.id.tv_menu2_img_parkTime);
		tv_menu2_img_pay_totalTime = (TextView) findViewById(R.id.tv_menu2_img_allTime);
		tv_menu2_img_dola = (TextView) findViewById(R.id.tv_menu2_img_dola);
		tv_menu2_img_pay_totalMoney = (TextView) findViewById(R.id.tv_menu2_img_totalMoney2);
		 
		// The caller supplies orderId, parkName, spaceCode, carNum, parkTime, totalTime and
		// totalMoney as strings in these extras.
		Bundle extras = getIntent().getExtras();
		tv_menu2_img_pay_orderId.setText(extras.getString("orderId"));
		tv_menu2_img_pay_title.setText(extras.getString("parkName"));
		tv_menu2_img_spaceCode.setText(extras.getString("spaceCode"));
		tv_menu2_img_pay_carNum.setText(extras.getString("carNum"));
		tv_menu2_img_parkTime.setText(extras.getString("parkTime"));
		tv_menu2_img_pay_totalTime.setText(extras.getString("totalTime"));
		// Only an empty string hides the currency label; a missing totalMoney gives null, which
		// keeps the label visible while the money field shows nothing.
		if("".equals(extras.getString("totalMoney"))){
			tv_menu2_img_dola.setVisibility(View.INVISIBLE);
		}else{
			tv_menu2_img_dola.setVisibility(View.VISIBLE);
		}
		tv_menu2_img_pay_totalMoney.setText(extras.getString("totalMoney"));
		
		layout_menu2_img_info = (RelativeLayout) findViewById(R.id.layout_menu2_img_info);
		layout_menu2_img_info.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}

		});
		

		gl_menu2_img_parkImage = (Gallery) findViewById(R.id.gl_menu2_img_parkImage);
		urls = new ArrayList<String>(); 
		if(getIntent().getExtras() != null){
			final String param;
			// A null orderId and an empty one both give the parameter orderNo= with no value.
			param = "orderNo=" + (("".equals(getIntent().getExtras().getString("orderId")) || null == getIntent().getExtras().getString("orderId"))
					? "" : getIntent().getExtras().getString("orderId"));
			
			SendRequestWithHttpClientUtil.sendRequestWithHttpClient(
					MyApplication.SERVER + "/api/leaguer/getOrderImgList.do", param, IMG_RESPONSE,
					new SendRequestWithHttpClientUtil.OnResposeListener() {							
						@Override
						public void onResposeMessage(Message msg) {
							switch (msg.what) {
							case IMG_RESPONSE:
								String response = (String) msg.obj;
								System.out.println(response);
								// The body is read as an array of quoted strings without a JSON
								// parser: every bracket is removed, the text is split on commas,
								// and each piece loses its first and last character.
								// ["a.jpg","b.jpg"] gives a.jpg and b.jpg, while "[]" or an empty
								// body adds nothing. Items must not contain commas or brackets of
								// their own.
								if(!"[]".equals(response) && !response.isEmpty()){
									response = response.replace("[", "");
									response = response.replace("]", "");
									String[] response_arrays = response.split(",");
									for(String temp : response_arrays){
										System.out.println(temp);
										// Skips empty pieces, such as those from a leading comma
										// or two commas in a row.
										if(!"".equals(temp)){
											System.out.println(temp.substring(1, temp.length()-1));
											urls.add(temp.substring(1, temp.length()-1));
										}
									}
									
									// The gallery and its click listener are set up only when at
									// least one URL was found, so an order without images leaves
									// the Gallery empty.
									if (urls.size() != 0) {
										new GalleryUtil(ParkImageActivity.this, gl_menu2_img_parkImage, urls);
										//添加Item点击监听
										gl_menu2_img_parkImage.setOnItemClickListener(ongallery);
									}
								}
								break;
							default:
								break;
							}
							
						}
					});
		}
		// The dialog closes after a fixed 3000 ms, not when the images arrive; isDestroyed needs
		// API 17, which is what the NewApi suppression covers.
		final ImageLoadingDialog progressDialog = new ImageLoadingDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (!isDestroyed()) {// 页面已关闭时其窗口已不在
					progressDialog.dismiss();
				}
			}
		}, 3000);
	}
	
	/**
	 * Returns a new ImageView at once; Utils.onLoadImage's callback later sets the bitmap with
	 * FIT_XY scaling, and only if one arrives. A malformed URL is caught and an empty view is
	 * returned.
	 */
	public ImageView loadBitMap(String urlpath) {  
		final ImageView imageView = new ImageView(this);  
		try { 
			URL oriUrl = new URL(urlpath);
			final URL bitMapUrl = oriUrl;
			Utils.onLoadImage(bitMapUrl, new Utils.OnLoadImageListener() {
				
				@Override
				public void OnLoadImage(Bitmap bitmap, String bitmapPath) {
					if(bitmap != null){
						imageView.setImageBitmap(bitmap);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY); 
					}
				}
			});
		} catch (Exception e) {  
			e.printStackTrace();  
		}

		return imageView; 
	}  

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.park_image, menu);
		// Returning true lets the inflated park_image menu be shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is reported as handled with no other action; all other items get the
		// default handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes every touch event that reaches the activity, so touches that no
		// view takes end here.
		return true;
	}
	
	/**
	 * Runs a GET on a new thread and posts only a 200 reply to the handler, as a Message with the
	 * given what and the UTF-8 body; other statuses and exceptions send nothing.
	 */
	private void sendRequestWithHttpClient(final String url,final String para, final int what) {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpCient = new DefaultHttpClient();
				// 创建Get请求
				HttpGet httpGet = new HttpGet(url+"?"+para);
				System.out.println(url+"?"+para);

				try {
					// 发送Get请求
					HttpResponse httpResponse = httpCient.execute(httpGet);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						// 获取响应消息主体内容
						HttpEntity entity = httpResponse.getEntity();
						// 获取响应内容
						String response = EntityUtils
								.toString(entity, "utf-8");
						Message message = new Message();
						message.what = what;
						message.obj = response;

						handler.sendMessage(message);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Binds a URL list to a Gallery: the constructor configures and initialises the ImageLoader
	 * singleton, then initgallery installs an AdapterImg over the same list.
	 */
	public class GalleryUtil {
		/** Gallery的数据* */
		ArrayList<String> urls;
		/** 上下文* */
		Context context;
		Gallery gallery;
		private boolean isinited=false;
		/** Gallery的适配器* */
		private class AdapterImg extends BaseAdapter {
			Context context;
			ArrayList<String> urls;

			public AdapterImg(Context context, ArrayList<String> urls) {
				this.urls = urls;
				this.context = context;
			}

			public int getCount() {
				return urls.size();
			}

			public Object getItem(int position) {
				return urls.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			/**
			 * Builds a new ImageView for every position without reusing convertView; it shows the
			 * nopicture placeholder until ImageLoader replaces it, and an empty URL keeps the
			 * placeholder.
			 */
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView imageView = new ImageView(context);
				Gallery.LayoutParams params = new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
						Gallery.LayoutParams.MATCH_PARENT);
				//设置布局参数
				imageView.setLayoutParams(params);
				//显示默认的图像
				imageView.setImageResource(R.drawable.nopicture);
				//ImageView.ScaleType.FIT_CENTER 原比例显示图像 
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				//开始图片加载
				String url=urls.get(position);
				if(!"".equals(url)){
				ImageLoader.getInstance().displayImage(url,imageView);
				}
				//返回ImageView对象;
				return imageView;
			}
		}
		//构造函数
		public GalleryUtil(Context context, Gallery gallery, ArrayList<String> urls) {
			this.context = context;
			this.gallery = gallery;
			this.urls = urls;
			//加载图片的配置项;
			if(isinited==false){
			// Loader threads run at NORM_PRIORITY - 2, which is 3, and only one memory-cached size
			// is kept per image. Disk cache files are named by the MD5 of the URL, and LIFO loads
			// the most recently requested image first.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context.getApplicationContext())
					//加载线程优先级
					.threadPriority(Thread.NORM_PRIORITY - 2)
					//加载不同分辨率图像只缓存一份图像
					.denyCacheImageMultipleSizesInMemory()
					//设置文件名生成类
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					//执行顺序
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.build();
			// 初始化;
			ImageLoader.getInstance().init(config);
			isinited=true;
			}
			initgallery();
		}
		//设置Gallery的属性;
		private Gallery initgallery() {
			// An empty list returns null and sets no adapter; the constructor ignores the returned
			// Gallery.
			int maxsize = urls.size();
			if (maxsize == 0) {
				return null;
			} else {
				gallery.setAdapter(new AdapterImg(context, urls));
				return gallery;
			}
		}
	}
}

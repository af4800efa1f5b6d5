/*
 * Shows a finished order's details taken straight from the intent extras and tries to show the
 * first image the server lists for that order. A loading dialog is shown and closed after a fixed
 * two seconds, independent of when or whether the image arrives. The image list is requested
 * through SendRequestWithHttpClientUtil with code 1; the listener cuts the first path out of the
 * response text and hands it to loadBitMap. loadBitMap loads through Utils.onLoadImage and shows
 * either the bitmap or a no-picture background.
 */
package com.alsaza.goodpark.menu.menu4;

import com.alsaza.goodpark.MyApplication;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldedor.epark.R;
import com.alsaza.goodpark.utils.SendRequestWithHttpClientUtil;
import com.alsaza.goodpark.utils.Utils;
import com.alsaza.goodpark.view.ImageLoadingDialog;

import java.net.URL;

public class PayDetails extends Activity {

	private TextView tv_menu4_pay_orderId;
	private TextView tv_menu4_pay_title;
	private TextView tv_menu4_pay_carNum;
	private TextView tv_menu4_pay_parkTime;
	private TextView tv_menu4_pay_totalTime;
	private TextView bt_pay_back;// 返回
	private TextView tv_menu4_totalMoney;

	// 车场图片
	private ImageView iv_menu7_parkImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.activity_pay_details);

		tv_menu4_pay_orderId = (TextView) findViewById(R.id.tv_menu4_pay_orderId);
		tv_menu4_pay_title = (TextView) findViewById(R.id.tv_menu4_pay_title);
		tv_menu4_pay_carNum = (TextView) findViewById(R.id.tv_menu4_pay_carNum);
		tv_menu4_pay_parkTime = (TextView) findViewById(R.id.tv_menu4_pay_parkTime);
		tv_menu4_pay_totalTime = (TextView) findViewById(R.id.tv_menu4_pay_totalTime);
		tv_menu4_totalMoney = (TextView) findViewById(R.id.tv_menu4_totalMoney);
		bt_pay_back = (TextView) findViewById(R.id.bt_pay_back);
		iv_menu7_parkImage = (ImageView) findViewById(R.id.iv_menu4_parkImage);
		// Every value is shown as passed; a missing key leaves its view empty because getString
		// returns null.
		Bundle bundle = getIntent().getExtras();
		
		tv_menu4_pay_orderId.setText(bundle.getString("orderId"));
		tv_menu4_pay_title.setText(bundle.getString("parkName"));
		tv_menu4_pay_carNum.setText(bundle.getString("carNum"));
		tv_menu4_pay_parkTime.setText(bundle.getString("parkTime"));
		tv_menu4_pay_totalTime.setText(bundle.getString("totalTime"));
		tv_menu4_totalMoney.setText(bundle.getString("totalMoney"));

		bt_pay_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		// 加载图片的等待条
		final ImageLoadingDialog dialog;
		// Only the delayed runnable below dismisses this dialog; it does not wait for the image
		// request.
		dialog = new ImageLoadingDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// 2秒后关闭等待条
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (!isDestroyed()) {// 页面已关闭时其窗口已不在
					dialog.dismiss();
				}
			}
		}, 2000);

		String orderId = bundle.getString("orderId");
		SendRequestWithHttpClientUtil.sendRequestWithHttpClient(
				MyApplication.SERVER + "/api/leaguer/getOrderImgList.do",
				"orderNo=" + orderId, 1,
				new SendRequestWithHttpClientUtil.OnResposeListener() {

					@Override
					public void onResposeMessage(Message msg) {
						switch (msg.what) {
						case 1:
							String response = (String) msg.obj;
							System.out.println(response);
							// An empty list or empty body means the order has no image, so the
							// placeholder is shown.
							if ("[]".equals(response) || response.isEmpty()) {
								iv_menu7_parkImage
										.setBackgroundResource(R.drawable.nopicture);
							} else {
								// Splits on commas and closing brackets and keeps the first piece,
								// then drops two leading characters and one trailing one; for
								// ["a.jpg","b.jpg"] the piece is ["a.jpg" and the path is a.jpg.
								String result_response0 = response.split("[,\\]]")[0];
								String result_response1 = result_response0
										.substring(2,
												result_response0.length() - 1);
								System.out.println(result_response1);

								// 根据图片路径加载图片
								loadBitMap(result_response1);
							}
							break;
						}

					}
				});

	}

	public void loadBitMap(String url) {
		try {
			// A path without a protocol makes new URL throw; the catch only prints it, so the view
			// keeps what it already shows.
			URL urlURL = new URL(url);
			Utils.onLoadImage(urlURL, new Utils.OnLoadImageListener() {

				@Override
				public void OnLoadImage(final Bitmap bitmap, String bitmapPath) {
					// A null bitmap means loading failed, so the placeholder is set as background
					// instead.
					if (bitmap != null) {
						iv_menu7_parkImage.setImageBitmap(bitmap);
					} else {
						iv_menu7_parkImage.setBackgroundResource(R.drawable.nopicture);
					}
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Lets a user type a complaint or suggestion and sends it to the server as a GET request. On
 * submit, the query is built from the phone number saved in shared preferences and the URL-encoded
 * text. sendRequestWithHttpClient then runs the request on a new thread. On a 200 reply the body
 * is posted to handler, which runs on the main thread and strips the first and last characters. It
 * then either thanks the user and closes, or shows a failure toast.
 */
package com.alsaza.goodpark.menu.menu6;

import com.alsaza.goodpark.MyApplication;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.seldedor.epark.R;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FeedAndSuggestionActivity extends Activity {
	private EditText et_menu6_message;
	private Button et_menu6_submit;
	private SharedPreferences sp;
	/**
	 * Message code passed to sendRequestWithHttpClient and matched in handler to recognise the
	 * reply to a submission.
	 */
	protected static final int MENU6_RESPONSE = 0;
	private Button bt_feed_and_suggestion_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feed_and_suggestion);
		// The tel entry of this preferences file supplies msgSource; when it is absent, an empty
		// string is sent.
		sp=getSharedPreferences("loginInfo", MODE_PRIVATE);
		
		bt_feed_and_suggestion_back=(Button) findViewById(R.id.bt_feed_and_suggestion_back);
		bt_feed_and_suggestion_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		et_menu6_message = (EditText) findViewById(R.id.et_menu6_message);
		// When the screen is opened with extras, the message is prefilled with an order-number
		// label, then the orderId extra (or nothing if that extra is missing), then a newline for
		// the user's text.
		if(getIntent().getExtras() !=null){
			String orderID= getIntent().getExtras().getString("orderId")==null? "" : getIntent().getExtras().getString("orderId");
			et_menu6_message.setText("订单号:"+orderID+"\n");
		}
		
		et_menu6_submit = (Button) findViewById(R.id.et_menu6_submit);
		et_menu6_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check uses the raw text, so the prefilled order line alone already counts as
				// content.
				if(et_menu6_message.getText().toString().length()==0){
					Toast.makeText(FeedAndSuggestionActivity.this, "请输入内容后再提交", Toast.LENGTH_SHORT).show();
					return;
				}
				String url=MyApplication.SERVER + "/api/leaguer/addComplaints.do";
				String msgContentStr=et_menu6_message.getText().toString().trim();
				msgContentStr = URLEncoder.encode(msgContentStr);
				msgContentStr = msgContentStr.replace("\n", "");
				Log.v("sss", msgContentStr);
			
				String params="msgSource="+sp.getString("tel", "")+"&msgContent="+msgContentStr;
				sendRequestWithHttpClient(url, params, MENU6_RESPONSE);
				
			}
		});
	}
	
	/**
	 * 在子线程中发起GET请求，请求成功后把服务器返回的字符串通过handler发回主线程
	 */
	private void sendRequestWithHttpClient( final String url,final String para,final int result){
		    //开启新的线程，处理网络请求
			new Thread(new Runnable(){
				
				@Override
				public void run() {
					    // httpCient是接口，不允许new操作的，因此，需要new是实现类
						HttpClient httpCient = new DefaultHttpClient();
						//get请求的方式携带参数:把参数写到地址栏里面
						HttpGet httpGet = new HttpGet(url + "?" + para);
						System.out.println(url + "?" + para);
						try {
							HttpResponse httpResponse = httpCient.execute(httpGet);
							// A reply with any other status, or any exception, sends no message,
							// so the user sees no toast at all.
							if(httpResponse.getStatusLine().getStatusCode() == 200){
								//真正服务器端返回的数据
								String str_result = EntityUtils.toString(httpResponse.getEntity(),"utf-8");
								Message msg = new Message();
								msg.what = result;
								msg.obj = str_result;
								//发送消息到主线程
								handler.sendMessage(msg);
							}
						} catch (Exception e) { e.printStackTrace(); }
						finally { httpCient.getConnectionManager().shutdown(); }
					}
			}).start();
			
	}
	
	private Handler handler = new Handler(){
		//handleMessage是在主线程中运行的
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MENU6_RESPONSE:
				String str=(String) msg.obj;
				System.out.println("handler:"+str);
				    // Drops the first and last character before comparing. For example, a
				    // 9-character body of "success" in quotes becomes success.
				    str=str.substring(1, str.length()-1);
				if("success".equals(str)){
					Toast.makeText(FeedAndSuggestionActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
					et_menu6_message.setText("");
					FeedAndSuggestionActivity.this.finish();
				}else{
					Toast.makeText(FeedAndSuggestionActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
		};
	
	
	
}

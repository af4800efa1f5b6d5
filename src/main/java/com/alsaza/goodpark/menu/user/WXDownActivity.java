/*
 * Full-screen page that loads a fixed search URL in a WebView with JavaScript, file access and
 * zoom controls enabled. Links open inside the view, the back key walks the page history first,
 * and the close button ends the activity.
 */
package com.alsaza.goodpark.menu.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.seldedor.epark.R;

public class WXDownActivity extends Activity{

	private Button bt_back;
	private WebView wb_wxdown;
	
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wxdownload);
		bt_back = (Button)findViewById(R.id.bt_close);
		wb_wxdown = (WebView)findViewById(R.id.web_wxdown);
		wb_wxdown.getSettings().setJavaScriptEnabled(true);
		wb_wxdown.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		WebSettings webSettings = wb_wxdown.getSettings();
		webSettings.setAllowFileAccess(true);// 设置允许访问文件数据
		webSettings.setBuiltInZoomControls(true);//启用内置缩放控件
		
		// 加载需要显示的网页
		wb_wxdown.loadUrl("http://www.baidu.com/s?wd=微信下载");
		
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The window title shows a finished text at 100 percent progress and a loading text at any
		// lower value.
		wb_wxdown.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view, int newProgress) {
				if(newProgress==100){
					WXDownActivity.this.setTitle("加载完成");
				}else{
					WXDownActivity.this.setTitle("加载中.......");
				}
			}
		});
		wb_wxdown.setWebViewClient(new WebViewClient(){
			// Loading the URL here and returning true keeps every followed link inside this
			// WebView instead of passing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}


	@Override
	public boolean onKeyDown(int KeyCoder, KeyEvent event) {
		boolean isEvent = false;
		if(wb_wxdown.canGoBack()&&KeyCoder==KeyEvent.KEYCODE_BACK){
			wb_wxdown.goBack();
			isEvent = true;
		}
		return isEvent || super.onKeyDown(KeyCoder, event);
	}
}

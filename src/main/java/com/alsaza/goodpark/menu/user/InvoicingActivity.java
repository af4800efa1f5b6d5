/*
 * Lets the user pick a month, look up that month's invoiceable amount on the server and then
 * submit an invoice request for it. Choosing a date in the picker sends a "year,month,day" string
 * to handchangeyue, which queries the fee with Volley and stores p_Fee and p_YearM. The submit
 * button checks the form and both of these fields, then sends a GET on a background thread through
 * sendRequestWithHttpClient. The reply reaches handler, which shows a toast for each known result.
 * The month must be looked up before a submit can pass the checks.
 */
package com.alsaza.goodpark.menu.user;

import com.alsaza.goodpark.MyApplication;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.seldedor.epark.R;
import com.alsaza.goodpark.utils.SpTools;

import java.net.URLEncoder;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 开票的activity
 * 
 * 
 */
public class InvoicingActivity extends Activity {

	private EditText et_fapiaotitle, et_fapiaoneirong, et_fapiaodizhi;
	private TextView tv_fapiaovalue;
	private Button bt_jiesuan, btnkaipiaojilu;
	/**
	 * Empty means no amount is loaded: it is cleared each time the month chooser opens and set
	 * only by a non-empty fee lookup reply, and submit refuses while it is empty.
	 */
	private String p_Fee = "";
	/**
	 * Stays null until the first successful fee lookup, then holds the year plus a zero-padded
	 * 1-based month, so month index 2 gives "-03" and index 10 gives "-11".
	 */
	private String p_YearM;// 开发票得到的年份月份
	private int mYear, mMonth, mDay;
	private RequestQueue mQueue;
	private SharedPreferences sp;
	TextView tv_shoujianren, tv_changeyuefen;
	String shoujianren;
	TextView tv_lianxidianhua;
	String lianxidianhua;

	/**
	 * Receives submit results (what 1) from the worker thread. The body is matched with its
	 * surrounding double quotes, and any body not listed here shows no message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:
				String result1 = (String) msg.obj;
				if (result1.equals("\"fail\"")) {
					Toast.makeText(InvoicingActivity.this, "添加失败，请稍后重试",
							Toast.LENGTH_SHORT).show();
				} else if (result1.equals("\"had\"")) {
					Toast.makeText(InvoicingActivity.this, "该月发票已经添加，请勿重新添加",
							Toast.LENGTH_SHORT).show();
				} else if (result1.equals("\"success\"")) {
					Toast.makeText(InvoicingActivity.this, "发票添加成功", Toast.LENGTH_SHORT)
							.show();
				} else if (result1.equals("\"gtMoney\"")) {
					Toast.makeText(InvoicingActivity.this, "金额有误，请联系客服人员",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}

		};
	};
	private ImageView iv_invoicing_back;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_invoicing);
		// The "tel" value from this file is sent as both the member id and the receiver phone on
		// submit.
		sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
		mQueue = Volley.newRequestQueue(InvoicingActivity.this);
		iv_invoicing_back = (ImageView) findViewById(R.id.iv_invoicing_back);
		// 开票记录
		btnkaipiaojilu = (Button) findViewById(R.id.btn_kaipjl);
		tv_fapiaovalue = (TextView) findViewById(R.id.tv_fapiao_value);
		et_fapiaodizhi = (EditText) findViewById(R.id.et_fapiaodizhi);
		et_fapiaoneirong = (EditText) findViewById(R.id.et_fapiaoneirong);
		et_fapiaotitle = (EditText) findViewById(R.id.et_fapiaotitle);
		bt_jiesuan = (Button) findViewById(R.id.btn_jiesuan_y);
		bt_jiesuan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 添加发票
				String p_Title = et_fapiaotitle.getText().toString();
				// Encoded lengths are checked below; an encoded string is empty only when the
				// typed text is empty.
				String encodetitle = URLEncoder.encode(p_Title);
				String p_Content = et_fapiaoneirong.getText().toString();
				String encodecontent = URLEncoder.encode(p_Content);
				String p_Shouxian = tv_shoujianren.getText().toString();
				String encodeshouxian = URLEncoder.encode(p_Shouxian);
				String p_FapiaoDizhi = et_fapiaodizhi.getText().toString();
				String encodeaddr = URLEncoder.encode(p_FapiaoDizhi);
				// Title, content and address are required; the recipient name is sent without a
				// check.
				if (encodeaddr.length() == 0 || encodetitle.length() == 0
						|| encodecontent.length() == 0) {
					Toast.makeText(InvoicingActivity.this, "信息不完整，请检查后重试",
							Toast.LENGTH_SHORT).show();
				} else if (p_Fee.equals("")) {
					Toast.makeText(InvoicingActivity.this, "本月没有金额数据",
							Toast.LENGTH_SHORT).show();
				} else if (p_YearM == null) {
					Toast.makeText(InvoicingActivity.this, "请选择日期",
							Toast.LENGTH_SHORT).show();

				} else {
					// Spaces in the encoded fields have already become '+', so this strip only
					// affects the unencoded parts: the phone, p_Fee and p_YearM.
					String p_addparams = ("leagureId=" + sp.getString("tel", "")
							+ "&invoiceSum=" + p_Fee + "&invoiceTitle="
							+ encodetitle + "&invoiceDetail=" + encodecontent
							+ "&invoiceReceiver=" + encodeshouxian
							+ "&invoiceReceiverphone="
							+ sp.getString("tel", "")
							+ "&invoiceReceivearea=266100&invoiceReceiveaddr="
							+ encodeaddr + "&yearMonth=" + p_YearM).replace(
							" ", "");
					// The what value 1 selects the result case in handler.
					sendRequestWithHttpClient(
							MyApplication.SERVER + "/api/leaguer/addInvoiceInfo.do",
							p_addparams, 1);
				}

			}
		});
		btnkaipiaojilu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(InvoicingActivity.this,
						InvoiceActivity2.class));

			}
		});
		iv_invoicing_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		// 改变月份
		tv_changeyuefen = (TextView) findViewById(R.id.text_changeyue);
		// 收件人
		tv_shoujianren = (TextView) findViewById(R.id.tv_shoujianren_y);
		// 联系电话
		tv_lianxidianhua = (TextView) findViewById(R.id.tv_lianxidianhua_y);

		shoujianren = SpTools.getString(this, "uname_yyy", "");
		lianxidianhua = SpTools.getString(this, "tel", "");
		tv_shoujianren.setText(shoujianren);
		tv_lianxidianhua.setText(lianxidianhua);
		tv_changeyuefen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the fee here keeps an earlier month's amount from being submitted if
				// the new lookup fails. p_YearM keeps its old value, but the empty-fee check still
				// blocks a submit.
				tv_fapiaovalue.setText("");
				p_Fee="";
				// 得到系统当前日期
				Calendar calendar = Calendar.getInstance();
				mYear = calendar.get(Calendar.YEAR);
				// Calendar months run 0 to 11, the same range the dialog takes, so the value is
				// passed unchanged.
				mMonth = calendar.get(Calendar.MONTH);// 从0开始
				mDay = calendar.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog da = new DatePickerDialog(
						InvoicingActivity.this, new Datelistener(), mYear, mMonth,
						mDay);
				da.show();

				// 为改变月份做准备
				DatePicker dp = findDatePicker((ViewGroup) da.getWindow()
						.getDecorView());

				if (dp != null) {

					int count = dp.getChildCount();
					Log.v("admin", "count=" + count);

					ViewGroup vg = ((ViewGroup) dp.getChildAt(0));
					int count2 = vg.getChildCount();
					Log.v("admin", "count2=" + count2);
					System.out.println(1);
				}

			}
		});
	}

	/**
	 * 发票添加 向服务器发送网络请求
	 */
	private void sendRequestWithHttpClient(final String address,
			final String params, final int what) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(address + "?" + params);
				Log.v("url-->", address + "?" + params);

				try {
					HttpResponse httpResponse = httpClient
							.execute(httpGet);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String result = EntityUtils.toString(
								httpResponse.getEntity(), "utf-8");
						Message message = new Message();
						message.what = what;
						message.obj = result;
						handler.sendMessage(message);
					} else if (httpResponse.getStatusLine()
							.getStatusCode() == 500) {
						handler.post(new Runnable() {
							public void run() {
								Toast.makeText(InvoicingActivity.this,
										"服务异常，请稍后再试", Toast.LENGTH_SHORT)
										.show();
							}
						});

					} else {
						handler.post(new Runnable() {
							public void run() {
								Toast.makeText(InvoicingActivity.this,
										"服务异常，请稍后再试", Toast.LENGTH_SHORT)
										.show();
							}
						});

					}

				} catch (Exception e) {
					e.printStackTrace();
					MyApplication.postRequestFailure(handler, null, e, InvoicingActivity.this);
				}

			}
		}).start();

	}

	/**
	 * Packs the chosen date as "year,monthIndex,day" with a 0-based month (January at day 5 gives
	 * "Y,0,5") and hands it to handchangeyue.
	 */
	private class Datelistener implements OnDateSetListener {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			String date = year + "," + monthOfYear + "," + dayOfMonth;

			Message m = new Message();
			m.obj = date;
			handchangeyue.sendMessage(m);

		}

	}

	@SuppressLint("HandlerLeak")
	Handler handchangeyue = new Handler() {

		public void handleMessage(android.os.Message msg) {
			String date = (String) msg.obj;
			final String[] objs = date.split(",");
			// 请求月消费和月金额数据
			String url = MyApplication.SERVER + "/api/leaguer/queryLeagureInvoiceFee.do?leagureId="
					+ lianxidianhua + "&yearMonth=" + objs[0] + "-" + (Integer.parseInt(objs[1]) + 1);
			Log.v("url--->", url);
			StringRequest req = new StringRequest(url,
					new Listener<String>() {

						@Override
						public void onResponse(String response) {

							// An empty reply means no spending in that month, so p_Fee stays empty
							// and submit stays blocked.
							if (response.length() > 0) {

								tv_fapiaovalue.setText("￥" + response);

								p_Fee = response;
								// Pads months 1 to 9 with a leading zero, so p_YearM always has a
								// two-digit month.
								if (Integer.parseInt(objs[1]) + 1 < 10) {

									p_YearM = objs[0] + "-0" + (Integer.parseInt(objs[1]) + 1);

								} else {

									p_YearM = objs[0] + "-" + (Integer.parseInt(objs[1]) + 1);
								}

							} else {
								Toast.makeText(InvoicingActivity.this,
										"选择月份没有消费金额", Toast.LENGTH_SHORT).show();
							}

						}

					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

							Toast.makeText(InvoicingActivity.this, "网络出错，请稍后再试",
									Toast.LENGTH_SHORT).show();

						}

					});
			mQueue.add(req);
			if (tv_changeyuefen != null) {
				tv_changeyuefen.setText(objs[0] + "年" + (Integer.parseInt(objs[1]) + 1)
						+ "月");
			}

		};
	};

	/**
	 * Depth-first search of the view tree that returns the first DatePicker met in child order, or
	 * null when the group is null or holds none.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}
}

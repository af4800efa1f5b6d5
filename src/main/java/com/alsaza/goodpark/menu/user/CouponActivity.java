/*
 * "My coupons" page. It requests the member's coupons by stored phone number, parses them with
 * parseCoupons and shows them through couponAdapter; both helpers are public static and also used
 * by the payment coupon picker. A progress dialog covers the request, and a failed parse gives a
 * toast plus an empty list with the empty-state text.
 */
package com.alsaza.goodpark.menu.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.seldedor.epark.R;
import com.alsaza.goodpark.MyApplication;
import com.alsaza.goodpark.utils.MyProgressDialog;
import com.alsaza.goodpark.utils.SendRequestWithHttpClientUtil;
import com.alsaza.goodpark.utils.SpTools;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的优惠券
 */
public class CouponActivity extends Activity {
	private static final int COUPON_RESPONSE = 1;
	private Button back;
	private ListView list_user_coupon;
	private TextView tv_coupon_empty;
	private MyProgressDialog myd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_coupon);

		back = (Button) findViewById(R.id.bt_coupon_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list_user_coupon = (ListView) findViewById(R.id.list_user_coupon);
		tv_coupon_empty = (TextView) findViewById(R.id.tv_coupon_empty);

		myd = new MyProgressDialog(this);
		myd.showDialog();
		SendRequestWithHttpClientUtil.sendRequestWithHttpClient(MyApplication.SERVER + "/api/queryLeagureCoupon.do",
				"leagureId=" + SpTools.getString(this, "tel", ""), COUPON_RESPONSE,
				new SendRequestWithHttpClientUtil.OnResposeListener() {
					@Override
					public void onResposeMessage(Message msg) {
						// The dialog is removed before parsing so it closes on failure too.
						myd.removeDialog();
						List<Map<String, Object>> list = parseCoupons((String) msg.obj);
						if (list == null) {
							Toast.makeText(CouponActivity.this, "获取优惠券失败，请检查您的网络状态", Toast.LENGTH_SHORT).show();
							// An empty list is substituted so the adapter and the empty-state text
							// are still set.
							list = new ArrayList<Map<String, Object>>();
						}
						tv_coupon_empty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
						list_user_coupon.setAdapter(couponAdapter(CouponActivity.this, list));
					}
				});
	}

	/**
	 * 解析优惠券列表 [{couponId, couponValue, endTime, couponName}],出错时返回null
	 */
	public static List<Map<String, Object>> parseCoupons(String response) {
		try {
			// A null or non-array response throws here. The catch turns any failure, even one bad
			// element, into null, so a partial list is never returned.
			JSONArray jsonArray = new JSONArray(response);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				// optString returns "" for missing keys, so absent fields show as empty text
				// instead of failing.
				String endTime = jsonObject.optString("endTime");
				// Keeps the first 10 characters of a longer value; shorter values, including an
				// empty one, are kept whole.
				if (endTime.length() >= 10) {
					endTime = endTime.substring(0, 10);
				}
				map.put("couponId", jsonObject.optString("couponId"));
				map.put("couponValue", jsonObject.optString("couponValue"));
				// The raw couponValue is kept for payment, and couponValueText adds the unit for
				// display: "5" becomes "5元".
				map.put("couponValueText", jsonObject.optString("couponValue") + "元");
				map.put("couponName", jsonObject.optString("couponName"));
				map.put("endTime", "有效期至 " + endTime);
				list.add(map);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Each row shows the value text, name and end-date text in listitem_yhq's three views, in that
	 * key order.
	 */
	public static SimpleAdapter couponAdapter(Activity activity, List<Map<String, Object>> list) {
		return new SimpleAdapter(activity, list, R.layout.listitem_yhq,
				new String[] { "couponValueText", "couponName", "endTime" },
				new int[] { R.id.tv_coupon_value, R.id.tv_coupon_name, R.id.tv_coupon_endTime });
	}
}

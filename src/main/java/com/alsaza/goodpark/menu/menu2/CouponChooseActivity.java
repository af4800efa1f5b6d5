/*
 * Coupon picker used during payment. It fetches the member's coupons by stored phone number and
 * reuses CouponActivity's parser and adapter to show them. A tap writes the chosen coupon to
 * preferences and finishes the screen. A progress dialog covers the request, and on failure the
 * list stays empty and the empty-state text is shown.
 */
package com.alsaza.goodpark.menu.menu2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldedor.epark.R;
import com.alsaza.goodpark.MyApplication;
import com.alsaza.goodpark.menu.user.CouponActivity;
import com.alsaza.goodpark.utils.MyProgressDialog;
import com.alsaza.goodpark.utils.SendRequestWithHttpClientUtil;
import com.alsaza.goodpark.utils.SpTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 支付时选择优惠券:选中后存入 couponIsChoosed/couponId/couponValue,PayActivity.onResume 读取
 */
public class CouponChooseActivity extends Activity {
	private static final int COUPON_RESPONSE = 1;
	private Button back;
	private ListView list_menu2_couponChoose;
	private TextView tv_couponChoose_empty;
	private MyProgressDialog myd;
	/**
	 * Starts empty and is replaced only by a successful parse, so the tap handler always indexes
	 * the same list the adapter shows.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_coupon_choose);

		back = (Button) findViewById(R.id.bt_couponChoose_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list_menu2_couponChoose = (ListView) findViewById(R.id.list_menu2_couponChoose);
		tv_couponChoose_empty = (TextView) findViewById(R.id.tv_couponChoose_empty);
		list_menu2_couponChoose.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes list directly, because the adapter was built from this same
				// list object.
				Map<String, Object> coupon = list.get(position);
				SpTools.setString(CouponChooseActivity.this, "couponId", (String) coupon.get("couponId"));
				SpTools.setString(CouponChooseActivity.this, "couponValue", (String) coupon.get("couponValue"));
				// The chosen flag is written after the id and value, so a reader that sees it set
				// also finds both values stored.
				SpTools.setBoolean(CouponChooseActivity.this, "couponIsChoosed", true);
				finish();
			}
		});

		myd = new MyProgressDialog(this);
		myd.showDialog();
		SendRequestWithHttpClientUtil.sendRequestWithHttpClient(MyApplication.SERVER + "/api/queryLeagureCoupon.do",
				"leagureId=" + SpTools.getString(this, "tel", ""), COUPON_RESPONSE,
				new SendRequestWithHttpClientUtil.OnResposeListener() {
					@Override
					public void onResposeMessage(Message msg) {
						// The dialog is removed before parsing so it closes on failure too.
						myd.removeDialog();
						List<Map<String, Object>> coupons = CouponActivity.parseCoupons((String) msg.obj);
						// null means the response was missing or could not be parsed; the earlier
						// empty list is then kept.
						if (coupons == null) {
							Toast.makeText(CouponChooseActivity.this, "获取优惠券失败，请检查您的网络状态", Toast.LENGTH_SHORT).show();
						} else {
							list = coupons;
						}
						tv_couponChoose_empty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
						list_menu2_couponChoose.setAdapter(CouponActivity.couponAdapter(CouponChooseActivity.this, list));
					}
				});
	}
}

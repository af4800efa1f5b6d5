/*
 * Shows the signed-in user's parking orders in a pull-to-refresh list inside the main tab area,
 * with per-row detail, help and pay actions. Both onStart and the list's refresh callback send the
 * "tel" preference to the order-list endpoint, and menu2_response turns the returned JSON array
 * into row maps and installs a new MyAdspter. For state-1101 orders still in free time, the
 * adapter runs a per-position countdown that keeps paying disabled until it finishes.
 * cancelCountDowns stops those timers before each rebuild and on destroy. The static clicked_Item
 * remembers the last tapped row so a reload can scroll back to it.
 */
package com.alsaza.goodpark.menu;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.seldedor.epark.R;
import com.alsaza.goodpark.MainActivity;
import com.alsaza.goodpark.MyApplication;
import com.alsaza.goodpark.menu.menu2.ParkImageActivity;
import com.alsaza.goodpark.menu.menu2.PayActivity;
import com.alsaza.goodpark.menu.menu6.HelpActivity_problem;
import com.alsaza.goodpark.utils.DataGeter;
import com.alsaza.goodpark.utils.LogUtil;
import com.alsaza.goodpark.utils.MyProgressDialog;
import com.alsaza.goodpark.view.RefreshListView;
import com.alsaza.goodpark.view.SlidingMenuView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Menu2Activity extends ActivityGroup {

	private MyAdspter adapter;
	protected static final int MENU2_RESPONSE = 0;
	private TextView text_title;
	private ImageButton button_menu;
	/**
	 * Set by any row tap and reset to 0 in onCreate and onDestroy; a nonzero value makes
	 * menu2_response scroll to that row, so a tap on row 0 is indistinguishable from no tap.
	 */
	public static int clicked_Item = 0;
	private SharedPreferences sp;

	@Override
	protected void onDestroy() {
		super.onDestroy();
    	// Resetting here means a fresh instance starts at the top of the list; stopping the timers
    	// keeps their ticks from updating rows of a destroyed activity.
    	clicked_Item =0;
		cancelCountDowns();
	}

	/** 各行的免费时间倒计时结束 */
	private void cancelCountDowns() {
		if (adapter != null) {
			// Reads the inner adapter's private map, which Java allows from the enclosing class;
			// only the current adapter's timers are reached, which is why it runs before any
			// adapter is replaced.
			for (CountDownTimer t : adapter.timeCountDown.values()) t.cancel();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu2);
		clicked_Item =0;
		// The stored "tel" value is sent as leaguerId in every order-list request; if it is
		// missing, an empty id is sent.
		sp=getSharedPreferences("loginInfo", MODE_PRIVATE);
		button_menu = (ImageButton) findViewById(R.id.ib_base_content_menu);
		// Runs for every motion event of a touch, not once per click: screen 1 opens the sliding
		// menu, any other screen closes it; returning false leaves the event to the button's
		// normal handling.
		button_menu.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(MainActivity.slidingMenuView.getCurrentScreen()==1){
					MainActivity.showMenu(Menu2Activity.this);
					}else{
						MainActivity.hideMenu();
						}
				return false;
			}
		});
		text_title = (TextView) findViewById(R.id.tv_base_content_title);
		text_title.setText(R.string.menu2);
		listView = (RefreshListView) findViewById(R.id.list_menu2);
		listView.setRefreshCallBack(new RefreshListView.RefreshCallBack() {

			@Override
			public void onRefreshing() {
				
				// Same request as onStart; the dialog is dismissed by whichever menu2_response
				// callback runs.
				myp.showDialog();
				
				DataGeter dg = new DataGeter();
				String url = MyApplication.SERVER + "/api/leaguer/getOrderList.do";
				String params = "leaguerId=" + sp.getString("tel", "");
				dg.sendRequest(url, params, menu2_response);
				System.out.println("已经获取服务器新的数据");
				// The header is hidden straight after sendRequest returns; the list itself is only
				// replaced inside menu2_response.
				listView.hideViewHeader();

			};
		});

	}
	
	/**
	 * Back does not finish this group; it switches the tab content to Menu1Activity and consumes
	 * the key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	  {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	      toMain();
	      return true;
	    }
	    return super.onKeyDown(keyCode, event);
	  }

	  /**
	   * Starts Menu1Activity in the local activity manager with CLEAR_TOP and puts its decor view
	   * into MainActivity.tabcontent. It also sets SlidingMenuView.state to 1 and
	   * MainActivity.flag to the menu1 layout id, so the shared menu state matches the visible
	   * tab.
	   */
	  private void toMain()
	  {
		Intent i = new Intent(this, Menu1Activity.class);
		SlidingMenuView.state = 1;
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		View v = getLocalActivityManager()
				.startActivity(Menu1Activity.class.getName(), i).getDecorView();
		MainActivity.tabcontent.requestChildFocus(v,
				MainActivity.tabcontent);
		MainActivity.tabcontent.removeAllViews();
		MainActivity.tabcontent.addView(v);
		MainActivity.flag = R.id.layout_menu1;
	  }
	
	/**
	 * Shared by onStart and pull-to-refresh. On success it always installs a new adapter, which is
	 * why the old adapter's timers are cancelled first.
	 */
	DataGeter.DataBackListennerWithError menu2_response = new DataGeter.DataBackListennerWithError() {
		
		@Override
		public void OnDatBack(String back) {
			myp.removeDialog();
			cancelCountDowns();// 列表重画:旧行的倒计时结束
			String response = back;
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			// Null or text under 10 characters counts as no orders and goes to the empty-adapter
			// branch without a toast; for example "[]" (2 characters) ends there, and the toast
			// below only fires for a longer reply that still parses to an empty array.
			if (response != null && response.length() >= 10) {

				LogUtil.logWithMethod(new Exception(), "menu2_response handler:" + response);
				try {
					JSONArray array = new JSONArray(response);
					if(array.length()==0){
						Toast.makeText(Menu2Activity.this, "当前无数据", Toast.LENGTH_SHORT).show();
						listView.setAdapter(adapter = new MyAdspter(Menu2Activity.this, list));
						return ;
						}
					for (int i = 0; i < array.length(); i++) {
						JSONObject job = (JSONObject) array.get(i);
						Map<String , Object> map = new HashMap<String,Object>();
						map.put("orderState", job.getString("orderState"));
						map.put("orderId", job.getString("orderNo"));
						map.put("parkName", job.getString("parkName"));
						map.put("spaceCode", job.getString("spaceCode"));
						map.put("carNum", job.getString("plateNo"));
						if(job.getString("timeIn").length()>=16){
							// Drops the first five characters and keeps the next eleven; for text
							// shaped like yyyy-MM-dd HH:mm:ss this leaves MM-dd HH:mm.
							map.put("timeIn", job.getString("timeIn").substring(5, 16));
							}else{
								map.put("timeIn", "");
								}
						
						map.put("isTimeOut", job.getString("isTimeOut"));
						map.put("timeOutSeconds", job.getString("timeOutSeconds"));
						
						// Settled-but-unpaid orders (1102) end their time range at timeOut, which
						// needs more than 16 characters, so exactly 16 gives ""; other states end
						// at the server's currDate.
						if("1102".equals(job.getString("orderState"))){
							String realendtime=job.getString("timeOut");
							if(realendtime.length()>16){
								map.put("timeOut", job.getString("timeOut").substring(5, 16));
								}else{
									map.put("timeOut", "");
									}
							map.put("totalTime", job.getString("parkInv"));
							}else{
							map.put("timeOut", job.getString("currDate").length()>=16 ? job.getString("currDate").substring(5, 16) : "");
							map.put("totalTime", job.getString("parkInv"));
						}
						
						// consAll is shown as the amount due and passed on to the pay and detail
						// screens.
						String payFree=job.getString("consAll");
						map.put("totalMoney", payFree);
						list.add(map);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					Log.v("admin", e.getMessage());
				}
				
				adapter = new MyAdspter(Menu2Activity.this, list);
				listView.setAdapter(adapter);
				if (clicked_Item!=0) {
					Log.v("admin", "menu2activity clicked item"+clicked_Item);
					// Returns the list to the row tapped before leaving, since onStart reloads the
					// data when this screen comes back.
					listView.setSelection(clicked_Item);
				}
			} else {
				adapter = new MyAdspter(Menu2Activity.this, list);
				listView.setAdapter(adapter);
			}
		}
		@Override
		public void OnStatusError(String error) {
			// Every failure path dismisses the dialog before delegating to MyApplication's shared
			// handling.
			myp.removeDialog();
			MyApplication.OnStatusError(error, Menu2Activity.this);
		}
		@Override
		public void OnException(Exception e) {
			myp.removeDialog();
			MyApplication.OnRequestException(e, Menu2Activity.this);
		}
	};

	/**
	 * Ignores convertView and keeps one inflated view per position in mp, so each row's widgets
	 * stay fixed while its countdown timer keeps writing to them; the timer and pay flag are also
	 * kept per position.
	 */
	public class MyAdspter extends BaseAdapter {
		private List<Map<String, Object>> data;
		/**
		 * Free-time timers by row position; cancelled only through cancelCountDowns.
		 */
		private Map<Integer,CountDownTimer> timeCountDown = new HashMap<Integer, CountDownTimer>();
		/**
		 * Whether the pay button may open PayActivity; a position with no entry is treated as
		 * false on click.
		 */
		private Map<Integer,Boolean> canPay = new HashMap<Integer, Boolean>();
		private Map<Integer, View> mp = new HashMap<Integer, View>();
		private LayoutInflater layoutInflater;
		private Context context;

		public MyAdspter(Context context, List<Map<String, Object>> data) {
			this.context = context;
			this.data = data;
			this.layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int postion, View convertView,
				ViewGroup parent) {
			final Zujian z;
			// First request for a position inflates and caches a row; later requests reuse it
			// through the Zujian tag, so a scrolled row comes back with its running countdown
			// text.
			if (!mp.containsKey(postion)) {
				z = new Zujian();
				// Only this empty placeholder is logged below; the row's real state is read from
				// data each time.
				z.orderState = "";
				convertView = layoutInflater.inflate(R.layout.menu2_item3, null);
				z.orderId = (TextView) convertView
						.findViewById(R.id.tv_menu2_orderId2);
				z.parkName = (TextView) convertView
						.findViewById(R.id.tv_menu2_parkName);
				z.spaceCode = (TextView) convertView
						.findViewById(R.id.tv_menu2_spaceCode);
				z.carNum = (TextView) convertView
						.findViewById(R.id.tv_menu2_carNum2);
				z.parkTime = (TextView) convertView
						.findViewById(R.id.tv_menu2_parkTime);
				z.totalTime = (TextView) convertView
						.findViewById(R.id.tv_menu2_allTime);
				z.dola= (TextView) convertView.findViewById(R.id.tv_menu2_dola);
				z.totalMoney = (TextView) convertView
						.findViewById(R.id.tv_menu2_totalMoney2);

				z.info = (RelativeLayout) convertView
						.findViewById(R.id.layout_menu2Item_info);
				z.help = (Button) convertView.findViewById(R.id.bt_menu2_help);
				z.pay = (Button) convertView.findViewById(R.id.bt_menu2_pay2);
				z.timeOutSeconds = (TextView) convertView.findViewById(R.id.bt_menu2_timeOutSeconds);
				z.line_mianfeishichang = (LinearLayout) convertView.findViewById(R.id.line_mianfeishichang);

				mp.put(postion, convertView);
				mp.get(postion).setTag(z);
				LogUtil.logWithMethod(new Exception(), "postion=" + postion + " orderState:" + z.orderState);
			} else
				z = (Zujian) mp.get(postion).getTag();

			final String orderState = (String) data.get(postion).get("orderState");
			final String orderId = (String) data.get(postion).get("orderId");
			final String parkName = (String) data.get(postion).get("parkName");
			final String spaceCode = (String) data.get(postion).get("spaceCode");
			final String carNum = (String) data.get(postion).get("carNum");
			final String timeComeIn = (String) data.get(postion).get("timeIn");
			final String timeOut = (String) data.get(postion).get("timeOut");
			String totalTime = (String) data.get(postion).get("totalTime");
			final String totalMoney = (String) data.get(postion).get("totalMoney");
			final String isTimeOut = (String) data.get(postion).get("isTimeOut");
			final String timeOutSeconds = (String) data.get(postion).get("timeOutSeconds");
			
			 final Button btnpay=z.pay;

			 // 1101 is labelled pre-pay; whether pay is enabled depends on isTimeOut and, while
			 // free time lasts, on the timer.
			 if("1101".equalsIgnoreCase(orderState)){
				 
				 z.pay.setText("预支付");
				 
				 LogUtil.logWithMethod(new Exception(), "postion=" + postion + " 预支付：isTimeOut:" + isTimeOut);
				// A timer starts only the first time this position is bound; later rebinds leave
				// the running timer and its text alone.
				if("false".equalsIgnoreCase(isTimeOut) && !timeCountDown.containsKey(postion)){
					
					btnpay.setBackgroundResource(R.drawable.selector_gray_corners_button);
					btnpay.setTextColor(Color.GRAY);
					canPay.put(postion, false);
					z.line_mianfeishichang.setVisibility(View.VISIBLE);
					
				
					LogUtil.logWithMethod(new Exception(), "postion=" + postion + " timeOutSeconds:" + timeOutSeconds);
					z.timeOutSeconds.setText(timeOutSeconds);
					
					final TextView tv_time = z.timeOutSeconds;
					final LinearLayout line = z.line_mianfeishichang;
				
				// The literal "null" gives 0 seconds, so the timer finishes almost at once and
				// enables paying; any other non-numeric text makes parseLong throw.
				long time1=0;
				if(!timeOutSeconds.equals("null"))
					time1 = Long.parseLong(timeOutSeconds);
					final int timerPosition = postion;

					// counts down the free parking time; paying is enabled once it ends
					CountDownTimer timethis = timeCountDown.get(timerPosition);
					if (timethis == null){
						LogUtil.logWithMethod(new Exception(), "postion=" + timerPosition + " timethis is null, to new");
						// Seconds become milliseconds for the total, with one tick per second.
						CountDownTimer timeleave = new CountDownTimer(1000*time1, 1000) {
							@Override
							public void onTick(long millisUntilFinished) {
								// Example: 125000 ms left gives 125 s, second 5, minute (125-5)/60
								// = 2, shown as 2分5秒; under one minute only seconds are shown.
								long totalSecond = millisUntilFinished / 1000;
								long second = totalSecond % 60;
								long minute = (totalSecond - second) / 60;
								if(minute>0){
									tv_time.setText("您还有"+minute+"分"+second+"秒的免费时间");
								}else{
									tv_time.setText("您还有"+second+"秒的免费时间");
								}
							}

							 @Override
							public void onFinish() {
								tv_time.setText("倒计时结束");
								LogUtil.logWithMethod(new Exception(), "倒计时结束");
								canPay.put(timerPosition,true);
								btnpay.setBackgroundResource(R.drawable.selector_blue_corners_button);
								btnpay.setTextColor(Color.WHITE);
								if(line.isShown()){ line.setVisibility(View.GONE);}
							}
						};
						timeleave.start();
						timeCountDown.put(postion, timeleave);
					} else {
						LogUtil.logWithMethod(new Exception(), "postion=" + timerPosition + " timethis.start()");
						timethis.start();
					}
					
				}else if("true".equalsIgnoreCase(isTimeOut)){
					
					btnpay.setTextColor(Color.WHITE);
					btnpay.setBackgroundResource(R.drawable.selector_blue_corners_button);
					canPay.put(postion, true);
					
					z.line_mianfeishichang.setVisibility(View.VISIBLE);
				}
			 }else if("1102".equalsIgnoreCase(orderState)){
				 
				 btnpay.setTextColor(Color.WHITE);
				 btnpay.setBackgroundResource(R.drawable.selector_blue_corners_button);
				 LogUtil.logWithMethod(new Exception(), "postion=" + postion + " 支付");
				 z.pay.setText("支付");
				 canPay.put(postion, true);
				}
			 
			z.orderId.setText(orderId);
			z.parkName.setText(parkName);
			z.spaceCode.setText(spaceCode);
			z.carNum.setText(carNum);
			System.out.println(timeComeIn + "~" + timeOut);
			z.parkTime.setText(timeComeIn + "~" + timeOut);
			
			// Placeholder text shown when parkInv is empty or "null"; in that case dola keeps its
			// layout visibility.
			String totalTime_result="共小时分钟";
			 LogUtil.logWithMethod(new Exception(), "totalTime="+totalTime);
			if(!("").equals(totalTime)&&totalTime!=null&&!"null".equals(totalTime)){ 
				// parkInv is read as minutes and truncated: 135.7 becomes 135, giving 2 hours and
				// 15 minutes.
				int totaltime=(int)Double.parseDouble(totalTime);
				 int hour=totaltime/60;
				 int min=totaltime%60;
				totalTime_result ="共"+hour+"小时"+min+"分钟";
				 LogUtil.logWithMethod(new Exception(), totalTime_result);
				 
				z.dola.setVisibility(View.VISIBLE);
			} 
			final String totalTime_result1=totalTime_result;
			z.totalTime.setText(totalTime_result1);
			if(totalMoney.equalsIgnoreCase("0.0")){
				z.totalMoney.setText("0.0");
			}else{
				z.totalMoney.setText(totalMoney);
				}
			// Each click listener records this position in clicked_Item before starting another
			// activity, so the list can return here after the reload.
			final int clickPosition=postion;
			// The detail screen gets the same formatted range and duration that the row shows.
			z.info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clicked_Item = clickPosition;
					Intent intent = new Intent();
					intent.setClass(Menu2Activity.this, ParkImageActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("orderId", orderId);
					bundle.putString("parkName", parkName);
					bundle.putString("spaceCode", spaceCode);
					bundle.putString("carNum", carNum);
					bundle.putString("parkTime", timeComeIn + "~" + timeOut);
					bundle.putString("totalTime", totalTime_result1);
					bundle.putString("totalMoney", totalMoney);
					intent.putExtras(bundle);
					startActivity(intent);
					
				}
			});
			z.help.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clicked_Item = clickPosition;
					Intent intent = new Intent();
					intent.setClass(Menu2Activity.this,HelpActivity_problem.class);
					Bundle bundle = new Bundle();
					bundle.putString("orderId", orderId);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			// The tag lets the click handler look up canPay for this position at click time, not
			// at bind time.
			z.pay.setTag(postion);
			z.pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clicked_Item = clickPosition;
					final int posi=(Integer) v.getTag();
					// Read at click time, so a timer that finished after binding already allows
					// paying.
					final boolean can = Boolean.TRUE.equals(canPay.get(posi));
					 if("1102".equals(orderState)||"1101".equals(orderState))
                     {
                      LogUtil.logWithMethod(new Exception(), "timeOutSeconds:" + timeOutSeconds);
                     	 // Unpaid 1101 orders still in free time only get a toast; any other 1101
                     	 // or 1102 order opens PayActivity with the row's values and remaining
                     	 // free seconds.
                     	 if("1101".equals(orderState)&&!can){
                     	Toast.makeText(context, "免费时段，无需缴费", Toast.LENGTH_SHORT).show();
                     }else{
						Intent intent = new Intent();
						intent.setClass(Menu2Activity.this, PayActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("orderId", orderId);
						bundle.putString("parkName", parkName);
						bundle.putString("carNum", carNum);
						bundle.putString("parkTime", timeComeIn + "~" + timeOut);
						bundle.putString("totalTime", totalTime_result1);
						bundle.putString("totalMoney", totalMoney);
						bundle.putString("timeOutSeconds", timeOutSeconds);
						intent.putExtras(bundle);
						startActivity(intent);
						
                       }}
                       else if("1103".equals(orderState))
                       {
                       	Toast.makeText(Menu2Activity.this, "订单已完成", Toast.LENGTH_LONG).show();
                       }
                       else if("1104".equals(orderState))
                       {
                       	Toast.makeText(Menu2Activity.this, "订单已删除", Toast.LENGTH_LONG).show();
                       }
                       else
                       	Toast.makeText(Menu2Activity.this, "订单异常", Toast.LENGTH_LONG).show();
					
					
					
				}
			});

			// Always the cached view for this position, never the convertView passed in.
			return mp.get(postion);
		}

		/**
		 * View holder stored as the cached row's tag; its fields are looked up once at inflation.
		 */
		public final class Zujian {
			public Button help;
			public Button pay;
			public TextView parkTime;
			public TextView totalTime;
			public TextView dola;
			public TextView totalMoney;
			public TextView orderId;
			public TextView parkName;
			public TextView spaceCode;
			public TextView carNum;
			public TextView timeOutSeconds;
			public String orderState;
			public RelativeLayout info;
			public LinearLayout line_mianfeishichang;
		}
		
	}

	private RefreshListView listView = null;
	/**
	 * Built during field initialisation with this activity as its argument; used by onStart,
	 * refresh and every response callback.
	 */
	private MyProgressDialog myp = new MyProgressDialog(this);

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the push library tracks when this screen is in the foreground.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible, including on return from the pay, detail or
		// help screens, so the orders are fetched again and the last tapped row is restored.
		myp.showDialog();
		DataGeter dg = new DataGeter();
		String url = MyApplication.SERVER + "/api/leaguer/getOrderList.do";
		String params = "leaguerId=" + sp.getString("tel", "");
		dg.sendRequest(url, params, menu2_response);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

}

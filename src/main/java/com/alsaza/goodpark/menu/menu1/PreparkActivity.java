/*
 * Lets a user book a parking space. It loads the user's bound plate numbers from the server into a
 * spinner and lets the user pick an arrival window of 15, 30 or 60 minutes. After confirmation in
 * a two-item dialog, it posts a booking request. The member id comes from the saved "tel" value
 * and the park from the saved "parkCode" value. The spinner writes carNum and the radio group
 * writes time, and prePark reads both when it sends, so the request carries whatever was last
 * picked.
 */
package com.alsaza.goodpark.menu.menu1;

import com.alsaza.goodpark.MyApplication;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.seldedor.epark.R;
import com.alsaza.goodpark.utils.SendRequestWithHttpClientUtil;
import com.alsaza.goodpark.utils.SpTools;

public class PreparkActivity extends ActivityGroup {
	private Spinner spinner;
	private ArrayAdapter<String> adapter;
	private ListView listView = null;
	/**
	 * Starts as a single empty entry so the spinner has one item, and carNum stays empty until the
	 * plate list arrives and a plate is selected.
	 */
	private String[] carNumbers = { "" };
	private String carNum = "";
	/**
	 * Minutes sent as bookArrivedTime; it stays "30" unless the radio group reports a different
	 * choice.
	 */
	private String time = "30";
	RadioGroup rg;
	RadioButton rb15;
	RadioButton rb30;
	RadioButton rb60;
	Button bt_prePark;
	Button bt_prepark_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_prepark);

		spinner = (Spinner) findViewById(R.id.sp_carBind);
		rg = (RadioGroup) findViewById(R.id.rg_time);
		rb15 = (RadioButton) findViewById(R.id.rb_time15);
		rb30 = (RadioButton) findViewById(R.id.rb_time30);
		rb60 = (RadioButton) findViewById(R.id.rb_time60);
		bt_prePark = (Button) findViewById(R.id.bt_prePark);
		bt_prepark_back = (Button) findViewById(R.id.bt_prepark_back);
		bt_prepark_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PreparkActivity.this.finish();
			}
		});
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reads the checked id from the group. The -1 case, where nothing is checked,
				// keeps the previous value.
				switch (group.getCheckedRadioButtonId()) {
				case R.id.rb_time15:
					time = "15";
					break;

				case R.id.rb_time30:
					time = "30";
					break;

				case R.id.rb_time60:
					time = "60";
					break;
				case -1:
					break;
				}
			}
		});
		// 将可选内容与ArrayAdapter连接起来

		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, carNumbers);

		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// 将adapter 添加到spinner中
		spinner.setAdapter(adapter);

		// 添加事件Spinner事件监听
		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());

		bt_prePark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] items = new String[] { "确认预定", "取消" };

				new AlertDialog.Builder(PreparkActivity.this).setItems(items,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								// Index 0 is the confirm item and index 1 the cancel item; only
								// index 0 sends the booking.
								if (which == 0) {
									prePark();
									dialog.dismiss();
								}
								if (which == 1) {
									dialog.dismiss();
								}
							}
						}).show();
			}
		});

		// 从网络获取绑定的车牌号
		SendRequestWithHttpClientUtil
				.sendRequestWithHttpClient(
						MyApplication.SERVER + "/api/leaguer/queryLeagureBindPlateNo.do",
						"leagureId=" + SpTools.getString(this, "tel", ""),
						1, new SendRequestWithHttpClientUtil.OnResposeListener() {

							@Override
							public void onResposeMessage(Message msg) {
								switch (msg.what) {
								case 1:
									String str = (String) msg.obj;
									System.out.println("handler:" + str);
									// The first and last characters of the reply are cut before
									// the check, so a reply of only two characters counts as
									// having no plates.
									if (str.substring(1, str.length() - 1)
											.length() == 0) {
										Toast.makeText(PreparkActivity.this,
												"请绑定车牌号", Toast.LENGTH_SHORT)
												.show();
									} else {
										str = str.substring(1, str.length() - 1)
												.replace("\"", "");
										// Example: a reply ["A1","B2"] loses its outer characters
										// and quotes, becoming A1,B2, and splits into {"A1","B2"}.
										String carArrays[] = str.split(",");
										// carNumbers is replaced along with the adapter so the
										// selection listener indexes the same array the spinner
										// now shows.
										carNumbers = carArrays;
										adapter = new ArrayAdapter<String>(
												PreparkActivity.this,
												android.R.layout.simple_spinner_item,
												carArrays);

										// 设置下拉列表的风格
										adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

										// 将adapter 添加到spinner中
										spinner.setAdapter(adapter);
									}
									break;
								}
							}
						});

	}

	/**
	 * 
	 * @Description:预定
	 */
	private void prePark() {

		System.out.println(SpTools.getString(PreparkActivity.this, "tel", ""));
		System.out.println(SpTools.getString(PreparkActivity.this, "parkCode",
				""));
		System.out.println(carNum);
		System.out.println(time);

		// The parameters are joined into one form string with no encoding; bookArrivedTime carries
		// the minutes chosen with the radio buttons.
		SendRequestWithHttpClientUtil
				.sendRequestWithHttpClient(
						MyApplication.SERVER + "/api/leaguer/addLeagureBookSpace.do",
						"leagureId="
								+ SpTools.getString(PreparkActivity.this,
										"tel", "")
								+ "&parkCode="
								+ SpTools.getString(PreparkActivity.this,
										"parkCode", "") + "&plateNo="
								+ carNum + "&bookArrivedTime=" + time, 1,
						new SendRequestWithHttpClientUtil.OnResposeListener() {

							@Override
							public void onResposeMessage(Message msg) {
								switch (msg.what) {
								case 1:
									String str = (String) msg.obj;
									System.out.println("handler:" + str);
									// Example: a quoted "success" becomes success once the outer
									// characters are cut. Only success closes the screen. fail,
									// notHaveSpaceCode and any other value show a toast and keep
									// the screen open.
									str = str.substring(1, str.length() - 1);
									if ("success".equals(str)) {
										Toast.makeText(PreparkActivity.this,
												"正在处理中...",
												Toast.LENGTH_SHORT).show();
										PreparkActivity.this.finish();
									} else if ("fail".equals(str)) {
										Toast.makeText(PreparkActivity.this,
												"预定失败",
												Toast.LENGTH_SHORT).show();
									} else if ("notHaveSpaceCode".equals(str)) {
										Toast.makeText(PreparkActivity.this,
												"很抱歉,车位已满",
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(PreparkActivity.this,
												"预定异常", Toast.LENGTH_SHORT)
												.show();
									}
									break;
								}
							}
						}

				);
	}

	// 使用数组形式操作
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position,
				long id) {
			// position indexes carNumbers, which must be the same array the current adapter was
			// built from.
			carNum = carNumbers[position];
			System.out.println("carNum:" + carNum);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

}

/*
 * Shows the user's credit cards as swipeable SlideView rows, with a button that opens
 * CreditCardAdd_1Activity and a back button. SlideAdapter draws each row from mMessageItems and
 * links every row's two action areas and slide events back to this activity. Taps on the action
 * areas arrive in onClick, which tells them apart by view id and shows a toast for each. A
 * background GET helper posts 200 replies to the handler, which prints them.
 */
package com.alsaza.goodpark.menu.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldedor.epark.R;
import com.alsaza.goodpark.view.ListViewCompat;
import com.alsaza.goodpark.view.SlideView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 信用卡界面
 * 
 */

public class CreditCardActivity extends Activity implements View.OnClickListener,
		SlideView.OnSlideListener {

	Button btn_addxinyongka;

	private ListViewCompat mListView;
	/**
	 * Backing list for SlideAdapter. Each item also records the SlideView that last displayed it.
	 */
	private List<MessageItem> mMessageItems = new ArrayList<MessageItem>();
	SlideAdapter slideAdapter;
	/**
	 * 返回按钮
	 */
	private Button bt_credit_card_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_credit_card);
		initView();

	}

	private void initView() {
		btn_addxinyongka = (Button) findViewById(R.id.btn_addxinyongka);
		btn_addxinyongka.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CreditCardActivity.this,
						CreditCardAdd_1Activity.class);
				CreditCardActivity.this.startActivity(intent);
				// This screen is finished after the add screen starts, so going back from there
				// does not come here.
				CreditCardActivity.this.finish();
			}
		});
		bt_credit_card_back = (Button) findViewById(R.id.bt_credit_card_back);
		bt_credit_card_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CreditCardActivity.this.finish();
			}
		});

		mListView = (ListViewCompat) findViewById(R.id.list);
		slideAdapter = new SlideAdapter();
		mListView.setAdapter(slideAdapter);

	}

	/**
	 * Only prints replies whose what is 1; other messages are ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String response = (String) msg.obj;
				System.out.println("handler:" + response);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// This activity is the click listener for both action areas of every row. Only the view id
		// tells them apart, so the row's position is not available here.
		if (v.getId() == R.id.right_holder1) {
			// 删除
			Toast.makeText(CreditCardActivity.this, "删除", Toast.LENGTH_SHORT).show();

		} else if (v.getId() == R.id.right_holder2) {
			// 设为默认
			Toast.makeText(CreditCardActivity.this, "设为默认", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onSlide(View view, int status) {
	}

	/**
	 * Reuses rows that come back as convertView. A new row wraps an inflated list_credit_card_item
	 * in a SlideView, stores a ViewHolder as its tag and uses this activity as its slide listener.
	 */
	private class SlideAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		SlideAdapter() {
			super();
			mInflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return mMessageItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessageItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SlideView slideView = (SlideView) convertView;
			if (slideView == null) {
				View itemView = mInflater.inflate(
						R.layout.list_credit_card_item, null);
				slideView = new SlideView(CreditCardActivity.this);
				slideView.setContentView(itemView);
				ViewHolder holder = new ViewHolder(slideView);
				slideView.setOnSlideListener(CreditCardActivity.this);
				slideView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) slideView.getTag();
			MessageItem item = mMessageItems.get(position);
			// The row is reset on every bind because a reused SlideView can come from another
			// position. item.slideView is pointed at the row that now shows this item.
			item.slideView = slideView;
			item.slideView.reset();
			holder.icon.setImageResource(item.iconRes);
			holder.title.setText(item.title);
			holder.msg.setText(item.msg);
			holder.rightHolder1.setOnClickListener(CreditCardActivity.this);
			holder.rightHolder2.setOnClickListener(CreditCardActivity.this);
			return slideView;
		}
	}

	/**
	 * Holds the row's child views, found once when the row is created, so later binds skip
	 * findViewById.
	 */
	private static class ViewHolder {
		public ImageView icon;
		public TextView title;
		public TextView msg;
		public ViewGroup rightHolder1;
		public ViewGroup rightHolder2;

		ViewHolder(View view) {
			icon = (ImageView) view.findViewById(R.id.iv_user_credit_card_icon);
			title = (TextView) view
					.findViewById(R.id.tv_user_credit_card_title);
			msg = (TextView) view.findViewById(R.id.tv_user_credit_card_msg);
			rightHolder1 = (ViewGroup) view.findViewById(R.id.right_holder1);
			rightHolder2 = (ViewGroup) view.findViewById(R.id.right_holder2);
		}
	}

	/**
	 * One list row: icon resource, title, message text and the SlideView that displays it.
	 */
	public class MessageItem {
		public int iconRes;
		public String title;
		public String msg;
		public SlideView slideView;
	}

	/**
	 * Runs the GET of url?para on a new thread. Only a 200 reply is decoded as UTF-8 and posted to
	 * handler with what = result. Other status codes produce no message, and exceptions are only
	 * printed.
	 */
	private void sendRequestWithHttpClient(final String url,
			final String para, final int result) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpClient httpCient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url + "?" + para);
				System.out.println(url + "?" + para);
				try {
					HttpResponse httpResponse = httpCient.execute(httpGet);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String response = EntityUtils.toString(
								httpResponse.getEntity(), "utf-8");
						Message message = new Message();
						message.what = result;
						message.obj = response;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

}

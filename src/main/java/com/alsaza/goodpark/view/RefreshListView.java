/*
 * A pull-to-refresh ListView. The header row is hidden by giving it a negative top padding equal
 * to its measured height. While the first row is visible and the finger drags down, half the drag
 * distance is added to that padding, and the state switches between PULLTOREFRESH and
 * RELEASETOREFRESH with an arrow animation. Lifting the finger in RELEASETOREFRESH pins the header
 * fully open, shows the progress bar and calls RefreshCallBack.onRefreshing. The caller then calls
 * hideViewHeader, from any thread, to collapse the header.
 */
package com.alsaza.goodpark.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldedor.epark.R;

/**
 * 下拉刷新
 */

public class RefreshListView extends ListView implements
		View.OnTouchListener {
	/**
	 * Optional; when it is null, a release still shows the refreshing header but notifies no one.
	 */
	private RefreshCallBack mRefreshCallBack;
	private static final int IDLE = 0;// 闲置
	private static final int PULLTOREFRESH = 1;// 下拉刷新
	private static final int RELEASETOREFRESH = 2;// 释放刷新
	private static final int RELEASEING = 3;// 正在刷新
	private static final int HIDE_HEADER_VIEW = 10;// 隐藏头条目

	private View mHeaderView;
	private TextView tv_status;// 刷新状态
	private ImageView iv_arrow;// 刷新箭头
	private ProgressBar progressBar1;// 进度条
	private int mHeaderViewHeight;// 头条目的高度
	/**
	 * Changes only while dragging and on release; HIDE_HEADER_VIEW is a message code, not a
	 * status.
	 */
	private int status = IDLE;// 手势状态

	public RefreshListView(Context context) {
		super(context);
		initHeaderView(context);
		regiestTouchListener();
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeaderView(context);
		regiestTouchListener();
	}

	public void setRefreshCallBack(RefreshCallBack mRefreshCallBack) {
		this.mRefreshCallBack = mRefreshCallBack;
	}

	/**
	 * 注册触摸事件
	 */
	private void regiestTouchListener() {
		this.setOnTouchListener(this);
	}

	/**
	 * 初始化头条目
	 */
	private void initHeaderView(Context context) {

		mHeaderView = View.inflate(context, R.layout.header_view, null);
		tv_status = (TextView) mHeaderView.findViewById(R.id.tv_status);
		iv_arrow = (ImageView) mHeaderView.findViewById(R.id.iv_arrow);
		progressBar1 = (ProgressBar) mHeaderView
				.findViewById(R.id.progressBar1);

		/**
		 * 这是一个计算 控件 宽高 的方法 measure(widthMeasureSpec, heightMeasureSpec); 参数:宽度的规则 和
		 * 高度的规则 规则= 模式 + 大小 当宽和高为0的时候,表示 不知道大小 , 此时会根据规则来测量高度 当我们开始计算控件的时候,就会将 计算好的
		 * 宽 和 高 设置到控件 mHeaderView.getLayoutParams() 这里面存储着
		 */
		mHeaderView.measure(0, 0);
		// Measuring with 0 specs (unspecified) gives the height the header wants, which is needed
		// before it has been laid out.
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		System.out.println("mHeaderViewHeight:" + mHeaderViewHeight);
		/**
		 * 隐藏头条目: 顶部内边距设为负的高度 (初始化的时候 一定要隐藏)
		 */
		mHeaderView.setPadding(0, -mHeaderViewHeight, 0, 0);

		/**
		 * 添加header
		 */
		this.addHeaderView(mHeaderView);
	}

	int startY;
	/**
	 * Drag divisor: the header follows the finger at half speed.
	 */
	private float radio = 2;

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw Y is relative to the screen, so the distance stays correct while the header
			// padding changes under the finger.
			startY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			/**
			 * 当手指抬起时如果 状态是 释放刷新 那么 切换 到正在刷新 使其可以展示 执行正在刷新的代码
			 */
			if (status == RELEASETOREFRESH) {
				status = RELEASEING;
				// Zero padding shows the whole header while refreshing.
				mHeaderView.setPadding(0, 0, 0, 0);
				progressBar1.setVisibility(View.VISIBLE);
				iv_arrow.clearAnimation();
				iv_arrow.setVisibility(View.INVISIBLE);
				tv_status.setText("正在刷新");
				if (mRefreshCallBack != null) {
					mRefreshCallBack.onRefreshing();
				}
			} else {
				// 隐藏头条目
				mHeaderView.setPadding(0, -mHeaderViewHeight, 0, 0);
			}

			break;
		case MotionEvent.ACTION_MOVE:

			int newY = (int) event.getRawY();
			// Example: with a header height of 120, moving the finger down 300 px gives dY 150 and
			// paddingTop 30, so the state becomes RELEASETOREFRESH. A 200 px move gives dY 100 and
			// paddingTop -20, so the state becomes PULLTOREFRESH.
			int dY = (int) ((newY - startY) / radio);

			// 获取当前显示条目 下标
			int position = this.getFirstVisiblePosition();

			/**
			 * 在滑动第一个条目时,进行判断
			 */
			if (dY > 0 && position == 0) {

				// A paddingTop of exactly 0 changes neither state. The status checks make each
				// arrow animation run only once per state change.
				int paddingTop = dY + (-mHeaderViewHeight);
				mHeaderView.setPadding(0, paddingTop, 0, 0);

				/**
				 * 判断他的高度如果是正数 说明 完全显示 && 切换状态 为 释放刷新 && 上一个状态不等于 RELEASETOREFRESH
				 */
				if (paddingTop > 0 && status != RELEASETOREFRESH) {
					System.out.println("释放刷新");
					tv_status.setText("释放刷新");
					doAnimation(0, 180);
					status = RELEASETOREFRESH;
				} else if (paddingTop < 0 && status != PULLTOREFRESH) {
					System.out.println("下拉刷新");
					tv_status.setText("下拉刷新");
					status = PULLTOREFRESH;
					doAnimation(-180, 0);
				}
				// Consuming the move keeps the list from scrolling while the header is being
				// pulled.
				return true;
			}
			break;
		}

		// Down events, and drags that do not pull the header, fall through to normal ListView
		// touch handling.
		return super.onTouchEvent(event);
	}

	/**
	 * 
	 * 执行箭头动画
	 * 
	 * 当状态切换时执行
	 * 
	 * 确保一个周期只执行一次
	 * 
	 * 
	 * 
	 * @param fromDegrees
	 * 
	 * 开始的角度
	 * 
	 * @param toDegrees
	 * 
	 * 结束的角度
	 */

	private void doAnimation(int fromDegrees, int toDegrees) {
		RotateAnimation ra = new RotateAnimation(fromDegrees, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// FillAfter keeps the arrow at its end angle, so it stays flipped until the next state
		// change.
		ra.setDuration(300);
		ra.setFillAfter(true);
		iv_arrow.startAnimation(ra);

	}

	/**
	 * 
	 * 
	 * 恢复刷新初始状态 ,,,及 把头条目 负高
	 */

	public void hideViewHeader() {

		// Android names its UI thread "main". Calls from other threads go through the handler,
		// because views may only be changed on the UI thread.
		if ("main".equals(Thread.currentThread().getName())) {

			mHeaderView.setPadding(0, -mHeaderViewHeight, 0, 0);
			progressBar1.setVisibility(View.INVISIBLE);
			iv_arrow.setVisibility(View.VISIBLE);
		} else {

			// handler的使用 : 新建Handler对象 ,重写hanleMessage方法,处理UI的工作 主线程再定义Handler 对象
			// 如果是子线程触发 则调用 sendMessage 或者postMessage...
			// 如果是主线程 , 则直接调用 处理

			Message msg = Message.obtain();
			msg.what = HIDE_HEADER_VIEW;
			handler.sendMessage(msg);
		}

	}

	/**
	 * 
	 * 
	 * 这是一个处理的handler对象 只处理 在子线程 主动向 主线程发送的消息 对UI界面的改动
	 */
	private Handler handler = new Handler() {
		// Created when the field is initialized, so it runs on the thread that built the view,
		// normally the UI thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// 设置负边距控制列表头是否隐藏 , 状态
			// 隐藏后 ,动画和进度条 设置状态

			case HIDE_HEADER_VIEW:
				mHeaderView.setPadding(0, -mHeaderViewHeight, 0, 0);

				progressBar1.setVisibility(View.INVISIBLE);
				iv_arrow.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}

		}
	};

	/**
	 * 
	 * 
	 * 刷新回调的逻辑
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 回调
	 * 
	 * 
	 * 
	 * 观察者模式
	 */
	public interface RefreshCallBack {

		/**
		 * Called on the UI thread when the finger is released past the threshold. This is where
		 * loading should start, followed later by hideViewHeader.
		 */
		public void onRefreshing();
	}
}

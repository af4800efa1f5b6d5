/*
 * A list row made of a content frame and a right-hand holder, inflated from slide_view_merge; the
 * holder comes into view as the view's x scroll grows. The list passes touch events to
 * onRequireTouchEvent. That method starts a slide once the finger moves mostly sideways past the
 * touch slop, and it scrolls between 0 and the holder width. On release it snaps fully open or
 * closed and tells the listener. reset closes the row at once without notifying.
 */
package com.alsaza.goodpark.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.seldedor.epark.R;

/**
 * 可左滑的列表条目: 内容在左, 向左滑动露出右侧的按钮(right_holder1, right_holder2)
 */
public class SlideView extends LinearLayout {

	/** onSlide 的状态: 收起 */
	public static final int SLIDE_STATUS_OFF = 0;
	/** onSlide 的状态: 打开 */
	public static final int SLIDE_STATUS_ON = 2;

	private FrameLayout mViewContent;
	private View mHolder;
	private OnSlideListener mOnSlideListener;
	private int mTouchSlop;
	/**
	 * Press point and last x seen, used to tell sideways moves from vertical ones and to compute
	 * each scroll step.
	 */
	private float mDownX, mDownY, mLastX;
	private boolean mSliding;

	public SlideView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		View.inflate(context, R.layout.slide_view_merge, this);
		mViewContent = (FrameLayout) findViewById(R.id.view_content);
		mHolder = findViewById(R.id.right_holder);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setContentView(View view) {
		mViewContent.addView(view);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/** 收起右侧按钮 */
	public void reset() {
		scrollTo(0, 0);
	}

	/** ListViewCompat 把触摸事件交给这里; 横向滑动时返回 true */
	public boolean onRequireTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = x;
			mDownY = event.getY();
			mSliding = false;
			// A press alone never claims the gesture, so taps and vertical scrolls stay with the
			// list.
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!mSliding && Math.abs(x - mDownX) > mTouchSlop
					&& Math.abs(x - mDownX) > Math.abs(event.getY() - mDownY)) {
				mSliding = true;
			}
			if (mSliding) {
				// Moving the finger left raises scrollX. For example, scrollX 20 with the finger
				// going from x 300 to 280 gives 40, which is then clamped to 0..holder width.
				int scroll = (int) (getScrollX() + mLastX - x);
				scrollTo(Math.max(0, Math.min(mHolder.getWidth(), scroll)), 0);
			}
			mLastX = x;
			return mSliding;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mSliding) {
				return false;
			}
			mSliding = false;
			// Opens when more than half the holder shows. For example, with a holder of 160,
			// scrollX 90 opens and 80 closes.
			int status = getScrollX() > mHolder.getWidth() / 2 ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF;
			scrollTo(status == SLIDE_STATUS_ON ? mHolder.getWidth() : 0, 0);
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this, status);
			}
			// Returning true keeps the release from reaching the list as a click.
			return true;
		}
		return false;
	}

	public interface OnSlideListener {
		void onSlide(View view, int status);
	}
}

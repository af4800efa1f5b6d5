/*
 * A ListView whose rows may be SlideView items. On each press it finds the row under the finger,
 * closes the previously pressed row if it differs, and offers every event of the gesture to that
 * row first. Once the row claims a horizontal swipe, the list gets one cancel event and stops
 * handling the gesture.
 */
package com.alsaza.goodpark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 条目是 SlideView 的 ListView: 把触摸事件交给手指下的 SlideView, 换条目时收起之前打开的
 */
public class ListViewCompat extends ListView {

	/**
	 * Row under the last press, or null when the press was not on a SlideView row.
	 */
	private SlideView mFocusedItemView;
	private boolean mSliding;

	public ListViewCompat(Context context) {
		super(context);
	}

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewCompat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) event.getX(), (int) event.getY());
			SlideView touched = null;
			if (position != INVALID_POSITION) {
				// getChildAt takes an index among visible children. For example, position 12 with
				// first visible position 10 is child 2.
				View child = getChildAt(position - getFirstVisiblePosition());
				if (child instanceof SlideView) {
					touched = (SlideView) child;
				}
			}
			if (mFocusedItemView != null && mFocusedItemView != touched) {
				mFocusedItemView.reset();
			}
			mFocusedItemView = touched;
			mSliding = false;
		}
		if (mFocusedItemView != null && mFocusedItemView.onRequireTouchEvent(event)) {
			if (!mSliding) {
				// 开始横向滑动: 取消列表自己的按下和点击
				mSliding = true;
				// A copy of the event turned into a cancel, so the list clears its pressed state
				// and its pending click. The copy is recycled afterwards.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}

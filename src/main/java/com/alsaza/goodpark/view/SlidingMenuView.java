/*
 * A two-pane horizontal container. Child 0 is a menu at 80% of the width and child 1 is the
 * content at full width; they sit side by side, and the container shows one or the other by
 * scrolling. Scroll x equal to the menu width shows the content, and 0 shows the menu. scrollLeft
 * and scrollRight animate between the two with a Scroller that computeScroll advances each frame.
 * While the menu is open, a tap on the visible strip of content is intercepted and closes the
 * menu.
 */
package com.alsaza.goodpark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 侧滑菜单容器: 两屏横向排列, 第0屏是菜单(宽度为80%), 第1屏是主体(全宽, 默认显示)
 */
public class SlidingMenuView extends ViewGroup {

	/** 当前选中页面的序号, 由各页面设置 */
	public static int state = 1;

	private static final float MENU_RATIO = 0.8f;
	private static final int DURATION = 300;

	private Scroller mScroller;
	/**
	 * Screen that the latest snap targets, 0 or 1. mShownScreen keeps the previous screen until
	 * the animation ends.
	 */
	private int mCurrentScreen = 1;
	private int mShownScreen = 1;
	private int mMenuWidth;
	private boolean mFirstLayout = true;
	private boolean mTouchToClose;

	public SlidingMenuView(Context context) {
		super(context);
		mScroller = new Scroller(context);
	}

	public SlidingMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		mMenuWidth = (int) (width * MENU_RATIO);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			// Child 0 gets the menu width and every later child the full width, all at the exact
			// parent height.
			int w = i == 0 ? mMenuWidth : width;
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children are placed left to right. For example, width 1000 puts the menu at 0..800
			// and the content at 800..1800.
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		// On the first layout or a size change, any animation stops and the view jumps straight to
		// the current screen, so it opens on the content.
		if (mFirstLayout || changed) {
			mScroller.forceFinished(true);
			scrollTo(screenX(mCurrentScreen), 0);
			mFirstLayout = false;
		}
	}

	private int screenX(int screen) {
		// Any screen other than 1 maps to x 0, which shows the menu.
		return screen == 1 ? mMenuWidth : 0;
	}

	private void snapToScreen(int screen) {
		// Records what is showing before the target changes, so getCurrentScreen reports the old
		// screen until the scroll ends.
		mShownScreen = getCurrentScreen();
		mCurrentScreen = screen;
		int dx = screenX(screen) - getScrollX();
		// Animates over 300 ms from the current scroll position, so reversing in mid-animation
		// continues from where the view is.
		mScroller.startScroll(getScrollX(), 0, dx, 0, DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	/** 正在显示的一屏(0 = 菜单, 1 = 主体): 滑动结束后才变 */
	public int getCurrentScreen() {
		// Treats the scroll as finished once the elapsed time reaches its duration, even if no
		// frame has caught up yet.
		if (mScroller.isFinished() || mScroller.timePassed() >= mScroller.getDuration()) {
			mShownScreen = mCurrentScreen;
		}
		return mShownScreen;
	}

	public boolean isDefaultScreenShowing() {
		return mCurrentScreen == 1;
	}

	/** 显示菜单 */
	public void scrollLeft() {
		snapToScreen(0);
	}

	/** 回到主体 */
	public void scrollRight() {
		snapToScreen(1);
	}

	/** 菜单打开时, 点击右侧露出的主体部分收起菜单 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Decided once per gesture, on press: only when the menu is the target screen and the
			// press lands to the right of the menu.
			mTouchToClose = mCurrentScreen == 0 && ev.getX() > mMenuWidth;
		}
		return mTouchToClose;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mTouchToClose) {
			// The menu closes on release. Every event of that gesture is consumed, so the content
			// underneath never gets it.
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				mTouchToClose = false;
				scrollRight();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}

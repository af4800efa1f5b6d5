/*
 * A vertical wheel of strings. The selected item is drawn in the middle row, and the rows above
 * and below shrink and fade with distance. Dragging changes mOffset and moves mSelected by a row
 * each time the offset passes half a row height. A tap without a drag selects the tapped row. On
 * release the offset returns to zero and the listener gets the selected string.
 */
package com.alsaza.goodpark.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚动的选择器: 中间一行是选中项, 上下拖动或点击上下行来选择, 选中后回调 onSelect
 */
public class PickerView extends View {

	private List<String> mData = new ArrayList<String>();
	private int mSelected;
	/**
	 * Pixel shift of the rows while dragging. It stays within about half a row of zero, except at
	 * the ends of the list.
	 */
	private float mOffset;// 拖动中的偏移
	private float mItemHeight;
	private float mDownY, mLastY;
	private boolean mMoved;
	private int mTouchSlop;
	private onSelectListener mSelectListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PickerView(Context context) {
		super(context);
		init(context);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = getResources().getDisplayMetrics().density;
		// Each row is 40 dp tall; the default height is five rows.
		mItemHeight = 40 * density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(List<String> data) {
		mData = data;
		// Starts in the middle: 7 items select index 3, and an empty list sets 0.
		mSelected = data.size() / 2;
		mOffset = 0;
		invalidate();
	}

	/** 只设置选中项, 不回调 */
	public void setSelected(int selected) {
		if (selected >= 0 && selected < mData.size()) {
			mSelected = selected;
			mOffset = 0;
			invalidate();
		}
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (60 * density), widthMeasureSpec),
				resolveSize((int) (mItemHeight * 5), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mData.isEmpty()) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Number of rows drawn on each side of the centre, one more than fit, so partly visible
		// rows show while dragging. For example, height 200 with rows of 40 gives 2 + 1 = 3.
		int half = (int) (getHeight() / mItemHeight / 2) + 1;
		for (int i = -half; i <= half; i++) {
			int index = mSelected + i;
			if (index < 0 || index >= mData.size()) {
				continue;
			}
			float y = cy + i * mItemHeight + mOffset;
			// dist runs from 0 at the centre to 1 at the top or bottom edge. Text shrinks from 0.6
			// to 0.35 of a row, and alpha drops from 255 to 76.
			float dist = Math.min(1f, Math.abs(y - cy) / (getHeight() / 2f));
			float size = mItemHeight * (0.6f - 0.25f * dist);
			mPaint.setTextSize(size);
			mPaint.setColor(Color.argb((int) (255 * (1 - 0.7f * dist)), 0x33, 0x33, 0x33));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			// Subtracting half of ascent plus descent centres the glyphs vertically on y.
			canvas.drawText(mData.get(index), cx, y - (fm.ascent + fm.descent) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mData.isEmpty()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = event.getY();
			mMoved = false;
			// Stops parents from intercepting, so an enclosing scrolling view cannot take over the
			// drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float y = event.getY();
			// A drag starts only after the finger moves more than the touch slop from the press
			// point; before that, a release counts as a tap.
			if (Math.abs(y - mDownY) > mTouchSlop) {
				mMoved = true;
			}
			if (mMoved) {
				mOffset += y - mLastY;
				// 偏移超过半行就换到上一项或下一项
				while (mOffset > mItemHeight / 2 && mSelected > 0) {
					mSelected--;
					mOffset -= mItemHeight;
				}
				while (mOffset < -mItemHeight / 2 && mSelected < mData.size() - 1) {
					mSelected++;
					mOffset += mItemHeight;
				}
				invalidate();
			}
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
			if (!mMoved) {
				// 点击上面或下面的行
				int step = Math.round((event.getY() - getHeight() / 2f) / mItemHeight);
				mSelected = Math.max(0, Math.min(mData.size() - 1, mSelected + step));
			}
			mOffset = 0;
			invalidate();
			if (mSelectListener != null) {
				// Called on every release, even when the selection did not change.
				mSelectListener.onSelect(mData.get(mSelected));
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancel snaps back but keeps whatever item the drag reached, and it does not notify
			// the listener.
			mOffset = 0;
			invalidate();
			break;
		}
		return true;
	}

	public interface onSelectListener {
		void onSelect(String text);
	}
}

/*
 * A clickable toggle drawn as a rounded track with a white knob. When checked, the track is green
 * with the knob on the right; when unchecked, it is grey with the knob on the left. Each click
 * flips the state, redraws and notifies the listener, while setChecked changes the state silently.
 */
package com.alsaza.goodpark.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滑动开关: 点击切换并通知监听; setChecked 只设置状态, 不通知
 */
public class WiperSwitch extends View {

	private boolean checked;
	private OnChangedListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WiperSwitch(Context context) {
		super(context);
		setClickable(true);
	}

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Defaults to 52 by 28 dp, unless the parent requires an exact size or allows less.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		paint.setColor(checked ? Color.rgb(0x4C, 0xAF, 0x50) : Color.rgb(0xBD, 0xBD, 0xBD));
		// A corner radius of half the height makes both ends semicircles.
		canvas.drawRoundRect(new RectF(0, 0, w, h), h / 2, h / 2, paint);
		paint.setColor(Color.WHITE);
		float r = h / 2 - 3;
		// The knob radius is 3 px less than half the height, and its centre sits half a height in
		// from the chosen end.
		canvas.drawCircle(checked ? w - h / 2 : h / 2, h / 2, r, paint);
	}

	@Override
	public boolean performClick() {
		// The state flips and the listener runs before super.performClick, which then runs any
		// OnClickListener.
		checked = !checked;
		invalidate();
		if (listener != null) {
			listener.OnChanged(this, checked);
		}
		return super.performClick();
	}

	public interface OnChangedListener {
		void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
	}
}

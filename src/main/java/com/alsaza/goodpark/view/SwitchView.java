/*
 * Adapts WiperSwitch to a listener that receives only the new state. setSwitchStatus sets the
 * state without notifying, and clicks reach the listener through a wrapping OnChangedListener.
 */
package com.alsaza.goodpark.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 滑动开关(WiperSwitch)的另一套接口: 点击切换并通知监听; setSwitchStatus 只设置状态, 不通知
 */
public class SwitchView extends WiperSwitch {

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwitchStatus(boolean open) {
		setChecked(open);
	}

	public void setOnSwitchChangeListener(final OnSwitchChangeListener listener) {
		// Replaces any listener set through setOnChangedListener.
		setOnChangedListener(new OnChangedListener() {
			@Override
			public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
				listener.onSwitchChanged(checkState);
			}
		});
	}

	public interface OnSwitchChangeListener {
		void onSwitchChanged(boolean open);
	}
}

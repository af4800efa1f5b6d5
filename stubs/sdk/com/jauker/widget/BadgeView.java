package com.jauker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the BadgeView widget library's BadgeView: only the type is used by the app,
 * a plain TextView.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the SwipeMenuListView library's (changed copy) SwipeMenuItem: one menu button
 * (background, width, icon and/or title). getTitle() is null when the button only has an icon.
 */
public class SwipeMenuItem {

	private Drawable background;
	private int width;
	private int icon;
	private String title;
	private int titleSize = 16;
	private int titleColor = 0xFFFFFFFF;

	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setIcon(int resId) {
		this.icon = resId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTitleSize(int sp) {
		this.titleSize = sp;
	}

	public void setTitleColor(int color) {
		this.titleColor = color;
	}

	Drawable getBackground() {
		return background;
	}

	int getWidth() {
		return width;
	}

	int getIcon() {
		return icon;
	}

	int getTitleSize() {
		return titleSize;
	}

	int getTitleColor() {
		return titleColor;
	}
}

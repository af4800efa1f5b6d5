package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SwipeMenuListView library's (changed copy) SwipeMenu: the buttons of one item's menu.
 */
public class SwipeMenu {

	private Context mContext;
	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public SwipeMenuItem getMenuItem(int index) {
		return mItems.get(index);
	}

	List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}

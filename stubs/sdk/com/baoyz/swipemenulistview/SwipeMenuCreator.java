package com.baoyz.swipemenulistview;

/**
 * Stand-in for the SwipeMenuListView library's (changed copy) SwipeMenuCreator:
 * fills the menu of the item at a data position.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu, int position);
}

package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * Stand-in for the SwipeMenuListView library (a changed copy of it, not served by any registry):
 * a ListView whose items reveal a row of menu buttons when swiped left (a tap on a button calls
 * OnMenuItemClickListener with the position in the data), with a pull-to-refresh header view
 * (a header of the list, so item click positions count it). While an item is open, canopen is
 * false and a touch outside its menu only closes it.
 */
public class SwipeMenuListView extends ListView {

	/** false while an item is swiped open */
	public static boolean canopen = true;

	private static final int MODE_NONE = 0;
	private static final int MODE_SWIPE = 1;
	private static final int MODE_PULL = 2;

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private RefreshCallBack mRefreshCallBack;

	private LinearLayout mHeaderView;
	private TextView mHeaderText;
	private int mHeaderHeight;
	private boolean mRefreshing;

	private int mTouchSlop;
	private float mDownX, mDownY;
	private int mMode;
	private boolean mSwallow;
	private ItemLayout mTouchView;
	private int mTouchStartOffset;
	private ItemLayout mOpenedView;

	public SwipeMenuListView(Context context) {
		super(context);
		init(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderText = new TextView(context);
		mHeaderText.setText("下拉刷新");
		mHeaderText.setTextSize(16);
		mHeaderText.setPadding(0, dp(12), 0, dp(12));
		mHeaderView.addView(mHeaderText);
		mHeaderView.measure(0, 0);
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
		addHeaderView(mHeaderView);
	}

	private int dp(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mOpenedView = null;
		canopen = true;
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	public void setRefreshCallBack(RefreshCallBack refreshCallBack) {
		mRefreshCallBack = refreshCallBack;
	}

	/** hides the refresh header (may be called from any thread) */
	public void hideViewHeader() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			post(new Runnable() {
				@Override
				public void run() {
					hideViewHeader();
				}
			});
			return;
		}
		mRefreshing = false;
		mHeaderText.setText("下拉刷新");
		mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
	}

	private ItemLayout itemAt(float x, float y) {
		int position = pointToPosition((int) x, (int) y);
		if (position == INVALID_POSITION) {
			return null;
		}
		View child = getChildAt(position - getFirstVisiblePosition());
		return child instanceof ItemLayout ? (ItemLayout) child : null;
	}

	private void open(ItemLayout item) {
		item.setOffset(item.mMenuWidth);
		mOpenedView = item;
		canopen = false;
	}

	private void close(ItemLayout item) {
		item.setOffset(0);
		if (mOpenedView == item) {
			mOpenedView = null;
		}
		canopen = mOpenedView == null;
	}

	private void cancelSuper(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mMode = MODE_NONE;
			mSwallow = false;
			mTouchView = itemAt(mDownX, mDownY);
			if (mOpenedView != null
					&& !(mTouchView == mOpenedView && mDownX >= getWidth() - mOpenedView.mMenuWidth)) {
				// a touch outside the open menu only closes it
				close(mOpenedView);
				mSwallow = true;
				return true;
			}
			mTouchStartOffset = mTouchView == null ? 0 : mTouchView.getScrollX();
			return super.dispatchTouchEvent(ev);
		}
		if (mSwallow) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mSwallow = false;
			}
			return true;
		}
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (action == MotionEvent.ACTION_MOVE) {
			if (mMode == MODE_NONE) {
				if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && mTouchView != null
						&& mTouchView.mMenuWidth > 0) {
					mMode = MODE_SWIPE;
					cancelSuper(ev);
				} else if (dy > mTouchSlop && dy > Math.abs(dx) && !mRefreshing && getFirstVisiblePosition() == 0) {
					mMode = MODE_PULL;
					cancelSuper(ev);
				}
			}
			if (mMode == MODE_SWIPE) {
				mTouchView.setOffset(mTouchStartOffset - (int) dx);
				return true;
			}
			if (mMode == MODE_PULL) {
				int top = (int) (dy / 2) - mHeaderHeight;
				mHeaderView.setPadding(0, top, 0, 0);
				mHeaderText.setText(top > 0 ? "释放刷新" : "下拉刷新");
				return true;
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (mMode == MODE_SWIPE) {
				mMode = MODE_NONE;
				if (action == MotionEvent.ACTION_UP && mTouchView.getScrollX() > mTouchView.mMenuWidth / 2) {
					open(mTouchView);
				} else {
					close(mTouchView);
				}
				return true;
			}
			if (mMode == MODE_PULL) {
				mMode = MODE_NONE;
				if (action == MotionEvent.ACTION_UP && mHeaderView.getPaddingTop() > 0) {
					mRefreshing = true;
					mHeaderText.setText("正在刷新");
					mHeaderView.setPadding(0, 0, 0, 0);
					if (mRefreshCallBack != null) {
						mRefreshCallBack.onRefreshing();
					}
				} else {
					hideViewHeader();
				}
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/** an item: the adapter's view (full width) with the menu buttons to its right, shown by scrolling */
	private class ItemLayout extends ViewGroup implements View.OnClickListener {
		View mContent;
		LinearLayout mMenuView;
		SwipeMenu mMenu;
		int mPosition;
		int mMenuWidth;

		ItemLayout(Context context) {
			super(context);
			mMenuView = new LinearLayout(context);
			addView(mMenuView);
		}

		void setContent(View content) {
			if (mContent != content) {
				if (mContent != null) {
					removeView(mContent);
				}
				if (content.getParent() instanceof ViewGroup) {
					((ViewGroup) content.getParent()).removeView(content);
				}
				mContent = content;
				addView(content, 0);
			}
		}

		void setMenu(SwipeMenu menu) {
			mMenu = menu;
			mMenuView.removeAllViews();
			mMenuWidth = 0;
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				SwipeMenuItem item = menu.getMenuItem(i);
				LinearLayout button = new LinearLayout(getContext());
				button.setOrientation(LinearLayout.VERTICAL);
				button.setGravity(Gravity.CENTER);
				button.setBackground(item.getBackground());
				if (item.getIcon() != 0) {
					ImageView icon = new ImageView(getContext());
					icon.setImageResource(item.getIcon());
					button.addView(icon);
				}
				if (item.getTitle() != null) {
					TextView title = new TextView(getContext());
					title.setText(item.getTitle());
					title.setTextSize(item.getTitleSize());
					title.setTextColor(item.getTitleColor());
					button.addView(title);
				}
				int width = item.getWidth() > 0 ? item.getWidth() : dp(90);
				button.setTag(i);
				button.setOnClickListener(this);
				mMenuView.addView(button, new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
				mMenuWidth += width;
			}
		}

		/**
		 * This stub jumps the item straight to the clamped offset with scrollTo, so opening and
		 * closing a menu happen at once, whereas the public SwipeMenuListView library opens and
		 * closes the menu with a scroller animation.
		 */
		void setOffset(int x) {
			scrollTo(Math.max(0, Math.min(mMenuWidth, x)), 0);
		}

		@Override
		public void onClick(View v) {
			close(this);
			if (mOnMenuItemClickListener != null) {
				mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, (Integer) v.getTag());
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			LayoutParams lp = mContent.getLayoutParams();
			int heightSpec = lp != null && lp.height >= 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
			int height = mContent.getMeasuredHeight();
			mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			mContent.layout(0, 0, width, mContent.getMeasuredHeight());
			mMenuView.layout(width, 0, width + mMenuWidth, mContent.getMeasuredHeight());
		}
	}

	/** wraps the caller's adapter: each view goes into an ItemLayout with the menu the creator fills */
	private class MenuAdapter implements WrapperListAdapter {
		private ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemLayout item = convertView instanceof ItemLayout ? (ItemLayout) convertView
					: new ItemLayout(getContext());
			if (item == mOpenedView) {
				close(item);
			} else {
				item.setOffset(0);
			}
			item.setContent(mAdapter.getView(position, item.mContent, parent));
			SwipeMenu menu = new SwipeMenu(getContext());
			if (mMenuCreator != null) {
				mMenuCreator.create(menu, position);
			}
			item.mPosition = position;
			item.setMenu(menu);
			return item;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface RefreshCallBack {
		void onRefreshing();
	}
}

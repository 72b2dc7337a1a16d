/*
 * Draws the header of the group owning the first visible row on top of the list. refreshHeader
 * runs after each layout, each scroll and when the listener is set. It has the listener rebind the
 * header for that group, measures it to the list width, and lifts it while the next group's row
 * overlaps it. The list is its own scroll listener, so another setOnScrollListener call would stop
 * scroll-driven updates.
 */
package com.pelletia.hbyt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 组头悬停的可展开列表：顶部固定显示当前第一个可见组的组头，下一组到达时把它推上去。
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements
		AbsListView.OnScrollListener {

	/**
	 * 悬停组头的提供和刷新
	 */
	public interface OnHeaderUpdateListener {
		/**
		 * 返回悬停显示的组头view，只调用一次
		 */
		public View getPinnedHeader();

		/**
		 * 用第firstVisibleGroupPos组的数据刷新组头
		 */
		public void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
	}

	private OnHeaderUpdateListener mHeaderUpdateListener;
	/**
	 * Set only together with the listener, so a non-null header means the listener is usable.
	 */
	private View mHeaderView;
	/**
	 * Cleared at the start of refreshHeader, so every early return hides the header.
	 */
	private boolean mHeaderVisible;
	/**
	 * Zero or negative: how far the header is pushed above the top edge.
	 */
	private int mHeaderTop;

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
		mHeaderUpdateListener = listener;
		mHeaderView = listener.getPinnedHeader();
		refreshHeader();
	}

	public boolean expandGroupWithAnimation(int groupPos) {
		// Delegates to expandGroup and returns its result.
		return expandGroup(groupPos);
	}

	public boolean collapseGroupWithAnimation(int groupPos) {
		return collapseGroup(groupPos);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Children and width exist only after layout, and refreshHeader bails out without them.
		refreshHeader();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			// Drawn after the rows so it covers them; the header is not a child, so
			// refreshHeader's layout call fixes its position.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		refreshHeader();
	}

	/**
	 * 按第一个可见项所在的组刷新组头，并在下一组顶上来时上移
	 */
	private void refreshHeader() {
		mHeaderVisible = false;
		ExpandableListAdapter adapter = getExpandableListAdapter();
		if (mHeaderView == null || adapter == null || adapter.getGroupCount() == 0
				|| getChildCount() == 0 || getWidth() == 0) {
			invalidate();
			return;
		}
		int firstPos = getFirstVisiblePosition();
		// Negative when the first visible row belongs to no group, such as a list header.
		int group = getPackedPositionGroup(getExpandableListPosition(firstPos));
		if (group < 0) {
			invalidate();
			return;
		}
		mHeaderUpdateListener.updatePinnedHeader(mHeaderView, group);
		// Exact list width and unbounded height, so the header takes its natural height.
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int headerHeight = mHeaderView.getMeasuredHeight();

		mHeaderTop = 0;
		if (group + 1 < adapter.getGroupCount()) {
			int nextPos = getFlatListPosition(getPackedPositionForGroup(group + 1));
			// nextPos - firstPos turns the next group's flat position into a child index;
			// getChildAt gives null when that row is off screen, leaving the header at 0.
			View next = getChildAt(nextPos - firstPos);
			if (next != null && next.getTop() < headerHeight) {
				// Example: header height 60 and next row top 40 give mHeaderTop -20, so the
				// header's bottom meets the next row.
				mHeaderTop = next.getTop() - headerHeight;
			}
		}
		mHeaderView.layout(0, mHeaderTop, getWidth(), mHeaderTop + headerHeight);
		mHeaderVisible = true;
		invalidate();
	}

	/**
	 * 可展开列表的适配器，子类实现getRealChildrenCount和getRealChildView
	 */
	public static abstract class AnimatedExpandableListAdapter extends
			BaseExpandableListAdapter {

		/**
		 * The final overrides below route ExpandableListView's child requests to these two
		 * methods.
		 */
		public abstract int getRealChildrenCount(int groupPosition);

		public abstract View getRealChildView(int groupPosition,
				int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent);

		@Override
		public final int getChildrenCount(int groupPosition) {
			return getRealChildrenCount(groupPosition);
		}

		@Override
		public final View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			return getRealChildView(groupPosition, childPosition, isLastChild,
					convertView, parent);
		}
	}
}

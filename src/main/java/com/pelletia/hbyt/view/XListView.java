/*
 * Turns a ListView into a pull-to-refresh and pull-to-load list. Touch moves grow a header's
 * height or a footer's bottom margin, damped by OFFSET_RADIO. On release, a pull past its
 * threshold starts a refresh or load, and the Scroller animates the header or footer back through
 * computeScroll. Callers get onRefresh and onLoadMore and must answer with stopRefresh or
 * stopLoadMore, since only those clear the busy flags. Each list's last refresh time is kept in
 * shared preferences under its key.
 */
package com.pelletia.hbyt.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.pelletia.huabeiyt.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 下拉刷新的头部是列表的第一个header（position 0），所以数据行的位置要减一。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * The header caches its state and skips repeats; the footer redraws on every call.
	 */
	private final static int STATE_NORMAL = 0;// 普通状态
	private final static int STATE_READY = 1;// 松开即可刷新或加载
	private final static int STATE_LOADING = 2;// 正在刷新或加载

	/**
	 * Values of mScrollBack telling computeScroll whether the Scroller drives the header height or
	 * the footer margin.
	 */
	private final static int SCROLL_BACK_HEADER = 0;
	private final static int SCROLL_BACK_FOOTER = 1;
	private final static int SCROLL_DURATION = 400;
	private final static int PULL_LOAD_MORE_DELTA = 50;// 上拉超过50px松开即加载更多
	/**
	 * Finger movement is divided by this value, so a 90 px drag moves the header or footer by 50
	 * px.
	 */
	private final static float OFFSET_RADIO = 1.8f;// 拉动的阻尼

	/**
	 * -1 means no previous touch point; release and cancel reset it.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private int mScrollBack;

	/**
	 * ListView's own listener is always this view, which forwards here, so a caller's listener
	 * cannot break the pull logic.
	 */
	private OnScrollListener mScrollListener;// 调用者的滚动监听
	private IXListViewListener mListViewListener;
	private int mKey;// 列表编号，用于保存各列表的最后刷新时间

	// 头部
	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	/**
	 * Read from the header content's layout height, so xlistview_header must give it a fixed pixel
	 * height; pulling beyond it arms a refresh.
	 */
	private int mHeaderContentHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;
	/**
	 * True from startRefresh until stopRefresh.
	 */
	private boolean mPullRefreshing = false;

	// 底部
	private LinearLayout mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad = false;
	/**
	 * True from startLoadMore until stopLoadMore or a call to setPullLoadEnable(true).
	 */
	private boolean mPullLoading = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		super.setOnScrollListener(this);

		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		// The header starts 0 px high, so nothing shows until it is pulled.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderContentHeight = mHeaderContent.getLayoutParams().height;
		// Added unselectable as the first header, so it is position 0 and
		// getFirstVisiblePosition() == 0 means the list is at the top.
		addHeaderView(mHeaderView, null, false);

		mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		// Hidden until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
	}

	/**
	 * 是否可以下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 是否可以上拉加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Re-enabling drops any unfinished load so a new one can start.
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
			mFooterContent.setVisibility(View.VISIBLE);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置刷新、加载的监听，key为列表编号，各列表分别记录最后刷新时间
	 */
	public void setXListViewListener(IXListViewListener listener, int key) {
		mListViewListener = listener;
		mKey = key;
		// Shows this key's stored time at once.
		updateHeaderTime();
	}

	/**
	 * 停止刷新，记下刷新时间
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// Stored under the list's key, so different lists keep separate times.
			getPreferences().edit().putLong("refresh_time_" + mKey,
					System.currentTimeMillis()).commit();
			setHeaderState(STATE_NORMAL);
			// With mPullRefreshing now false, resetHeaderHeight animates the header down to 0.
			resetHeaderHeight();
		}
	}

	/**
	 * 停止加载更多
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Only stored; ListView keeps this view as its real listener.
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// At the top, pulling down opens the header, and pushing up while it is open shrinks
			// it. The footer branch needs the footer row visible and no load running; it negates
			// deltaY, so a 90 px upward drag adds 50 px of margin.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉，拉出头部
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && !mPullLoading
					&& getLastVisiblePosition() == getCount() - 1
					&& (getFooterMargin() > 0 || deltaY < 0)) {
				// 在底部上拉，拉出底部
				updateFooterMargin(-deltaY / OFFSET_RADIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// The refresh is armed before the header is animated, so resetHeaderHeight settles at
			// the content height instead of 0.
			if (mEnablePullRefresh && !mPullRefreshing
					&& getHeaderHeight() > mHeaderContentHeight) {
				startRefresh();
			}
			resetHeaderHeight();
			// A margin above 50 px starts loading; the margin springs back to 0 either way.
			if (mEnablePullLoad && getFooterMargin() > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			resetFooterMargin();
			break;
		}
		// The event always passes on, so normal scrolling and flinging continue.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// While the Scroller runs, each frame applies its current y to the target chosen by
		// mScrollBack, and postInvalidate asks for the next frame.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLL_BACK_HEADER) {
				setHeaderHeight(mScroller.getCurrY());
			} else {
				setFooterMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	/**
	 * The only caller checks mPullRefreshing first, so there is no guard here.
	 */
	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Guarded because a footer click can also call this while loading or disabled.
		if (mPullLoading || !mEnablePullLoad) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	/**
	 * Negative heights, from pushing up an open header, are clamped to 0.
	 */
	private void setHeaderHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		android.view.ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = height;
		mHeaderView.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// The time text is refreshed when the header first appears, not on every move.
		if (getHeaderHeight() == 0) {
			updateHeaderTime();
		}
		setHeaderHeight((int) delta + getHeaderHeight());
		// During a refresh the header keeps its loading state while dragged.
		if (!mPullRefreshing) {
			setHeaderState(getHeaderHeight() > mHeaderContentHeight ? STATE_READY
					: STATE_NORMAL);
		}
		// Keeps the list pinned to the header while it grows.
		setSelection(0);
	}

	/**
	 * 松手后头部收回：正在刷新时停在头部高度，否则收起
	 */
	private void resetHeaderHeight() {
		int height = getHeaderHeight();
		// Nothing to animate when closed, or when refreshing and not taller than the content.
		if (height == 0 || (mPullRefreshing && height <= mHeaderContentHeight)) {
			return;
		}
		// Example: height 200, content height 120 and refreshing, so the Scroller runs from 200 by
		// -80 over 400 ms.
		int finalHeight = mPullRefreshing ? mHeaderContentHeight : 0;
		mScrollBack = SCROLL_BACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void setHeaderState(int state) {
		// Repeats are skipped so move events don't reset the views each time.
		if (state == mHeaderState) {
			return;
		}
		switch (state) {
		case STATE_NORMAL:
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderArrow.setRotation(0);
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			break;
		case STATE_READY:
			mHeaderArrow.setVisibility(View.VISIBLE);
			// The arrow turns half a turn once a release would refresh.
			mHeaderArrow.setRotation(180);
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_LOADING:
			mHeaderArrow.setVisibility(View.GONE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
			break;
		}
		mHeaderState = state;
	}

	private int getFooterMargin() {
		// The cast requires the footer content's parent in xlistview_footer to be a LinearLayout.
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterMargin(int margin) {
		if (margin < 0) {
			margin = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = margin;
		mFooterContent.setLayoutParams(lp);
	}

	private void updateFooterMargin(float delta) {
		setFooterMargin((int) delta + getFooterMargin());
		setFooterState(getFooterMargin() > PULL_LOAD_MORE_DELTA ? STATE_READY
				: STATE_NORMAL);
	}

	private void resetFooterMargin() {
		int margin = getFooterMargin();
		if (margin > 0) {
			mScrollBack = SCROLL_BACK_FOOTER;
			// Animates from the current margin down to 0.
			mScroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void setFooterState(int state) {
		if (state == STATE_LOADING) {
			// INVISIBLE rather than GONE keeps the footer's size steady when hint and progress
			// swap.
			mFooterHint.setVisibility(View.INVISIBLE);
			mFooterProgress.setVisibility(View.VISIBLE);
		} else {
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterProgress.setVisibility(View.INVISIBLE);
			mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	private SharedPreferences getPreferences() {
		// One preferences file for every XListView, so lists are told apart only by mKey.
		return getContext().getSharedPreferences("xlistview", Context.MODE_PRIVATE);
	}

	/**
	 * 显示本列表的最后刷新时间
	 */
	private void updateHeaderTime() {
		long time = getPreferences().getLong("refresh_time_" + mKey, 0);
		// 0 means no stored time. A time 30,000 ms old shows updated_just_now; one 90,000 ms old
		// shows the yyyy-MM-dd HH:mm text.
		if (time == 0) {
			mHeaderTime.setText(R.string.not_updated_yet);
		} else if (System.currentTimeMillis() - time < 60 * 1000) {
			mHeaderTime.setText(R.string.updated_just_now);
		} else {
			mHeaderTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm")
					.format(new Date(time)));
		}
	}

	/**
	 * 下拉刷新和上拉加载更多的监听
	 */
	public interface IXListViewListener {
		/**
		 * Called when a refresh starts; the header stays in loading state until stopRefresh.
		 */
		public void onRefresh();

		/**
		 * Called after a long enough pull or a footer click; further requests are ignored until
		 * stopLoadMore.
		 */
		public void onLoadMore();
	}
}

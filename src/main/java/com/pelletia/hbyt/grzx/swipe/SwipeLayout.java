/*
 * Row container that lets the user drag its top child left to uncover the first child as a menu. A
 * down event records the start point. Once horizontal movement passes the touch slop and exceeds
 * vertical movement, the row claims the gesture and keeps the surface between minus the menu width
 * and 0. On release it snaps open or closed. While the menu is open, a tap on the content only
 * closes it.
 */
package com.pelletia.hbyt.grzx.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 侧滑菜单的列表行：第一个子view是菜单（靠右），最后一个子view是内容。
 * 横向拖动内容露出下面的菜单；竖向滑动交给列表；关闭时点击仍交给本行的点击监听。
 */
public class SwipeLayout extends FrameLayout {

	private View mMenuView;// 下层菜单
	private View mSurfaceView;// 上层内容
	private int mTouchSlop;
	private float mDownX, mDownY;
	private float mStartOffset;
	private boolean mDragging;

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mMenuView = getChildAt(0);
		// Child order matters: the first child is the menu underneath, and the last is drawn on
		// top as the surface.
		mSurfaceView = getChildAt(getChildCount() - 1);
		mMenuView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 关闭菜单
	 */
	public void close() {
		mSurfaceView.setTranslationX(0);
		mMenuView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 打开菜单
	 */
	private void open() {
		mMenuView.setVisibility(View.VISIBLE);
		mSurfaceView.setTranslationX(-mMenuView.getWidth());
	}

	private boolean isOpen() {
		// Any non-zero offset counts as open, including a partly dragged position.
		return mSurfaceView.getTranslationX() != 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			// Not intercepting on down lets children, such as a delete button, receive the tap.
			// The row takes over only once checkDrag reports a drag.
			return false;
		case MotionEvent.ACTION_MOVE:
			return checkDrag(ev);
		}
		// For up and cancel, the row keeps intercepting only while a drag is in progress.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			// While the menu is open, the down event skips the row's own click handling, so the
			// release closes the menu instead of clicking the row.
			if (!isOpen()) {
				super.onTouchEvent(ev);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && checkDrag(ev)) {
				// 开始拖动，取消按下状态，不再当作点击
				MotionEvent cancel = MotionEvent.obtain(ev);
				// Sending a cancel copy to the base view clears its pressed state and pending
				// click.
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mDragging) {
				float offset = mStartOffset + ev.getX() - mDownX;
				// Clamped to the range from minus the menu width to 0. With a 200px menu, a start
				// of 0 and a 250px drag left gives -250, which is held at -200. Dragging right
				// from closed stays at 0.
				offset = Math.max(-mMenuView.getWidth(), Math.min(0, offset));
				mSurfaceView.setTranslationX(offset);
			} else if (!isOpen()) {
				super.onTouchEvent(ev);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				finishDrag();
				return true;
			}
			if (isOpen()) {
				// 打开时点击内容只关闭菜单
				close();
				return true;
			}
			return super.onTouchEvent(ev);
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				finishDrag();
				return true;
			}
			return super.onTouchEvent(ev);
		}
		return true;
	}

	private void startTouch(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mStartOffset = mSurfaceView.getTranslationX();
		mDragging = false;
	}

	/**
	 * 横向移动超过阈值且大于竖向移动时开始拖动，并不让列表拦截
	 */
	private boolean checkDrag(MotionEvent ev) {
		if (!mDragging) {
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
				mDragging = true;
				// Resetting the start X makes the surface move from where the drag began, instead
				// of jumping by the slop distance.
				mDownX = ev.getX();
				mMenuView.setVisibility(View.VISIBLE);
				// Stops the parent list from taking the rest of the gesture as a vertical scroll.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return mDragging;
	}

	/**
	 * 松手时拉开超过菜单一半则打开，否则关闭
	 */
	private void finishDrag() {
		mDragging = false;
		// Integer half of the menu width. A 201px menu gives -100, so it opens once the surface is
		// pulled past 100px.
		if (mSurfaceView.getTranslationX() < -mMenuView.getWidth() / 2) {
			open();
		} else {
			close();
		}
	}
}

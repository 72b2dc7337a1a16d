/*
 * Puts a clear icon in the right compound-drawable slot and empties the field when a touch ends
 * over that slot. The view is its own TextWatcher, so onTextChanged and onFocusChanged both
 * recompute the icon. The other three compound drawables are never touched.
 */
package com.pelletia.hbyt.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.pelletia.huabeiyt.R;

/**
 * 带清除按钮的输入框：获得焦点且有内容时右侧显示清除图标，点击图标清空内容。
 * 焦点变化在onFocusChanged里处理，调用者仍可设置自己的OnFocusChangeListener。
 */
public class ClearEditText extends EditText implements TextWatcher {

	private Drawable mClearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setCompoundDrawables keeps the drawable's own bounds, so they are set once to its
		// intrinsic size; with empty bounds the icon would not show.
		mClearDrawable = getResources().getDrawable(R.drawable.login_delete_selector);
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
				mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		addTextChangedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Index 2 is the right drawable, which is non-null only while the clear icon is shown.
		if (event.getAction() == MotionEvent.ACTION_UP
				&& getCompoundDrawables()[2] != null) {
			// 点在清除图标上则清空
			if (event.getX() > getWidth() - getTotalPaddingRight()
					&& event.getX() < getWidth() - getPaddingRight()) {
				// The hit zone spans the icon area: with width 300, paddingRight 10 and
				// totalPaddingRight 50, x must lie between 250 and 290. Clearing fires
				// onTextChanged, which hides the icon.
				setText("");
			}
		}
		// The event still reaches EditText, so cursor placement and focus work as usual.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Losing focus always hides the icon.
		setClearIconVisible(focused && getText().length() > 0);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1],
				visible ? mClearDrawable : null, drawables[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Text changed while unfocused, such as a programmatic setText, leaves the icon hidden.
		if (hasFocus()) {
			setClearIconVisible(s.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}

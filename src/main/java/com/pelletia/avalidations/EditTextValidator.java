/*
 * Keeps a button enabled only while every registered edit box has text, and runs each box's
 * validation executor in order when validate is called. Callers chain setButton and add, then call
 * execute once to attach one shared text watcher. refreshButton uses the button directly, so
 * setButton must come before execute.
 */
package com.pelletia.avalidations;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * EditTextValidator
 * 
 * 编辑框验证：所有编辑框都有内容时按钮才可用；点击时依次执行各验证器
 */
public class EditTextValidator {

	private Context context;
	private Button button;
	/**
	 * Registration order is the order validate checks boxes in. A model added after execute gets
	 * no watcher.
	 */
	private List<ValidationModel> models = new ArrayList<ValidationModel>();

	public EditTextValidator(Context context) {
		this.context = context;
	}

	/**
	 * 设置受控制的按钮
	 */
	public EditTextValidator setButton(Button button) {
		this.button = button;
		return this;
	}

	/**
	 * 添加要验证的编辑框
	 */
	public EditTextValidator add(ValidationModel model) {
		models.add(model);
		return this;
	}

	/**
	 * 监听各编辑框的内容变化，并立即刷新按钮状态
	 */
	public EditTextValidator execute() {
		// One watcher instance serves every box, because on any change it re-reads all boxes
		// rather than only the one that changed.
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				refreshButton();
			}
		};
		for (ValidationModel model : models) {
			model.getEditText().addTextChangedListener(watcher);
		}
		// Sets the starting state, so a form that opens empty begins with the button disabled.
		// With no models the button is enabled.
		refreshButton();
		return this;
	}

	/**
	 * 依次执行验证，遇到第一个不通过的即返回false（提示由验证器给出）
	 */
	public boolean validate() {
		for (ValidationModel model : models) {
			String value = model.getEditText().getText().toString();
			// Returns at the first failure, so later executors never run. With no models the loop
			// is skipped and the result is true.
			if (!model.getValidationExecutor().doValidate(context, value)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 所有编辑框都不为空时按钮可用
	 */
	private void refreshButton() {
		boolean enabled = true;
		for (ValidationModel model : models) {
			if (TextUtils.isEmpty(model.getEditText().getText())) {
				enabled = false;
				break;
			}
		}
		button.setEnabled(enabled);
	}
}

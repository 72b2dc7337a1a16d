/*
 * Pairs an edit box with the executor that checks its text. EditTextValidator watches the box for
 * emptiness and passes its text to the executor in validate.
 */
package com.pelletia.avalidations;

import android.widget.EditText;

/**
 * ValidationModel
 * 
 * 编辑框与其验证执行器的组合
 */
public class ValidationModel {

	private EditText editText;
	private ValidationExecutor validationExecutor;

	public ValidationModel(EditText editText, ValidationExecutor validationExecutor) {
		this.editText = editText;
		this.validationExecutor = validationExecutor;
	}

	public EditText getEditText() {
		return editText;
	}

	public ValidationExecutor getValidationExecutor() {
		return validationExecutor;
	}
}

/*
 * Builds a loading dialog from app_progress_dialog with the CustomProgressDialog style; the
 * message is set once, at construction.
 */
package com.pelletia.hbyt.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.pelletia.huabeiyt.R;

/**
 * 加载中对话框：转动的图标下显示提示文字。
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, String msg) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.app_progress_dialog);
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		tvMsg.setText(msg);
	}
}

/*
 * Dialog built from app_alert_dialog with a theme chosen by the caller. The title view and both
 * buttons are looked up once in the constructor, and the setters write into them directly.
 */
package com.pelletia.hbyt.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelletia.huabeiyt.R;

/**
 * 自定义样式的提示对话框：标题文字加确定、取消两个按钮。
 * 按钮的监听由调用者设置，对话框由监听自己关闭。
 */
public class StyleAlertDialog extends Dialog {

	private TextView dialog_title_msg;
	private Button dialog_button_ok;
	private Button dialog_button_cancel;

	public StyleAlertDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.app_alert_dialog);
		dialog_title_msg = (TextView) findViewById(R.id.dialog_title_msg);
		dialog_button_ok = (Button) findViewById(R.id.dialog_button_ok);
		dialog_button_cancel = (Button) findViewById(R.id.dialog_button_cancel);
	}

	public void setTitleMsg(String msg) {
		// Works before or after show, since the views exist from construction.
		dialog_title_msg.setText(msg);
	}

	/**
	 * Each call replaces the button's previous text and listener.
	 */
	public void setPositiveButton(String text, View.OnClickListener listener) {
		dialog_button_ok.setText(text);
		dialog_button_ok.setOnClickListener(listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		dialog_button_cancel.setText(text);
		dialog_button_cancel.setOnClickListener(listener);
	}
}

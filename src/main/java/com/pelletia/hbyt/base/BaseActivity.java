/*
 * Base activity that stores the network state it is told about in a static field on the
 * application class, which other screens read. It also gathers helpers subclasses share: keyboard
 * hiding, screen and unit measurements, hashing, and two confirm/cancel dialogs whose confirm
 * action either hands exit to ActivityisClose or opens the login screen.
 */
package com.pelletia.hbyt.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.activity.LoginActivity;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.hbyt.view.StyleAlertDialog;
import com.pelletia.huabeiyt.R;

import java.security.MessageDigest;

/**
 * 所有Activity的基类
 */
public class BaseActivity extends Activity implements NetworkListener.EventHandler {

	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses read this field as their Context. It is null until onCreate has run.
		context = this;
	}

	/**
	 * 网络状态变化回调，子类可重写
	 */
	@Override
	public void onNetChange(boolean isNetConnected) {
		// Only the static flag is updated here. BasicMapActivity reads it before sending its
		// request, so an override should call super to keep the flag current.
		HuabeiYTApplication.mNetWorkState = isNetConnected;
	}

	/**
	 * 点击非输入框区域时隐藏软键盘
	 *
	 * @param view
	 */
	public void setupUI(View view) {

		// 设置一个监听对象
		if (!(view instanceof EditText)) {

			// Returning false leaves the touch unconsumed, so buttons and lists inside still react
			// after the keyboard is hidden.
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					hideInputWindow(v);
					return false;
				}
			});
		}

		// 如果是viewgroup则递归设置
		if (view instanceof ViewGroup) {
			// Recursion reaches the whole subtree, so one call on the root view covers the screen.
			// Edit boxes themselves get no listener, so touching them keeps the keyboard. Views
			// added after the call are not covered.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}

	/**
	 * 隐藏输入框
	 *
	 * @param view
	 */
	protected void hideInputWindow(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view in the window works here because only its window token is used. Flag 0 requests
		// hiding with no extra conditions.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 获取屏幕宽高
	 *
	 * @return {宽, 高}，单位px
	 */
	public int[] windowSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Pixel sizes come from the default display's metrics.
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * MD5加密
	 *
	 * @param str
	 * @return 32位小写十六进制字符串
	 */
	public String MD5(String str) {
		StringBuilder sb = new StringBuilder();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Hashes the UTF-8 bytes. Each digest byte is masked to 0..255 and printed as two
			// lowercase hex digits, so 10 becomes "0a" and -1 becomes "ff". The 16 bytes give 32
			// characters.
			for (byte b : md.digest(str.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
		} catch (Exception e) {
			// A failure, including a null argument, is only printed, and the caller gets an empty
			// string rather than an exception.
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * 获取设备MAC地址
	 *
	 * @return
	 */
	public String getMac() {
		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * 退出程序
	 */
	public void exit() {
		final StyleAlertDialog dialog = new StyleAlertDialog(this, R.style.MyDialog);
		dialog.setTitleMsg(getResources().getString(R.string.dialog_exit_title_text));
		dialog.setPositiveButton(getResources().getString(R.string.dialog_button_ok_text),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Hands exit to ActivityisClose. TitleBarActivity and TabPagerActivity
						// register themselves with it during setup.
						ActivityisClose.getInstance().exit();
					}
				});
		dialog.setNegativeButton(getResources().getString(R.string.dialog_button_cancel_text),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * 未登录提示，确定后进入登录页面
	 */
	public void loginTip() {
		final StyleAlertDialog dialog = new StyleAlertDialog(this, R.style.MyDialog);
		dialog.setTitleMsg(getResources().getString(R.string.dialog_logintip_text));
		dialog.setPositiveButton(getResources().getString(R.string.dialog_logintipok_text),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The login screen opens on top of this activity, which stays in the back
						// stack.
						startActivity(new Intent(BaseActivity.this, LoginActivity.class));
					}
				});
		dialog.setNegativeButton(getResources().getString(R.string.dialog_logintipcl_text),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * dp-->px转换
	 *
	 * @param context
	 * @param dp
	 * @return
	 */
	public static int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 11dp at density
		// 1.5 is 16.5, plus 0.5 gives 17.0, so the result is 17 rather than 16.
		return (int) (dp * scale + 0.5f);
	}
}

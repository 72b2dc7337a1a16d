/*
 * Builds Toasts whose view is inflated from app layouts, either text alone or an image with text.
 * Both paths fill their layout and pass it to create, which sets the duration and centring. The
 * Toast comes back unshown, so callers must call show().
 */
package com.pelletia.hbyt.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelletia.huabeiyt.R;

/**
 * 自定义样式的Toast工具类
 */
public class ToastUtil {

	/**
	 * 文字提示
	 * @param context
	 * @param text 提示内容
	 * @param duration 显示时长
	 * @return Toast
	 */
	public static Toast makeText(Context context, CharSequence text, int duration) {
		// A null parent is passed because the Toast owns the view; app_toast must contain
		// toast_text.
		View view = LayoutInflater.from(context).inflate(R.layout.app_toast, null);
		TextView toast_text = (TextView) view.findViewById(R.id.toast_text);
		toast_text.setText(text);
		return create(context, view, text, duration);
	}

	/**
	 * 带图片的提示
	 * @param context
	 * @param resId 图片资源，如R.drawable.app_request_success
	 * @param text 提示内容
	 * @param duration 显示时长
	 * @return Toast
	 */
	public static Toast makeTextWithImg(Context context, int resId, CharSequence text, int duration) {
		// app_toastofimage must contain both toast_image and toast_text.
		View view = LayoutInflater.from(context).inflate(R.layout.app_toastofimage, null);
		ImageView toast_image = (ImageView) view.findViewById(R.id.toast_image);
		toast_image.setImageResource(resId);
		TextView toast_text = (TextView) view.findViewById(R.id.toast_text);
		toast_text.setText(text);
		return create(context, view, text, duration);
	}

	private static Toast create(Context context, View view, CharSequence text, int duration) {
		// 1000 等非标准时长按短时显示
		Toast toast = Toast.makeText(context, text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.setView(view);
		// Centred with zero offsets, in place of the default position near the bottom.
		toast.setGravity(Gravity.CENTER, 0, 0);
		return toast;
	}
}

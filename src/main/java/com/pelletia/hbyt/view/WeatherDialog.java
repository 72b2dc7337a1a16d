/*
 * Shows a dialog with the dialog_weather layout, anchored to the top centre of the screen, pushed
 * down by a tenth of the display height and sized to nine tenths of the display width.
 */
package com.pelletia.hbyt.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;

import com.pelletia.huabeiyt.R;

public class WeatherDialog extends Dialog {

	public WeatherDialog(Context context) {
		this(context, R.style.WeatherDialog);
	}

	public WeatherDialog(Context context, int themeResId) {
		super(context, themeResId);
		setContentView(R.layout.dialog_weather);
		WindowManager windowManager = getWindow().getWindowManager();
		Display display = windowManager.getDefaultDisplay();

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		// Both values come from the display in pixels: on a 1080 by 1920 display the dialog starts
		// 192 pixels below the top edge and is 972 pixels wide.
		lp.y = (int) (display.getHeight() * 0.1);
		lp.width = (int) (display.getWidth() * 0.9);
		lp.alpha = 1.0f;
		getWindow().setAttributes(lp);
	}
}

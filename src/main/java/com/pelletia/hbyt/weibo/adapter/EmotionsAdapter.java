/*
 * Grid adapter for the emotion panel. Each cell is an ImageView a tenth of the screen width wide
 * and high. Its picture is loaded from assets by looking up the key at that position in
 * TweetImageSpan.EMOTIONS and prefixing EMOTIONS_DIR.
 */
package com.pelletia.hbyt.weibo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelletia.hbyt.weibo.bean.TweetImageSpan;

import java.io.IOException;
import java.io.InputStream;

/**
 * 表情键盘适配器，顺序与TweetImageSpan.EMOTION_KEYS一致（点击的位置即表情符的下标）
 */
public class EmotionsAdapter extends BaseAdapter {
	private Context context;
	private int size;

	public EmotionsAdapter(Context context) {
		this.context = context;
		// 每个表情格子为屏幕宽度的1/10
		size = context.getResources().getDisplayMetrics().widthPixels / 10;
	}

	@Override
	public int getCount() {
		return TweetImageSpan.EMOTION_KEYS.length;
	}

	@Override
	public Object getItem(int position) {
		return TweetImageSpan.EMOTION_KEYS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused when one is given; size, padding and scale type are set only
		// on new cells.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			// Padding of a sixth on each side leaves the icon two thirds of the cell; a 108-pixel
			// cell with 18 pixels of padding gives a 72-pixel image.
			imageView.setPadding(size / 6, size / 6, size / 6, size / 6);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		imageView.setImageDrawable(getDrawable(TweetImageSpan.EMOTIONS.get(TweetImageSpan.EMOTION_KEYS[position])));
		return imageView;
	}

	/**
	 * On an IOException this returns null, so the cell shows no picture.
	 */
	private Drawable getDrawable(String source) {
		Drawable drawable = null;
		try {
			InputStream in = context.getAssets().open(TweetImageSpan.EMOTIONS_DIR + source);
			drawable = Drawable.createFromStream(in, null);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return drawable;
	}
}

/*
 * Renders an emotion code as a SpannableString whose text stays the code itself but shows the
 * matching image from the app's assets; the image is sized to one twentieth of the screen width,
 * and if the asset cannot be read the plain code comes back with no image.
 */
package com.pelletia.hbyt.weibo.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.pelletia.hbyt.weibo.bean.TweetImageSpan;

import java.io.IOException;
import java.io.InputStream;

/**
 * 微博表情工具
 */
public class CatnutUtils {

	/**
	 * 表情符（如[em_1]）转成带表情图片的文字：文字仍是表情符，字数统计和发送的内容都是表情符，
	 * 显示的是assets/emotions/下对应的图片
	 */
	public static CharSequence text2Emotion(Context context, String key) {
		SpannableString spannable = new SpannableString(key);
		try {
			InputStream in = context.getAssets().open(TweetImageSpan.EMOTIONS_DIR + TweetImageSpan.EMOTIONS.get(key));
			Drawable drawable = Drawable.createFromStream(in, null);
			in.close();
			// 表情图片的宽高为屏幕宽度的1/20，与编辑框中其它表情一样大
			int size = context.getResources().getDisplayMetrics().widthPixels / 20;
			// For example, a screen 1080 pixels wide gives a 54 by 54 pixel image; the bounds must
			// be set or the ImageSpan has no size to draw.
			drawable.setBounds(0, 0, size, size);
			// The span covers the whole code, so it draws as one image, and EXCLUSIVE_EXCLUSIVE
			// keeps text typed at either edge outside the span.
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, key.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return spannable;
	}
}

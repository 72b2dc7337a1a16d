/*
 * Turns text containing bracketed emoji codes such as [em_7] into a Spanned with inline images.
 * getImageSpan escapes the text, swaps each code found in EMOTIONS for an <img> tag naming its
 * gif, and hands the HTML to Html.fromHtml with this object as the ImageGetter. fromHtml then
 * calls getDrawable for each tag, which loads the gif from the assets emotions/ folder and sizes
 * it to 2/25 of the screen width. The static pattern, map and folder are public, and
 * WeiBoXListViewAdapter repeats the same replacement with them.
 */
package com.pelletia.hbyt.weibo.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TweetImageSpan implements Html.ImageGetter {
	private static final String TAG = "TweetImageSpan";
    /** 固定服务器表情文件夹，如果有必要，可修改成自定义属性 */
    public static final String EMOTIONS_DIR = "emotions/";
    /** 表情在assets目录下文件名，通过正则识别文本表情符，同时可通过此map将表情符替换成SpannableString图片 */
    public static final Pattern EMOTION_PATTEN = Pattern.compile("\\[([^\\]\\[/ ]+)\\]");//[hehe]
    /**
     * A LinkedHashMap keeps insertion order, from [em_1] to [em_75], and EMOTION_KEYS copies its
     * keys in that order.
     */
    public static final Map<String, String> EMOTIONS = new LinkedHashMap<String, String>();
    static {
    	EMOTIONS.put("[em_1]", "1.gif");
    	EMOTIONS.put("[em_2]", "2.gif");
    	EMOTIONS.put("[em_3]", "3.gif");
    	EMOTIONS.put("[em_4]", "4.gif");
    	EMOTIONS.put("[em_5]", "5.gif");
    	EMOTIONS.put("[em_6]", "6.gif");
    	EMOTIONS.put("[em_7]", "7.gif");
    	EMOTIONS.put("[em_8]", "8.gif");
    	EMOTIONS.put("[em_9]", "9.gif");
    	EMOTIONS.put("[em_10]", "10.gif");
    	EMOTIONS.put("[em_11]", "11.gif");
    	EMOTIONS.put("[em_12]", "12.gif");
    	EMOTIONS.put("[em_13]", "13.gif");
    	EMOTIONS.put("[em_14]", "14.gif");
    	EMOTIONS.put("[em_15]", "15.gif");
    	EMOTIONS.put("[em_16]", "16.gif");
    	EMOTIONS.put("[em_17]", "17.gif");
    	EMOTIONS.put("[em_18]", "18.gif");
    	EMOTIONS.put("[em_19]", "19.gif");
    	EMOTIONS.put("[em_20]", "20.gif");
    	EMOTIONS.put("[em_21]", "21.gif");
    	EMOTIONS.put("[em_22]", "22.gif");
    	EMOTIONS.put("[em_23]", "23.gif");
    	EMOTIONS.put("[em_24]", "24.gif");
    	EMOTIONS.put("[em_25]", "25.gif");
    	EMOTIONS.put("[em_26]", "26.gif");
    	EMOTIONS.put("[em_27]", "27.gif");
    	EMOTIONS.put("[em_28]", "28.gif");
    	EMOTIONS.put("[em_29]", "29.gif");
    	EMOTIONS.put("[em_30]", "30.gif");
    	EMOTIONS.put("[em_31]", "31.gif");
    	EMOTIONS.put("[em_32]", "32.gif");
    	EMOTIONS.put("[em_33]", "33.gif");
    	EMOTIONS.put("[em_34]", "34.gif");
    	EMOTIONS.put("[em_35]", "35.gif");
    	EMOTIONS.put("[em_36]", "36.gif");
    	EMOTIONS.put("[em_37]", "37.gif");
    	EMOTIONS.put("[em_38]", "38.gif");
    	EMOTIONS.put("[em_39]", "39.gif");
    	EMOTIONS.put("[em_40]", "40.gif");
    	EMOTIONS.put("[em_41]", "41.gif");
    	EMOTIONS.put("[em_42]", "42.gif");
    	EMOTIONS.put("[em_43]", "43.gif");
    	EMOTIONS.put("[em_44]", "44.gif");
    	EMOTIONS.put("[em_45]", "45.gif");
    	EMOTIONS.put("[em_46]", "46.gif");
    	EMOTIONS.put("[em_47]", "47.gif");
    	EMOTIONS.put("[em_48]", "48.gif");
    	EMOTIONS.put("[em_49]", "49.gif");
    	EMOTIONS.put("[em_50]", "50.gif");
    	EMOTIONS.put("[em_51]", "51.gif");
    	EMOTIONS.put("[em_52]", "52.gif");
    	EMOTIONS.put("[em_53]", "53.gif");
    	EMOTIONS.put("[em_54]", "54.gif");
    	EMOTIONS.put("[em_55]", "55.gif");
    	EMOTIONS.put("[em_56]", "56.gif");
    	EMOTIONS.put("[em_57]", "57.gif");
    	EMOTIONS.put("[em_58]", "58.gif");
    	EMOTIONS.put("[em_59]", "59.gif");
    	EMOTIONS.put("[em_60]", "60.gif");
    	EMOTIONS.put("[em_61]", "61.gif");
    	EMOTIONS.put("[em_62]", "62.gif");
    	EMOTIONS.put("[em_63]", "63.gif");
    	EMOTIONS.put("[em_64]", "64.gif");
    	EMOTIONS.put("[em_65]", "65.gif");
    	EMOTIONS.put("[em_66]", "66.gif");
    	EMOTIONS.put("[em_67]", "67.gif");
    	EMOTIONS.put("[em_68]", "68.gif");
    	EMOTIONS.put("[em_69]", "69.gif");
    	EMOTIONS.put("[em_70]", "70.gif");
    	EMOTIONS.put("[em_71]", "71.gif");
    	EMOTIONS.put("[em_72]", "72.gif");
    	EMOTIONS.put("[em_73]", "73.gif");
    	EMOTIONS.put("[em_74]", "74.gif");
    	EMOTIONS.put("[em_75]", "75.gif");
    }
    /**
     * Static initializers run in source order, so this line runs after the block above has filled
     * EMOTIONS and the array holds all 75 keys. Placed before that block, it would be built empty.
     */
    public static String[] EMOTION_KEYS = EMOTIONS.keySet().toArray(new String[EMOTIONS.size()]);
	private Context mContext;
	
	/**
	 * The context is kept so getDrawable can open assets and read the display metrics.
	 */
	public TweetImageSpan(Context context) {
		mContext = context;
	}

	/**
	 * text must be non-null. Unknown bracketed codes stay literal because no replacement is
	 * appended for them and the next append copies them. For example "a\n[em_2]" becomes
	 * "a<br><img src='2.gif' />" before parsing.
	 */
	public Spanned getImageSpan(CharSequence text) {
		Matcher m = EMOTION_PATTEN.matcher(TextUtils.htmlEncode(text.toString()).replace("\n", "<br>"));
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String key = m.group();
			if(EMOTIONS.containsKey(key))
				m.appendReplacement(sb, "<img src='" + EMOTIONS.get(key) + "' />");
		}
		m.appendTail(sb);
		return Html.fromHtml(sb.toString(), this, null);
	}
	
	@Override
	public Drawable getDrawable(String source) {
		Drawable drawable = null;
		InputStream in = null;
		try {
			in = mContext.getAssets().open(EMOTIONS_DIR + source);
			drawable = Drawable.createFromStream(in, null);
		} catch (IOException e) {
			Log.wtf(TAG, "error open assets: " + source, e);
		} finally {
			if (in != null) {
				try {
		        	in.close();
		        } catch (IOException e) {
		        	Log.wtf(TAG, "error close input stream!", e);
		        }
			}
		}
		if (drawable != null) {
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			int screenW = dm.widthPixels;
			// Makes a square of screenW*2/25 pixels. Multiplying before dividing avoids an early
			// integer cut; for example a 1080-pixel width gives 2160/25 = 86.
			drawable.setBounds(0, 0, screenW * 2 / 25, screenW * 2 / 25);
		}
		return drawable;
	}
}

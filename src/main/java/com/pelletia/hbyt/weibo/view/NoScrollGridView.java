/*
 * Only passes the inflation constructor through to GrapeGridView and adds no behaviour of its own.
 */
package com.pelletia.hbyt.weibo.view;

import android.content.Context;
import android.util.AttributeSet;

import com.pelletia.hbyt.view.GrapeGridView;

/**
 * 不滚动的GridView，放在ListView的行里时显示全部图片
 */
public class NoScrollGridView extends GrapeGridView {

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

/*
 * Inherits GrapeGridView's full-content measuring unchanged and declares only the inflation
 * constructor.
 */
package com.pelletia.hbyt.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 显示全部行的GridView，用在可展开列表的子项中。
 */
public class CustmGridView extends GrapeGridView {

	public CustmGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

/*
 * SimpleAdapter for a popup list that binds each map's "name" value to the groupItem text view of
 * the item layout.
 */
package com.pelletia.hbyt.jfpt.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.pelletia.huabeiyt.R;

import java.util.List;
import java.util.Map;

/**
 * 下拉选择弹窗的列表适配器，每行显示"name"
 */
public class GroupAdapter extends SimpleAdapter {

	public GroupAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list, R.layout.item_pop_group_view, new String[] { "name" }, new int[] { R.id.groupItem });
	}
}

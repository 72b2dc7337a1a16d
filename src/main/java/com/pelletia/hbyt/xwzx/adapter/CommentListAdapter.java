package com.pelletia.hbyt.xwzx.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 评论列表适配器：每行用 layout[0]，把 from 中各键的值填入 to 中对应的 TextView。
 * 持有调用方的列表本身，列表改变后调用 notifyDataSetChanged 即可刷新。
 */
public class CommentListAdapter extends SimpleAdapter {

	public CommentListAdapter(Context context, List<Map<String, Object>> chatList, int[] layout,
			String[] from, int[] to) {
		// Only layout[0] is used; an empty array throws ArrayIndexOutOfBoundsException.
		super(context, chatList, layout[0], from, to);
	}
}

package com.pelletia.hbyt.xwzx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 评论列表适配器：每行用 layout[0]，把 from 中各键的值填入 to 中对应的 TextView。
 * 持有调用方的列表本身，列表改变后调用 notifyDataSetChanged 即可刷新。
 */
public class CommentListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, Object>> chatList;
	private int[] layout;
	private String[] from;
	private int[] to;

	public CommentListAdapter(Context context, List<Map<String, Object>> chatList, int[] layout,
			String[] from, int[] to) {
		this.chatList = chatList;
		this.layout = layout;
		this.from = from;
		this.to = to;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return chatList.size();
	}

	@Override
	public Object getItem(int position) {
		return chatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(layout[0], null);
			holder = new ViewHolder();
			holder.views = new TextView[to.length];
			for (int i = 0; i < to.length; i++) {
				holder.views[i] = (TextView) convertView.findViewById(to[i]);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = chatList.get(position);
		for (int i = 0; i < from.length; i++) {
			holder.views[i].setText(String.valueOf(map.get(from[i])));
		}
		return convertView;
	}

	static class ViewHolder {
		TextView[] views;
	}
}

package com.pelletia.hbyt.jfpt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelletia.huabeiyt.R;

import java.util.List;
import java.util.Map;

/**
 * 下拉选择弹窗的列表适配器，每行显示"name"
 */
public class GroupAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private LayoutInflater mInflater;

	public GroupAdapter(Context context, List<Map<String, Object>> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_pop_group_view, null);
			holder = new ViewHolder();
			holder.groupItem = (TextView) convertView.findViewById(R.id.groupItem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.groupItem.setText(String.valueOf(list.get(position).get("name")));
		return convertView;
	}

	static class ViewHolder {
		TextView groupItem;
	}
}

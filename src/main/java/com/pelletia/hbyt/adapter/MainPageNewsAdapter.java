/*
 * Shows one news title per row by binding the "title" entry of each map in the list to
 * item_mainpage_news. A recycled row view is reused when offered, otherwise a new one is inflated.
 * The title TextView is looked up again on every getView call.
 */
package com.pelletia.hbyt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelletia.huabeiyt.R;

import java.util.List;
import java.util.Map;

public class MainPageNewsAdapter extends BaseAdapter {

	private List<Map<String, Object>> gnzyItems;

	private Context context;

	public MainPageNewsAdapter(Context con,
			List<Map<String, Object>> gnzyItems) {
		context = con;
		this.gnzyItems = gnzyItems;
	}

	@Override
	public int getCount() {
		
		return gnzyItems.size();
	}

	@Override
	public Object getItem(int position) {
		
		return gnzyItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_mainpage_news, null);
		}

		// No holder is cached, so this lookup runs for each bind, including on recycled rows.
		TextView newsTitle = (TextView) convertView
				.findViewById(R.id.item_news_title);

		Map<String, Object> item = gnzyItems.get(position);
		// "title" must exist and be non-null, because toString is called on it.
		newsTitle.setText(item.get("title").toString());
		return convertView;
	}
}

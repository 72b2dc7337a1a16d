/*
 * Adapts a list of maps to the main-page grid: each map supplies a "textItem" string and an
 * "imageItem" drawable resource id for one cell. getView inflates item_mainpage_gridview only when
 * no recycled view is offered, caches its three subviews in a ViewHolder stored as the view's tag,
 * and on every call rebinds text, image and a fixed cell size. The width and height passed to the
 * constructor are shared by all cells.
 */
package com.pelletia.hbyt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletia.huabeiyt.R;

import java.util.List;
import java.util.Map;

public class MainPageGridViewAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Backing list read by position in getCount, getItem and getView; the adapter keeps the
	 * caller's list reference.
	 */
	private List<Map<String, Object>> mainbinItems;
	private int item_width;
	private int item_height;

	public MainPageGridViewAdapter(Context context,
			List<Map<String, Object>> mainbinItems, int it_wh, int it_hg) {
		this.mContext = context;
		this.mainbinItems = mainbinItems;
		this.item_width = it_wh;
		this.item_height = it_hg;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mainbinItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mainbinItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Map<String, Object> item = mainbinItems.get(position);

		// A recycled convertView already carries its ViewHolder tag, so findViewById runs only
		// once per inflated view.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_mainpage_gridview,
					null);
			holder = new ViewHolder();

			holder.imageView_item = (ImageView) convertView
					.findViewById(R.id.item_imageView);
			holder.textView_item = (TextView) convertView
					.findViewById(R.id.item_textView);
			holder.view_state = convertView.findViewById(R.id.view_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// "textItem" must be present and non-null, since toString is called on it directly.
		holder.textView_item.setText(item.get("textItem").toString());
		// "imageItem" must hold an Integer resource id; any other type fails the cast.
		holder.imageView_item.setBackgroundResource((Integer) item.get(
				"imageItem"));
		// Setting both the max and min dimensions to the same value pins every image to item_width
		// × item_height.
		holder.imageView_item.setMaxHeight(item_height);
		holder.imageView_item.setMinimumHeight(item_height);
		holder.imageView_item.setMaxWidth(item_width);
		holder.imageView_item.setMinimumWidth(item_width);

		// The state view gets the same background for every position.
		holder.view_state.setBackgroundResource(R.drawable.mainpage_paixu_center);

		return convertView;
	}

	static class ViewHolder {
		ImageView imageView_item;
		TextView textView_item;
		View view_state;
	}

}

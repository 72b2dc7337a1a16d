/*
 * Binds a list of maps to grid cells: "textItem" becomes the label and "imageItem" gives the
 * drawable resource id set as the icon's background. A cell view is inflated only when no recycled
 * view is offered. Its child views are cached in a ViewHolder stored as the view's tag, so a
 * reused cell only has its text and image reset.
 */
package com.pelletia.hbyt.jfpt.adapter;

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

/**
 * 生活缴费功能总域的适配器
 * 
 */
public class GnzyAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference; the count, items and ids all come straight from this list, with the
	 * position used as the id.
	 */
	private List<Map<String, Object>> gnzyItems;
	private LayoutInflater mInflater;

	public GnzyAdapter(Context c, List<Map<String, Object>> gnzyItems) {
		this.mContext = c;
		this.gnzyItems = gnzyItems;
		mInflater = LayoutInflater.from(c);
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
		Map<String, Object> map = gnzyItems.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent; the holder is built once here and attached as the tag for
			// later reuse.
			convertView = mInflater.inflate(R.layout.item_jfpt_jfxm_gridview, null);

			holder = new ViewHolder();
			holder.imageView_item = (ImageView) convertView.findViewById(R.id.imageView_item);
			holder.textView_item = (TextView) convertView.findViewById(R.id.textView_item);
			convertView.setTag(holder);
		} else {
			// A recycled cell always carries the ViewHolder set in the branch above, so no
			// findViewById is needed.
			holder = (ViewHolder) convertView.getTag();
		}

		// Each map needs a non-null "textItem" and an Integer "imageItem"; otherwise toString or
		// the cast throws.
		holder.textView_item.setText(map.get("textItem").toString());
		holder.imageView_item.setBackgroundResource((Integer) map.get("imageItem"));

		return convertView;
	}

	/**
	 * 获取viewHolder以缓存对象
	 */
	static class ViewHolder {
		ImageView imageView_item;
		TextView textView_item;
	}
}

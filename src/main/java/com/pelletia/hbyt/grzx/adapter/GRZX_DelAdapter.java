/*
 * List adapter that shows two string values from each map in a row layout wrapping a SwipeLayout.
 * The public constructor fixes the layout, ids and keys used for contacts, and subclasses pass
 * their own through the protected one. getView reuses rows through a ViewHolder and closes any
 * swipe menu left open before binding.
 */
package com.pelletia.hbyt.grzx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelletia.hbyt.grzx.swipe.SwipeLayout;
import com.pelletia.hbyt.grzx.swipe.interfaces.SwipeAdapterInterface;
import com.pelletia.hbyt.view.XListView;
import com.pelletia.huabeiyt.R;

import java.util.List;
import java.util.Map;

/**
 * 常用联系人列表适配器，每行显示姓名和地址，可侧滑出删除菜单。
 * 行的点击和删除菜单的点击由调用者在getView中设置。
 */
public class GRZX_DelAdapter extends BaseAdapter implements SwipeAdapterInterface {
	private Context con;
	private List<Map<String, Object>> list;
	// 行布局，行中两个文字控件及其显示的数据键
	private int layout, id1, id2;
	private String key1, key2;

	public GRZX_DelAdapter(Context con, List<Map<String, Object>> list, XListView listView) {
		this(con, list, R.layout.item_grzx_other, R.id.user_name, "personName", R.id.user_addr, "linkAddress");
	}

	protected GRZX_DelAdapter(Context con, List<Map<String, Object>> list, int layout, int id1, String key1, int id2, String key2) {
		this.con = con;
		this.list = list;
		this.layout = layout;
		this.id1 = id1;
		this.key1 = key1;
		this.id2 = id2;
		this.key2 = key2;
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
		// The id is only the position, so an item's id shifts when earlier rows are removed.
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Every row uses the same swipe view id, whatever the position.
		return R.id.swipe;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(con).inflate(layout, parent, false);
			holder = new ViewHolder();
			holder.text1 = (TextView) convertView.findViewById(id1);
			holder.text2 = (TextView) convertView.findViewById(id2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 复用的行先关闭菜单
		((SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position))).close();
		// The close call just above runs for new and recycled rows alike, so a menu left open on a
		// recycled row never appears beside another item's data.
		Map<String, Object> map = list.get(position);
		// String.valueOf shows a missing key as "null" instead of throwing.
		holder.text1.setText(String.valueOf(map.get(key1)));
		holder.text2.setText(String.valueOf(map.get(key2)));
		return convertView;
	}

	public final class ViewHolder {
		public TextView text1;
		public TextView text2;
	}
}

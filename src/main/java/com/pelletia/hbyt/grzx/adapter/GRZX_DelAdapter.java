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
 * 常用联系人列表适配器，每行可侧滑出删除菜单。
 * 行的点击和删除菜单的点击由调用者在getView中设置。
 */
public class GRZX_DelAdapter extends BaseAdapter implements SwipeAdapterInterface {
	private Context con;
	private List<Map<String, Object>> list;
	private XListView listView;

	public GRZX_DelAdapter(Context con, List<Map<String, Object>> list, XListView listView) {
		this.con = con;
		this.list = list;
		this.listView = listView;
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
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(con).inflate(R.layout.item_grzx_other, parent, false);
			holder = new ViewHolder();
			holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
			holder.user_addr = (TextView) convertView.findViewById(R.id.user_addr);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 复用的行先关闭菜单
		((SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position))).close();
		Map<String, Object> map = list.get(position);
		holder.user_name.setText(String.valueOf(map.get("personName")));
		holder.user_addr.setText(String.valueOf(map.get("linkAddress")));
		return convertView;
	}

	public final class ViewHolder {
		public TextView user_name;
		public TextView user_addr;
	}
}

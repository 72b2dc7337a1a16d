package com.pelletia.hbyt.grzx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelletia.hbyt.grzx.swipe.SwipeLayout;
import com.pelletia.hbyt.grzx.swipe.interfaces.SwipeAdapterInterface;
import com.pelletia.huabeiyt.R;

import java.util.List;
import java.util.Map;

/**
 * 消息提醒列表适配器，每行显示标题和时间，可侧滑出删除菜单。
 * 行的点击和删除菜单的点击由调用者在getView中设置。
 */
public class GRZX_MessageRemDelAdapter extends BaseAdapter implements SwipeAdapterInterface {
	private Context con;
	private List<Map<String, Object>> list;
	private List<Map<String, Object>> listAfterDelete;
	private String index;

	public GRZX_MessageRemDelAdapter(Context con, List<Map<String, Object>> list,
			List<Map<String, Object>> listAfterDelete, String index) {
		this.con = con;
		this.list = list;
		this.listAfterDelete = listAfterDelete;
		this.index = index;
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
			convertView = LayoutInflater.from(con).inflate(R.layout.item_grzx_mesrem, parent, false);
			holder = new ViewHolder();
			holder.message_title = (TextView) convertView.findViewById(R.id.message_title);
			holder.message_time = (TextView) convertView.findViewById(R.id.message_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 复用的行先关闭菜单
		((SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position))).close();
		Map<String, Object> map = list.get(position);
		holder.message_title.setText(String.valueOf(map.get("title")));
		holder.message_time.setText(String.valueOf(map.get("rkrq")));
		return convertView;
	}

	public final class ViewHolder {
		public TextView message_title;
		public TextView message_time;
	}
}

/*
 * Reuses GRZX_DelAdapter's row binding and swipe handling with the message layout, showing each
 * row's "title" and "rkrq" values in the title and time views.
 */
package com.pelletia.hbyt.grzx.adapter;

import android.content.Context;

import com.pelletia.huabeiyt.R;

import java.util.List;
import java.util.Map;

/**
 * 消息提醒列表适配器，每行显示标题和时间，可侧滑出删除菜单。
 * 行的点击和删除菜单的点击由调用者在getView中设置。
 */
public class GRZX_MessageRemDelAdapter extends GRZX_DelAdapter {

	public GRZX_MessageRemDelAdapter(Context con, List<Map<String, Object>> list,
			List<Map<String, Object>> listAfterDelete, String index) {
		super(con, list, R.layout.item_grzx_mesrem, R.id.message_title, "title", R.id.message_time, "rkrq");
	}
}

/*
 * Binds the GRZX_SystemSettingModel rows built by the settings activity to item_grzx_systemsetting
 * views. Every row shows its name and logo, and the "检查更新" row shows the version text in place of
 * the arrow. Recycled views keep a ViewHolder in their tag, and getLabel finds child views by
 * slot, 1 to 4.
 */
package com.pelletia.hbyt.grzx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletia.hbyt.grzx.bean.GRZX_SystemSettingModel;
import com.pelletia.huabeiyt.R;

import java.util.List;

/**
 * 系统设置的ListView中的adapter
 */
public class GRZX_SystemSettingListViewAdapter extends BaseAdapter{
	private List<GRZX_SystemSettingModel> data;
	private Context con;
	
	public GRZX_SystemSettingListViewAdapter(Context con,List<GRZX_SystemSettingModel> ls_GRZXModel){
		this.data = ls_GRZXModel;		
		this.con = con;
	}

	@Override
	public int getCount() {
		// 0 for null or empty data.
		return data != null && data.size() > 0 ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the model.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New views get a holder stored in their tag; recycled ones reuse that holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(con).inflate(R.layout.item_grzx_systemsetting, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		GRZX_SystemSettingModel gm =  data.get(position);
		((TextView)holder.getLabel(1)).setText(gm.getG_name());
		((ImageView)holder.getLabel(2)).setImageDrawable(con.getResources().getDrawable(gm.getG_logo()));	
		// Matches on the displayed name, not the position. The update row hides the arrow and
		// shows text such as "当前版本" followed by the version name. Both branches set both
		// visibilities, so a recycled update row does not carry its hidden arrow onto another row.
		if(gm.getG_name().equals("检查更新")){
			holder.getLabel(3).setVisibility(View.GONE);
			holder.getLabel(4).setVisibility(View.VISIBLE);
			((TextView)holder.getLabel(4)).setText(gm.getG_update());
		
		}else{
			holder.getLabel(3).setVisibility(View.VISIBLE);
			holder.getLabel(4).setVisibility(View.GONE);
		}
		((ImageView)holder.getLabel(3)).setImageDrawable(con.getResources().getDrawable(R.drawable.app_img_go));
		//1是名字Name
		//2是Logo
		//3是go
		return convertView;
	}
	public final class ViewHolder {
		public TextView tv_name;
    	public ImageView iv_logo;
    	public View v_go;
    	public TextView tv_update;
    	
    	
    	public View v;
    	ViewHolder(View v){
    		this.v = v;
    	}
    	
    	/**
    	 * Slots are 1 name, 2 logo, 3 arrow, 4 update text; any other number returns null. Each
    	 * call runs findViewById again and replaces the cached field.
    	 */
    	View getLabel(int modle){
    		switch (modle) {
			case 1:
				tv_name = (TextView)v.findViewById(R.id.item_grzx_name);
				return tv_name;
			case 2:
				iv_logo = (ImageView)v.findViewById(R.id.item_grzx_logo);
				return iv_logo;
			case 3:
				v_go = (ImageView)v.findViewById(R.id.item_grzx_go);
				return v_go;
				
			case 4:
				tv_update = (TextView)v.findViewById(R.id.item_grzx_update);
				return tv_update;
				
				default:
				return null;	
			}
			}
	}
	
}

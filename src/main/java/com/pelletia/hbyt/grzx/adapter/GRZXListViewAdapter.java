/*
 * Binds a list of GRZXModel items to rows inflated from item_grzx. Each row shows the item's name,
 * its logo and an arrow image, and only the row named "消息提醒" also shows a count. Row views are
 * recycled through a ViewHolder kept in the view's tag, and the holder finds each child view by a
 * numeric slot in getLabel.
 */
package com.pelletia.hbyt.grzx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletia.hbyt.grzx.bean.GRZXModel;
import com.pelletia.huabeiyt.R;

import java.util.List;

public class GRZXListViewAdapter extends BaseAdapter{
	private List<GRZXModel> data;
	private Context con;
	
	public GRZXListViewAdapter(Context con,List<GRZXModel> ls_GRZXModel){
		this.data = ls_GRZXModel;		
		this.con = con;
		
	}

	@Override
	public int getCount() {
		// Returns 0 for a null list, so the list view shows no rows and size is never called on
		// null.
		return data != null && data.size() > 0 ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the Integer position, not the GRZXModel at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates only when the list view offers no recycled view; a recycled view already
		// carries its holder in the tag set just below.
		if (convertView == null) {
			convertView = LayoutInflater.from(con).inflate(R.layout.item_grzx, null);
			holder = new ViewHolder(convertView);			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		GRZXModel gm =  data.get(position);
		((TextView)holder.getLabel(1)).setText(gm.getG_name());
		((ImageView)holder.getLabel(2)).setImageDrawable(con.getResources().getDrawable(gm.getG_logo()));
		// Visibility is set on every bind because a recycled view keeps the state its last item
		// left: slot 3 (arrow) is shown and slot 4 (update text) is hidden.
		holder.getLabel(3).setVisibility(View.VISIBLE);
		holder.getLabel(4).setVisibility(View.GONE);
		((ImageView)holder.getLabel(3)).setImageDrawable(con.getResources().getDrawable(R.drawable.app_img_go));	
		// Every other row gets an empty string, which clears a count left over from a recycled
		// "消息提醒" row.
		if(gm.getG_name().equals("消息提醒")){
			((TextView)holder.getLabel(5)).setText(gm.getGrzx_count());
		}else{
			((TextView)holder.getLabel(5)).setText("");
		}
		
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
    	public TextView tv_count;
    	public View v;
    	ViewHolder(View v){
    		this.v = v;
    	}
    	
    	/**
    	 * Runs findViewById on every call, so each field holds only the latest lookup. Slots 1 to
    	 * 5 are name, logo, arrow, update text and count; any other number returns null.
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
            case 5:
            	//显示消息提醒数量时使用
				tv_count = (TextView)v.findViewById(R.id.item_grzx_count);
				return tv_count;
				default:
				return null;	
			}
			}
	}
	
}

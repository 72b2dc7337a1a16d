/*
 * Binds GRZX_OtherModel entries to rows inflated from item_grzx_ohter. The name and address go
 * into text views, the number and two phone values go into EditText fields, and a fixed line
 * drawable goes into an image view. Views are recycled through a ViewHolder kept in the tag, whose
 * getLabel finds child views by slot number, 1 to 6.
 */
package com.pelletia.hbyt.grzx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletia.hbyt.grzx.bean.GRZX_OtherModel;
import com.pelletia.huabeiyt.R;

import java.util.List;

public class GRZX_OtherOneInfoListViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private List<GRZX_OtherModel> data;
	private Context con;
	
	public GRZX_OtherOneInfoListViewAdapter(Context con,List<GRZX_OtherModel> list){
		this.data = list;		
		this.con = con;	
	}

	@Override
	public int getCount() {
		// A null or empty list gives 0 rows.
		return data != null && data.size() > 0 ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and attaches a holder only for new views; recycled views reuse the holder
		// stored in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(con).inflate(R.layout.item_grzx_ohter, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each bind sets all five text fields, so a recycled row keeps no text from its previous
		// item.
		GRZX_OtherModel gm =  data.get(position);
		((TextView)holder.getLabel(1)).setText(gm.getG_user_name());
		((TextView)holder.getLabel(2)).setText(gm.getG_user_addr());
		
		((EditText)holder.getLabel(3)).setText(gm.getG_user_num());
		((EditText)holder.getLabel(4)).setText(gm.getG_g_phone());
		((EditText)holder.getLabel(5)).setText(gm.getG_k_phone());
		
		((ImageView)holder.getLabel(6)).setImageDrawable(con.getResources().getDrawable(R.drawable.grzx_detailinfo_line));
		
		return convertView;
	}
	
	public void onClick(View v) {
		switch (v.getId()) {			
		default:
			break;			
       	}	
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {	
		default:
			break;			
        }
		
	}
	public final class ViewHolder {
		public TextView user_name;
		public EditText user_num;
		public TextView user_addr;
		public EditText g_phone;
		public EditText k_phone;
		public Button shanchu;
		public Button bianji;
		
		public View v_go;
		public ImageView pic;
		public View v;
    	ViewHolder(View v){
    		this.v = v;
    	}
    	
    	/**
    	 * Slots are 1 name, 2 address, 3 number, 4 and 5 the two phone fields, and 6 the image;
    	 * any other value returns null. Each call repeats findViewById and overwrites the matching
    	 * field.
    	 */
    	View getLabel(int modle){
    		switch (modle) {
			
			case 1:
				user_name = (TextView)v.findViewById(R.id.user_name);
				return user_name;
			case 2:
				user_addr = (TextView)v.findViewById(R.id.user_addr);
				return user_addr;
			case 3:
				user_num = (EditText)v.findViewById(R.id.user_num);
				return user_num;
			case 4:
				g_phone = (EditText)v.findViewById(R.id.g_phone);
				return g_phone;
			case 5:
				k_phone = (EditText)v.findViewById(R.id.k_phone);
				return k_phone;
			case 6:
				pic = (ImageView)v.findViewById(R.id.pic);
				return pic;
				default:
				return null;
			
			}
			}
	}
	
}

/*
 * Binds a list of maps, one per followed user, into rows of item_weibo_guanzhu that show an
 * avatar, a name, a follow-button label and a mutual-follow tag. Rows are reused: the first
 * getView for a row inflates it and stores a ViewHolder as its tag, and later calls fetch the
 * holder back. The holder finds each child view by a numeric code on every getLabel call. Every
 * map must hold non-null userImg, username and tipOfButt values, because each is read with
 * toString().
 */
package com.pelletia.hbyt.weibo.adapter;

import com.pelletia.hbyt.util.ConstantUtils;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletia.hbyt.view.CircularImage;
import com.pelletia.huabeiyt.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class MyGuanZhuXLVAdapter extends BaseAdapter {
	/**
	 * Held by reference; getCount and getView read it on every call, so changes made through this
	 * field show up on the next bind.
	 */
	public List<Map<String, Object>> list;
	
	private Context con;
	/**
	 * Scratch value that each getView call overwrites; it only matters within that call.
	 */
	private String url;
	public MyGuanZhuXLVAdapter(Context con,List<Map<String, Object>> list){
		this.list=list;
		this.con=con;
	}
	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows.
		return (list!=null&&list.size()>0)?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			 convertView=LayoutInflater.from(con).inflate(R.layout.item_weibo_guanzhu,null);
			 holder = new ViewHolder(convertView);
			 convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, Object> map=list.get(position);
		// The URL is built before the emptiness check, but an empty userImg never requests it and
		// shows the bundled avatar instead.
		url=ConstantUtils.IMGEBASEPATH+map.get("userImg");
		if(!map.get("userImg").toString().isEmpty()){
			ImageLoader.getInstance().displayImage(url,(ImageView)holder.getLabel(1));
		}else{
			ImageView userImage = (ImageView)holder.getLabel(1);
			Drawable resDrawable = con.getResources().getDrawable(R.drawable.userinfo_photo);
			userImage.setImageDrawable(resDrawable);
		}
		
		TextView name=(TextView)holder.getLabel(2);
		name.setText(map.get("username").toString());
		String tip=map.get("tipOfButt").toString();
		// tipOfButt picks the row state. "0" and "1" set different button labels and clear the
		// mutual tag. "2" uses the same label as "1" and fills the mutual tag. Any other value
		// changes neither view.
		if (tip.equals("0")) {
			TextView gz_btn=(TextView)holder.getLabel(4);
			gz_btn.setText("加关注");
			TextView hf=(TextView)holder.getLabel(3);
			hf.setText("");
		}else if (tip.equals("1")) {
			TextView gz_btn=(TextView)holder.getLabel(4);
			gz_btn.setText("取消关注");
			TextView hf=(TextView)holder.getLabel(3);
			hf.setText("");
		}else if(tip.equals("2")) {
			TextView gz_btn=(TextView)holder.getLabel(4);
			gz_btn.setText("取消关注");
			TextView hf=(TextView)holder.getLabel(3);
			hf.setText("已互粉");
		}
		
		return convertView;
	}
	public final class ViewHolder {
		public CircularImage 	photo;      // 头像
		public TextView			name;		// 名称
		public TextView			form;		// 互相关注				
		public View				gz_btn;     // 关注按钮
		public View 			view;

		ViewHolder(View view) {
			this.view = view;
		}

		/**
		 * Codes: 1 photo, 2 name, 3 mutual tag, 4 button, and any other code returns null. Each
		 * call runs findViewById again, and the fields it fills are not read back.
		 */
		View getLabel(int itemTag) {
			View holderView = null;
			switch (itemTag) {
			case 1:
				this.photo = (CircularImage) view.findViewById(R.id.item_gz_photo);
				holderView = photo;
				break;
			case 2:
				this.name = (TextView) view.findViewById(R.id.item_gz_name);
				holderView = name;
				break;
			case 3:
				this.form = (TextView) view.findViewById(R.id.item_hufen);
				holderView = form;
				break;
			case 4:
				this.gz_btn = (TextView) view.findViewById(R.id.item_gzbtn);
				holderView = gz_btn;
				break;
			}
			return holderView;
		}
	}
}

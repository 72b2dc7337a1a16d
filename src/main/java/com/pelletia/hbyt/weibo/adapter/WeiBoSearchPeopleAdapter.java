/*
 * Shows one row per found user: avatar, name, a follow-button label and a mutual-follow tag, all
 * read from a list of maps. The constructor reads the signed-in user's card name once, and getView
 * compares each row's username with it so the user's own row gets no button text. Each newly
 * inflated row gets a ViewHolder stored as its tag. getLabel looks up the child views by number
 * each time it is called.
 */
package com.pelletia.hbyt.weibo.adapter;

import com.pelletia.hbyt.util.ConstantUtils;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletia.hbyt.db.UserInfoSharedPreferences;
import com.pelletia.hbyt.view.CircularImage;
import com.pelletia.huabeiyt.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 搜索其他关注用户的adapter
 * 
 */
public class WeiBoSearchPeopleAdapter extends BaseAdapter {
	/**
	 * Each map needs "userImg", "username" and "tipOfButt"; getView calls toString on all three,
	 * so a missing key throws NullPointerException.
	 */
	public List<Map<String, Object>> list;
	private Context con;
	private UserInfoSharedPreferences mSPUtil;
	private String myname;
	private String url;

	public WeiBoSearchPeopleAdapter(Context con,
			List<Map<String, Object>> list) {
		this.list = list;
		this.con = con;
		this.mSPUtil = UserInfoSharedPreferences.getInstance(con);
		// Read only here, so a card name changed later is not seen until a new adapter is built.
		myname = mSPUtil.getCardName();
	}

	@Override
	public int getCount() {
		int count = 0;
		// A null or empty list gives 0 rows, so getView is never asked for a position.
		if (list == null || list.size() <= 0) {
			count = 0;
		} else {
			count = list.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates only when there is no recycled row; a recycled row brings its ViewHolder back
		// through the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(con).inflate(
					R.layout.item_weibo_guanzhu, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		// The URL is built even for an empty "userImg" but is used only when the value is
		// non-empty; an empty value shows the default photo.
		url = ConstantUtils.IMGEBASEPATH + map.get("userImg");
		if (!map.get("userImg").toString().isEmpty()) {
			ImageLoader.getInstance().displayImage(url,
					(ImageView) holder.getLabel(1));
		} else {
			((ImageView) holder.getLabel(1)).setImageDrawable(con
					.getResources().getDrawable(R.drawable.userinfo_photo));
		}
		String username = map.get("username").toString();
		((TextView) holder.getLabel(2)).setText(username);
		String tipOfButt = map.get("tipOfButt").toString();
		// The user's own row gets both texts cleared, so it offers no follow action.
		if (username.equals(myname)) {
			((TextView) holder.getLabel(4)).setText("");
			((TextView) holder.getLabel(3)).setText("");

		} else {
			// "0" shows follow, "1" shows unfollow, and "2" shows unfollow plus the mutual-follow
			// tag.
			if(tipOfButt.equals("0")){
				((TextView) holder.getLabel(4)).setText("加关注");
				((TextView) holder.getLabel(3)).setText("");
			}else if(tipOfButt.equals("1")){
				((TextView) holder.getLabel(4)).setText("取消关注");
				((TextView) holder.getLabel(3)).setText("");
			}else if(tipOfButt.equals("2")){
				((TextView) holder.getLabel(4)).setText("取消关注");
				((TextView) holder.getLabel(3)).setText("已互粉");
			}
		}
		return convertView;
	}

	public final class ViewHolder {
		public View view;
		public CircularImage photo; // 头像
		public TextView name; // 昵称
		public TextView form; // 互相关注
		public View gz_btn; // 关注按钮

		ViewHolder(View v) {
			view = v;
		}

		/**
		 * @param viewNum 控件编号
		 */
		View getLabel(int viewNum) {
			// Numbers 1 to 4 map to photo, name, mutual tag and follow button, and each call
			// repeats findViewById and overwrites the field. Case 4 casts to TextView, so
			// item_gzbtn must be a TextView; any other number returns null.
			View holderView;
			switch (viewNum) {
			case 1:
				photo = (CircularImage) this.view.findViewById(R.id.item_gz_photo);
				holderView = photo;
				break;
			case 2:
				name = (TextView) this.view.findViewById(R.id.item_gz_name);
				holderView = name;
				break;
			case 3:
				form = (TextView) this.view.findViewById(R.id.item_hufen);
				holderView = form;
				break;
			case 4:
				gz_btn = (TextView) this.view.findViewById(R.id.item_gzbtn);
				holderView = gz_btn;
				break;
			default:
				holderView = null;
				break;
			}
			return holderView;
		}

	}

}

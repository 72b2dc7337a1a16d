/*
 * Holds a user's photo URL, name and idcard string, plus one list entry's name and icon, all
 * through plain getters and setters.
 */
package com.pelletia.hbyt.weibo.bean;

import com.pelletia.huabeiyt.R;

public class WeiBoMine {
	private String photoUrl;//头像路径赋值
	
	/**
	 * Parallel to list_logo_array: the same index pairs a menu title with its drawable, for
	 * example index 0 with weibo_mine_wdwb. Both arrays hold four entries in matching order.
	 */
	public String[] list_name_array = {"我的微博","我的关注","我的粉丝", "我的评论"};
	public int[] list_logo_array = {R.drawable.weibo_mine_wdwb,R.drawable.weibo_mine_wdgz,R.drawable.weibo_mine_wdfs,R.drawable.weibo_mine_wdpl};
	private String list_name;//列表名称
	private int list_logo;//列表图标
	
	private String user_name;//用户名
	private String user_idcard;//身份证号

	public String getList_name() {
		return list_name;
	}

	public void setList_name(String list_name) {
		this.list_name = list_name;
	}

	public int getList_logo() {
		return list_logo;
	}

	public void setList_logo(int list_logo) {
		this.list_logo = list_logo;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_idcard() {
		return user_idcard;
	}

	public void setUser_idcard(String user_idcard) {
		this.user_idcard = user_idcard;
	}
}

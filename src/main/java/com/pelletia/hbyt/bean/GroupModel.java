/*
 * First-level menu entry for one household. It carries the community, building, unit, door, floor,
 * owner, ID-card and property-certificate fields, an isExpanded flag for the menu's open state,
 * and the list of its ChildModel payment items. The static group_address array holds the sample
 * addresses that match the blocks of ChildModel.child_model.
 */
package com.pelletia.hbyt.bean;

import java.util.List;

// 一级菜单数据结构
public class GroupModel {
	private String xq;//小区id
	private String kf_xq;//客服id 
	private String ldcode;//楼栋编码
	/**
	 * Static and mutable, so the array is shared by every GroupModel. setGroup_address replaces it
	 * for all of them at once.
	 */
	public static String group_address[] = {
		"样例营业点甲区1栋1单元101号",
		"样例营业点乙区2栋2单元202号",
		"样例营业点丙区3栋3单元303号",};
	private String address;//组户名称
	private String hzname;//住户名称
	private String sfzh;//身份证号
	private String orgcode;//机构
	private String hh;//住户号
	private String mph;//门牌号
	private String dy;//单元
	private String ld;//楼栋
	private String xqh;//小区号
	/**
	 * UI state only: whether this group's child list is currently shown. It defaults to false.
	 */
	private boolean isExpanded;//展开状态
	private String fwc;//房屋层
	private String zyjtdz;//租用集体地址
	private String jzmj;//建筑面积
	private String fczh;//房产证号
	private String fcjtdz;//房产集体地址
	private String fwccode;
	/**
	 * The payment items of this household; it stays null until setJfxmInfo is called.
	 */
	private List<ChildModel>jfxmInfo;//缴费项目信息

	
	public boolean isExpanded() {
		return isExpanded;
	}
	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}
	public String getFcjtdz() {
		return fcjtdz;
	}
	public void setFcjtdz(String fcjtdz) {
		this.fcjtdz = fcjtdz;
	}
	public String getFczh() {
		return fczh;
	}
	public void setFczh(String fczh) {
		this.fczh = fczh;
	}
	public String getJzmj() {
		return jzmj;
	}
	public void setJzmj(String jzmj) {
		this.jzmj = jzmj;
	}
	public String getZyjtdz() {
		return zyjtdz;
	}
	public void setZyjtdz(String zyjtdz) {
		this.zyjtdz = zyjtdz;
	}
	
	public String getFwc() {
		return fwc;
	}
	public void setFwc(String fwc) {
		this.fwc = fwc;
	}
	public String getXqh() {
		return xqh;
	}
	public void setXqh(String xqh) {
		this.xqh = xqh;
	}
	public String getLd() {
		return ld;
	}
	public void setLd(String ld) {
		this.ld = ld;
	}
	public String getDy() {
		return dy;
	}
	public void setDy(String dy) {
		this.dy = dy;
	}
	public String getMph() {
		return mph;
	}
	public void setMph(String mph) {
		this.mph = mph;
	}
	public String getHh() {
		return hh;
	}
	public void setHh(String hh) {
		this.hh = hh;
	}
	public String getHzname() {
		return hzname;
	}
	public void setHzname(String hzname) {
		this.hzname = hzname;
	}
	public String getSfzh() {
		return sfzh;
	}
	public void setSfzh(String sfzh) {
		this.sfzh = sfzh;
	}
	public String getOrgcode() {
		return orgcode;
	}
	public void setOrgcode(String orgcode) {
		this.orgcode = orgcode;
	}
	public List<ChildModel> getJfxmInfo() {
		return jfxmInfo;
	}
	public void setJfxmInfo(List<ChildModel> jfxmInfo) {
		this.jfxmInfo = jfxmInfo;
	}
	/**
	 * Returns the shared array itself, so changes made by a caller affect every reader.
	 */
	public static String[] getGroup_address() {
		return group_address;
	}
	public static void setGroup_address(String[] group_address) {
		GroupModel.group_address = group_address;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	
	public String getFwccode() {
		return fwccode;
	}
	public void setFwccode(String fwccode) {
		this.fwccode = fwccode;
	}
	public String getXq() {
		return xq;
	}
	public void setXq(String xq) {
		this.xq = xq;
	}
	public String getKf_xq() {
		return kf_xq;
	}
	public void setKf_xq(String kf_xq) {
		this.kf_xq = kf_xq;
	}
	public String getLdcode() {
		return ldcode;
	}
	public void setLdcode(String ldcode) {
		this.ldcode = ldcode;
	}
	
	
}

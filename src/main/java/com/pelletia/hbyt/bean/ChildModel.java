/*
 * Second-level menu item describing one payment item for a household: household number, payment
 * number, item name, number, type and an int logo. Alongside the bean sits the static child_model
 * table of sample data, with one block per address.
 */
package com.pelletia.hbyt.bean;

import com.pelletia.huabeiyt.R;

// 二级菜单数据结构
public class ChildModel {
	private String hh;//住户号
	private String jfh;//缴费号
	private String jfxmName;//缴费项目名称
	private String payitem;//房屋住户支付项目
	/**
	 * Stored as an int, matching the R.drawable ids used in child_model.
	 */
	private int jfxmLogo;//缴费项目logo
	private String jfType;//缴费项目类型
	private String jfxmNo; //缴费项目编号

	
	public String getJfxmNo() {
		return jfxmNo;
	}
	public void setJfxmNo(String jfxmNo) {
		this.jfxmNo = jfxmNo;
	}
	public String getJfType() {
		return jfType;
	}
	public void setJfType(String jfType) {
		this.jfType = jfType;
	}
	public int getJfxmLogo() {
		return jfxmLogo;
	}
	public void setJfxmLogo(int jfxmLogo) {
		this.jfxmLogo = jfxmLogo;
	}
	public String getPayitem() {
		return payitem;
	}
	public void setPayitem(String payitem) {
		this.payitem = payitem;
	}
	public String getJfxmName() {
		return jfxmName;
	}
	public void setJfxmName(String jfxmName) {
		this.jfxmName = jfxmName;
	}
	public String getHh() {
		return hh;
	}
	public void setHh(String hh) {
		this.hh = hh;
	}
	public String getJfh() {
		return jfh;
	}
	public void setJfh(String jfh) {
		this.jfh = jfh;
	}
	
	/**
	 * Each block is [address][item numbers][item names][drawables], and the last three arrays are
	 * parallel by index. The blocks hold 5, 4 and 2 items, and their addresses match
	 * GroupModel.group_address in the same order. For example, child_model[1][2][3] is "固话费" and
	 * child_model[1][3][3] is R.drawable.jfxm_phone.
	 */
	public static Object[][][] child_model = new Object[][][]{
		{
			{"样例营业点甲区1栋1单元101号"},
			{"01",
			 "02",
			 "03",
			 "04",
			 "05",
			},
			{
			"水电费",
			"物业费",
			"采暖费",
			"固话费",
			"宽带费",
			},
			{
			R.drawable.jfxm_water,
			R.drawable.jfxm_management,
			R.drawable.jfxm_power,
			R.drawable.jfxm_phone,
			R.drawable.jfxm_tv,
			}

		},
			{   {"样例营业点乙区2栋2单元202号"},
				{"01",
				 "02",
				 "03",
				 "04",
				},
				{
				"水电费",
				"物业费",
				"采暖费",
				"固话费",
				},
				{
				R.drawable.jfxm_water,
				R.drawable.jfxm_management,
				R.drawable.jfxm_power,
				R.drawable.jfxm_phone,
				}
			},
			{
				{"样例营业点丙区3栋3单元303号"},
				{"01",
				 "02",
				},
				{
				"水电费",
				"物业费",
				},
				{
				R.drawable.jfxm_water,
				R.drawable.jfxm_management,
				}
			}
	};
	
}

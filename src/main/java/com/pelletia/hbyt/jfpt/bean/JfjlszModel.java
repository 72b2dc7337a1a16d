/*
 * Data holder for a payment settings query result: a serial number and a list of BankInfo entries.
 */
package com.pelletia.hbyt.jfpt.bean;

import java.util.List;

/**
 * 缴费设置查询的结果：流水号和可用银行
 */
public class JfjlszModel {
	private String lsh;// 流水号
	private List<BankInfo> bankInfo;// 银行信息

	public String getLsh() {
		return lsh;
	}
	public void setLsh(String lsh) {
		this.lsh = lsh;
	}
	public void setBankInfo(List<BankInfo> bankInfo) {
		this.bankInfo = bankInfo;
	}

}

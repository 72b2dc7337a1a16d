/*
 * Holds a merchant's bank settlement details as plain text fields, each read and written only
 * through its own getter and setter, with no checks or conversion.
 */
package com.pelletia.hbyt.jfpt.bean;

/**
 * Every field starts null and keeps whatever its setter was given, including null or empty
 * strings; nothing ties the fields to each other, so a caller must fill each one it needs.
 */
public class BankInfo {
	private String mercode;// 商户号
	private String bankcode;// 银行编码
	private String bankName;// 银行名称
	private String bankmercode;// 银行商户号
	private String banksettact;// 银行结算账号
	private String actname;// 账户名称
	private String counternum;// 柜台号
	private String bankinstcode;// 机构号
	
	public String getMercode() {
		return mercode;
	}
	public void setMercode(String mercode) {
		this.mercode = mercode;
	}
	public String getBankcode() {
		return bankcode;
	}
	public void setBankcode(String bankcode) {
		this.bankcode = bankcode;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getBankmercode() {
		return bankmercode;
	}
	public void setBankmercode(String bankmercode) {
		this.bankmercode = bankmercode;
	}
	public String getBanksettact() {
		return banksettact;
	}
	public void setBanksettact(String banksettact) {
		this.banksettact = banksettact;
	}
	public String getActname() {
		return actname;
	}
	public void setActname(String actname) {
		this.actname = actname;
	}
	public String getCounternum() {
		return counternum;
	}
	public void setCounternum(String counternum) {
		this.counternum = counternum;
	}
	public String getBankinstcode() {
		return bankinstcode;
	}
	public void setBankinstcode(String bankinstcode) {
		this.bankinstcode = bankinstcode;
	}

	
	
}

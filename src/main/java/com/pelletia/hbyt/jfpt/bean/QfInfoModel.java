/*
 * Carries one bill lookup record as mutable fields with a getter and setter each: identity and
 * account fields, amounts kept both as text and as floats, and result fields such as a return code
 * and an error mark. Nothing here parses, converts or checks values, so a text field and a float
 * field for the same amount agree only if the caller sets both. Its field names are the words
 * ListEditorAdapter uses as keys when it reads a row map, such as "ftype", "oweamt", "znj" and
 * "bcye".
 */
package com.pelletia.hbyt.jfpt.bean;

/**
 * String fields start null and float fields start at 0, so a getter called before its setter
 * returns those defaults.
 */
public class QfInfoModel {
	private String orgcode;
	/**
	 * ListEditorAdapter reads a row value under the same name and branches on "01", "03", "04",
	 * "05" and "06", computing an owed amount of 0 for any other code.
	 */
	private String ftype;
	private String merchano;
	private String accountamt;//账户余额
	private String oweamt;// 欠费金额
	private String fqh;// 受理编号
	private String jym;// 交易码
	private String jfh;//缴费号
	private String xqh;//清分包
	private String hth;// 流水号
	private String retstate;// 交易结果
	private String terno;// 柜员号
	private String realoweamt;
	private String certno;// 证件号码
	private String certtype;// 证件类型
	private String custphone;
	private String custname;
	private String err;// 错误标记
	private String custaddress;
	private String ftypeName;// 缴费项目名称
	/**
	 * setOweamt does not update this value and setFloat_oweamt does not update oweamt, so the two
	 * match only if both are set.
	 */
	private float float_oweamt;// 欠费金额
	/**
	 * Set apart from accountamt in the same way, with no conversion between them.
	 */
	private float float_accountamt;// 账户余额
	/**
	 * Nothing in this class computes it: setBalance stores exactly the value it is given, and it
	 * reads 0 until then.
	 */
	private float balance;// 计算出来的余额
	/**
	 * Stored as given, with no link to oweamt or float_oweamt.
	 */
	private float qfje;
	/**
	 * Kept as text here, while ListEditorAdapter expects row values under the names "bcye" and
	 * "znj" to be Number instances for items "05" and "06".
	 */
	private String bcye;//本次余额 
	private String znj;//违约金
	private String rcode;// 返回码
	private String channeltype;// 渠道编号
	private String hh;//户号
	
	
	public String getXqh() {
		return xqh;
	}

	public void setXqh(String xqh) {
		this.xqh = xqh;
	}
	
	public String getHth() {
		return hth;
	}

	public void setHth(String hth) {
		this.hth = hth;
	}

	public String getHh() {
		return hh;
	}

	public void setHh(String hh) {
		this.hh = hh;
	}

	public String getJym() {
		return jym;
	}

	public void setJym(String jym) {
		this.jym = jym;
	}

	public String getFqh() {
		return fqh;
	}

	public void setFqh(String fqh) {
		this.fqh = fqh;
	}

	public String getRcode() {
		return rcode;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}

	public String getBcye() {
		return bcye;
	}

	public void setBcye(String bcye) {
		this.bcye = bcye;
	}

	public String getZnj() {
		return znj;
	}

	public void setZnj(String znj) {
		this.znj = znj;
	}

	public float getQfje() {
		return qfje;
	}

	public void setQfje(float qfje) {
		this.qfje = qfje;
	}

	public String getOrgcode() {
		return orgcode;
	}

	public void setOrgcode(String orgcode) {
		this.orgcode = orgcode;
	}

	public float getBalance() {
		return balance;
	}

	public void setBalance(float balance) {
		this.balance = balance;
	}

	public String getTerno() {
		return terno;
	}

	public void setTerno(String terno) {
		this.terno = terno;
	}

	public String getAccountamt() {
		return accountamt;
	}

	public void setAccountamt(String accountamt) {
		this.accountamt = accountamt;
	}

	public String getCustphone() {
		return custphone;
	}

	public void setCustphone(String custphone) {
		this.custphone = custphone;
	}

	public String getJfh() {
		return jfh;
	}

	public void setJfh(String jfh) {
		this.jfh = jfh;
	}

	public String getCertno() {
		return certno;
	}

	public void setCertno(String certno) {
		this.certno = certno;
	}

	public String getMerchano() {
		return merchano;
	}

	public void setMerchano(String merchano) {
		this.merchano = merchano;
	}

	public String getRetstate() {
		return retstate;
	}

	public void setRetstate(String retstate) {
		this.retstate = retstate;
	}

	public String getChanneltype() {
		return channeltype;
	}

	public void setChanneltype(String channeltype) {
		this.channeltype = channeltype;
	}

	public String getRealoweamt() {
		return realoweamt;
	}

	public void setRealoweamt(String realoweamt) {
		this.realoweamt = realoweamt;
	}

	public String getCerttype() {
		return certtype;
	}

	public void setCerttype(String certtype) {
		this.certtype = certtype;
	}

	public String getErr() {
		return err;
	}

	public void setErr(String err) {
		this.err = err;
	}

	public String getFtype() {
		return ftype;
	}

	public void setFtype(String ftype) {
		this.ftype = ftype;
	}

	public String getCustaddress() {
		return custaddress;
	}

	public void setCustaddress(String custaddress) {
		this.custaddress = custaddress;
	}

	public String getOweamt() {
		return oweamt;
	}

	public void setOweamt(String oweamt) {
		this.oweamt = oweamt;
	}

	

	public String getCustname() {
		return custname;
	}

	public void setCustname(String custname) {
		this.custname = custname;
	}

	public String getFtypeName() {
		return ftypeName;
	}

	public void setFtypeName(String ftypeName) {
		this.ftypeName = ftypeName;
	}

	public float getFloat_oweamt() {
		return float_oweamt;
	}

	public void setFloat_oweamt(float float_oweamt) {
		this.float_oweamt = float_oweamt;
	}

	public float getFloat_accountamt() {
		return float_accountamt;
	}

	public void setFloat_accountamt(float float_accountamt) {
		this.float_accountamt = float_accountamt;
	}

}

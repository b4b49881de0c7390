/*
 * Plain record of one deposit change, filled through setters named after stored keys. Only
 * voucher, time, remark and amount are readable, through getVoucher, getTime, getReason and
 * getAmount.
 */
package com.altaro.boss.model;

/**
 * One change of the user's deposit (paid in, refunded...): amount, voucher, remark and time.
 */
public class DepositRecord {

	private int id;
	private int userId;
	private String voucher;
	private long createTime;
	private int creator;
	private String remark;
	/**
	 * amount is a double, so a value such as 0.1 is stored only approximately.
	 */
	private double amount;
	/**
	 * opType, status and ywid are stored but not readable from this class.
	 */
	private int opType;
	private int status;
	private String ywid;

	public void setId(int id) {
		this.id = id;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getVoucher() {
		return voucher;
	}

	public void setVoucher(String voucher) {
		this.voucher = voucher;
	}

	public long getTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setCreator(int creator) {
		this.creator = creator;
	}

	/**
	 * getReason returns remark.
	 */
	public String getReason() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setOpType(int opType) {
		this.opType = opType;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setYwid(String ywid) {
		this.ywid = ywid;
	}
}

/*
 * Carries one invitation reward row. The invited person's name and phone are read back under
 * display names: getNickname gives reUserName and getAccount gives reMobile. The reward amount and
 * the paid status have plain getters.
 */
package com.altaro.boss.model;

/**
 * A reward for inviting someone: userId invited reUserId (reUserName; reMobile or mobile is the
 * invited person's phone), goldNum is the reward and status whether it was paid.
 */
public class GoldTransfer {

	private int id;
	private int userId;
	private String userName;
	private int reUserId;
	private String reUserName;
	private String reMobile;
	private long createTime;
	private long modifyTime;
	private int modifier;
	private int status;
	private int goldNum;

	public void setId(int id) {
		this.id = id;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setReUserId(int reUserId) {
		this.reUserId = reUserId;
	}

	/**
	 * Returns the invited person's name, not the inviter's userName.
	 */
	public String getNickname() {
		return reUserName;
	}

	public void setReUserName(String reUserName) {
		this.reUserName = reUserName;
	}

	public String getAccount() {
		return reMobile;
	}

	/**
	 * setReMobile and setMobile both write reMobile, so whichever runs last wins. A row filled
	 * under either key reads the same through getAccount.
	 */
	public void setReMobile(String reMobile) {
		this.reMobile = reMobile;
	}

	public void setMobile(String mobile) {
		this.reMobile = mobile;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}

	public void setModifier(int modifier) {
		this.modifier = modifier;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getGoldNum() {
		return goldNum;
	}

	public void setGoldNum(int goldNum) {
		this.goldNum = goldNum;
	}
}

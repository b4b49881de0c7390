/*
 * Holds one row of gold-balance change. The fields are filled through setters. The kind, the
 * amount and the creation time are the only values read back, through getType, getGoldNum and
 * getTime.
 */
package com.altaro.boss.model;

/**
 * One change of the user's gold: type says what it was for, goldNum how much (negative when
 * spent).
 */
public class GoldRecord {

	private int id;
	private int userId;
	private int type;
	private int sourceId;
	/**
	 * Signed amount: a spend arrives negative, so adding goldNum over a user's records gives the
	 * net change.
	 */
	private int goldNum;
	/**
	 * Creation time as a long. It is read back only through getTime, so callers that want the
	 * record's time use that name.
	 */
	private long createTime;
	private int creator;
	private int status;
	private String creatorStr;
	private String nickName;
	private String mobile;

	public void setId(int id) {
		this.id = id;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}

	public int getGoldNum() {
		return goldNum;
	}

	public void setGoldNum(int goldNum) {
		this.goldNum = goldNum;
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

	public void setStatus(int status) {
		this.status = status;
	}

	public void setCreatorStr(String creatorStr) {
		this.creatorStr = creatorStr;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}

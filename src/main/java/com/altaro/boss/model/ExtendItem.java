/*
 * Holds one user registered through the promotion. Setters take the stored key names, and getters
 * give screen names (getTime, getNickname, getAvatar, getAddress).
 */
package com.altaro.boss.model;

/**
 * A person who registered through the user's promotion.
 */
public class ExtendItem {

	/**
	 * regTime is kept as text, so getTime returns it unparsed.
	 */
	private String regTime;
	private String nickName;
	private String headImage;
	private String profession;
	private String conAddr;
	private String mobile;

	public String getTime() {
		return regTime;
	}

	public void setRegTime(String regTime) {
		this.regTime = regTime;
	}

	public String getNickname() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatar() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	/**
	 * profession and mobile have setters only.
	 */
	public void setProfession(String profession) {
		this.profession = profession;
	}

	public String getAddress() {
		return conAddr;
	}

	public void setConAddr(String conAddr) {
		this.conAddr = conAddr;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}

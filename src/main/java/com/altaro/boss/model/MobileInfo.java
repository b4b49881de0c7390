/*
 * Holds one applicant for a work request, read by screens under other names. getName and
 * getNickname both give nickName, getPhone gives the mobile, getWorkType gives the trade name and
 * getDate gives the preformatted time. checked is the one field with a setter and two readers,
 * isChecked and isChosen, which always agree.
 */
package com.altaro.boss.model;

import java.io.Serializable;

/**
 * A person who took (applied for) a work request; checked marks the ones the owner chose.
 */
public class MobileInfo implements Serializable {

	private int id;
	private int themeId;
	private int themeType;
	private int personId;
	private int creator;
	private long createTime;
	private String createTimeStr;
	private int status;
	private String nickName;
	private String userMobile;
	private String workTypeName;
	/**
	 * Defaults to false for a new object, so no applicant counts as chosen until setChecked(true)
	 * is called.
	 */
	private boolean checked;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setThemeId(int themeId) {
		this.themeId = themeId;
	}

	public void setThemeType(int themeType) {
		this.themeType = themeType;
	}

	public int getPersonId() {
		return personId;
	}

	public void setPersonId(int personId) {
		this.personId = personId;
	}

	public void setCreator(int creator) {
		this.creator = creator;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/**
	 * Returns the text time exactly as it was set. setCreateTime does not refresh it, so a record
	 * with only createTime set returns null here.
	 */
	public String getDate() {
		return createTimeStr;
	}

	public void setCreateTimeStr(String createTimeStr) {
		this.createTimeStr = createTimeStr;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getName() {
		return nickName;
	}

	public String getNickname() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPhone() {
		return userMobile;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}

	public String getWorkType() {
		return workTypeName;
	}

	public void setWorkTypeName(String workTypeName) {
		this.workTypeName = workTypeName;
	}

	public boolean isChecked() {
		return checked;
	}

	public boolean isChosen() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}

/*
 * Plain holder for one appeal record. Setters take the stored key names, and getters read the same
 * fields back under screen-facing names: getAppealState for status, getReplyTime and
 * getReplyReason for the refer* values, and getResult for referResult. Nothing is computed or
 * checked.
 */
package com.altaro.boss.model;

/**
 * An appeal against a review and how it was handled: status is the appeal's state, the refer*
 * values the reply (reason, time and result).
 */
public class AppealInfo {

	private int id;
	/**
	 * themeId and themeType identify the appealed item. They have setters only, so nothing in this
	 * class reads them back.
	 */
	private int themeId;
	private int themeType;
	private int appealer;
	private String appealerStr;
	private String mobileStr;
	private long appealTime;
	private String appealReason;
	/**
	 * status is read only through getAppealState; there is no getStatus, so callers wanting the
	 * state must use that name.
	 */
	private int status;
	private int referee;
	private String refereeStr;
	/**
	 * referTime and referReason are written by the refer* setters and read by getReplyTime and
	 * getReplyReason, so both name sets address the same two fields.
	 */
	private long referTime;
	private String referReason;
	private int referResult;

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

	public void setAppealer(int appealer) {
		this.appealer = appealer;
	}

	public void setAppealerStr(String appealerStr) {
		this.appealerStr = appealerStr;
	}

	public void setMobileStr(String mobileStr) {
		this.mobileStr = mobileStr;
	}

	public long getAppealTime() {
		return appealTime;
	}

	public void setAppealTime(long appealTime) {
		this.appealTime = appealTime;
	}

	public String getAppealReason() {
		return appealReason;
	}

	public void setAppealReason(String appealReason) {
		this.appealReason = appealReason;
	}

	public int getAppealState() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setReferee(int referee) {
		this.referee = referee;
	}

	public void setRefereeStr(String refereeStr) {
		this.refereeStr = refereeStr;
	}

	public long getReplyTime() {
		return referTime;
	}

	public void setReferTime(long referTime) {
		this.referTime = referTime;
	}

	public String getReplyReason() {
		return referReason;
	}

	public void setReferReason(String referReason) {
		this.referReason = referReason;
	}

	/**
	 * getResult returns referResult, the reply's int outcome, not a text result.
	 */
	public int getResult() {
		return referResult;
	}

	public void setReferResult(int referResult) {
		this.referResult = referResult;
	}
}

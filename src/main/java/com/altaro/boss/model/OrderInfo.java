/*
 * Holds one forum post as the server sends it, filled field by field through setters and read back
 * by list and detail screens. Two getters return values under other names: getId returns
 * invitationId, and getImages returns the same invitationPhotos array. The modification,
 * last-reply, refresh and moderation fields can only be set. Serializable lets the post be written
 * as a whole with Java serialization.
 */
package com.altaro.boss.model;

import java.io.Serializable;

/**
 * A forum post (an invitation). Each property holds the server field of the same name; creator,
 * creatorStr and creatorHead are the author's id, name and avatar, approvalNum the likes and isZan
 * whether the user liked it ("0" not yet, "1" liked); the share fields come only with the detail.
 */
public class OrderInfo implements Serializable {

	private int invitationId;
	private int creator;
	private String creatorStr;
	private String creatorHead;
	private String headImage;
	private int createUserType;
	private String title;
	private String content;
	private String infoType;
	private String topicName;
	private int topicId;
	/**
	 * Picture addresses as an array. Both getters return this same array reference, so a change
	 * made through one is seen through the other.
	 */
	private String[] invitationPhotos;
	private int answerNum;
	/**
	 * Like count as an int. It is stored as set, and nothing in this class keeps it in step with
	 * isZan.
	 */
	private int approvalNum;
	/**
	 * Kept as text rather than a boolean, so compare it against "1". An unset field is null and
	 * matches neither value.
	 */
	private String isZan;
	private int readTimes;
	/**
	 * Creation time as a long. It has a getter, while modifyTime, lastAnswerTime and refreshTime
	 * below can only be set.
	 */
	private long createTime;
	private long modifyTime;
	private long lastAnswerTime;
	private long refreshTime;
	private int lastAnswer;
	private int status;
	private int modifier;
	private int appealTimes;
	/**
	 * An unset share field stays null, so a post built from a list row has none of the three.
	 */
	private String shareTitle;
	private String shareImage;
	private String shareContent;

	public int getInvitationId() {
		return invitationId;
	}

	/**
	 * Returns the same value as getInvitationId, for callers that read a generic id.
	 */
	public int getId() {
		return invitationId;
	}

	public void setInvitationId(int invitationId) {
		this.invitationId = invitationId;
	}

	public int getCreator() {
		return creator;
	}

	public void setCreator(int creator) {
		this.creator = creator;
	}

	public String getCreatorStr() {
		return creatorStr;
	}

	public void setCreatorStr(String creatorStr) {
		this.creatorStr = creatorStr;
	}

	public String getCreatorHead() {
		return creatorHead;
	}

	public void setCreatorHead(String creatorHead) {
		this.creatorHead = creatorHead;
	}

	/**
	 * A second avatar field beside creatorHead. The two are independent, and neither falls back to
	 * the other.
	 */
	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public int getCreateUserType() {
		return createUserType;
	}

	public void setCreateUserType(int createUserType) {
		this.createUserType = createUserType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getInfoType() {
		return infoType;
	}

	public void setInfoType(String infoType) {
		this.infoType = infoType;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public String[] getInvitationPhotos() {
		return invitationPhotos;
	}

	public String[] getImages() {
		return invitationPhotos;
	}

	public void setInvitationPhotos(String[] invitationPhotos) {
		this.invitationPhotos = invitationPhotos;
	}

	public int getAnswerNum() {
		return answerNum;
	}

	public void setAnswerNum(int answerNum) {
		this.answerNum = answerNum;
	}

	public int getApprovalNum() {
		return approvalNum;
	}

	public void setApprovalNum(int approvalNum) {
		this.approvalNum = approvalNum;
	}

	public String getIsZan() {
		return isZan;
	}

	public void setIsZan(String isZan) {
		this.isZan = isZan;
	}

	/**
	 * readTimes and answerNum are plain counts as received; nothing here increments them.
	 */
	public int getReadTimes() {
		return readTimes;
	}

	public void setReadTimes(int readTimes) {
		this.readTimes = readTimes;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}

	public void setLastAnswerTime(long lastAnswerTime) {
		this.lastAnswerTime = lastAnswerTime;
	}

	public void setRefreshTime(long refreshTime) {
		this.refreshTime = refreshTime;
	}

	public void setLastAnswer(int lastAnswer) {
		this.lastAnswer = lastAnswer;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setModifier(int modifier) {
		this.modifier = modifier;
	}

	public void setAppealTimes(int appealTimes) {
		this.appealTimes = appealTimes;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareImage() {
		return shareImage;
	}

	public void setShareImage(String shareImage) {
		this.shareImage = shareImage;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}
}

/*
 * Holds one like. It keeps the liker's id in the userId field inherited from UserInfo and
 * everything else in its own fields. Setters take the stored key names (head, infoName,
 * infoContent, author), while getters give screen names (getAvatar, getPostTitle, getPostContent,
 * getPostUserName), so each pair meets in one field.
 */
package com.altaro.boss.model;

import com.altaro.boss.entity.UserInfo;

/**
 * A like (approval) of a post: who gave it (creater, name, head) and the post (invitationId,
 * infoName, infoContent, its author and topic). As an entity.UserInfo its id is the liker's.
 */
public class Approval extends UserInfo {

	/**
	 * id has a setter only; no getter in this class returns it.
	 */
	private int id;
	private int invitationId;
	private long createTime;
	private int onType;
	private int status;
	private int approvalOp;
	private String head;
	private String name;
	private String author;
	private String topicName;
	private String createTimeStr;
	private String infoName;
	private String infoContent;
	private int infoStatus;

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * getPostId returns invitationId, the liked post's id.
	 */
	public int getPostId() {
		return invitationId;
	}

	public void setInvitationId(int invitationId) {
		this.invitationId = invitationId;
	}

	public long getTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getUserId() {
		return userId;
	}

	/**
	 * getOtherId returns the same userId as getUserId, so both give the liker's id.
	 */
	public int getOtherId() {
		return userId;
	}

	/**
	 * setCreater writes the inherited userId rather than a field of its own. It is the only setter
	 * here for that id.
	 */
	public void setCreater(int creater) {
		this.userId = creater;
	}

	public void setOnType(int onType) {
		this.onType = onType;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setApprovalOp(int approvalOp) {
		this.approvalOp = approvalOp;
	}

	public String getAvatar() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getName() {
		return name;
	}

	/**
	 * getName and getNickname both return name, so the two cannot differ.
	 */
	public String getNickname() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPostUserName() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public void setCreateTimeStr(String createTimeStr) {
		this.createTimeStr = createTimeStr;
	}

	public String getPostTitle() {
		return infoName;
	}

	public void setInfoName(String infoName) {
		this.infoName = infoName;
	}

	public String getPostContent() {
		return infoContent;
	}

	public void setInfoContent(String infoContent) {
		this.infoContent = infoContent;
	}

	public void setInfoStatus(int infoStatus) {
		this.infoStatus = infoStatus;
	}
}

package com.altaro.boss.model;

import java.util.ArrayList;

/**
 * A reply to a post, with its sub-replies as children. invitationId is the post's id, replyId the
 * id of the reply answered and subReplyId the sub-reply's id; creator is the author's user id,
 * nick and head the author's nickname and avatar, createTimeStr the time as text; reNick and
 * reHead are the nickname and avatar of the one replied to, replyNum the number of sub-replies;
 * infoName, infoContent, topicName and infoStatus describe the post replied under. expanded says
 * whether all sub-replies are shown.
 */
public class TreeNode {

	private int id;
	private int invitationId;
	private int creator;
	private String nick;
	private String head;
	private String content;
	private long createdTime;
	private String createTimeStr;
	private String reNick;
	private String reHead;
	private int replyNum;
	private String infoContent;
	private String infoName;
	private String topicName;
	private int replyId;
	private int subReplyId;
	private int replyOp;
	private int status;
	private int infoStatus;
	private String nowId;
	private ArrayList<TreeNode> children;
	private boolean expanded;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getInvitationId() {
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

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public String getCreateTimeStr() {
		return createTimeStr;
	}

	public void setCreateTimeStr(String createTimeStr) {
		this.createTimeStr = createTimeStr;
	}

	public String getReNick() {
		return reNick;
	}

	public void setReNick(String reNick) {
		this.reNick = reNick;
	}

	public void setReHead(String reHead) {
		this.reHead = reHead;
	}

	public int getReplyNum() {
		return replyNum;
	}

	public void setReplyNum(int replyNum) {
		this.replyNum = replyNum;
	}

	public String getInfoContent() {
		return infoContent;
	}

	public void setInfoContent(String infoContent) {
		this.infoContent = infoContent;
	}

	public String getInfoName() {
		return infoName;
	}

	public void setInfoName(String infoName) {
		this.infoName = infoName;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public int getReplyId() {
		return replyId;
	}

	public void setReplyId(int replyId) {
		this.replyId = replyId;
	}

	public void setSubReplyId(int subReplyId) {
		this.subReplyId = subReplyId;
	}

	public void setReplyOp(int replyOp) {
		this.replyOp = replyOp;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setInfoStatus(int infoStatus) {
		this.infoStatus = infoStatus;
	}

	public void setNowId(String nowId) {
		this.nowId = nowId;
	}

	public ArrayList<TreeNode> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<TreeNode> children) {
		this.children = children;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}

package com.altaro.boss.model;

/**
 * A chat message, notice or announcement, and the rows of the message centre. ori* is the sender
 * (in the message centre, the other party of a conversation) and dest* the receiver. noticeType
 * is the kind of row (1 robot notices, 2 system notices, 3 conversations, 4 pushes) and
 * messageType the kind of chat message (ApiConfig.levelLow text, levelMid picture, levelHigh
 * card). status 1 marks a notice as new; readStatus 1 an unread conversation and read, the
 * pushes' isRead, that there are new pushes. title is the summary line, link the full text
 * or target a notice opens, photo the picture.
 */
public class MessageItem {

	private int id;
	private int status;
	private long time;
	private String content;
	private String link;
	private int onlyMobile;
	private int noticeType;
	private int readStatus;
	private int read;
	private String title;
	private String photo;
	private int opsType;
	private int oriId;
	private String oriName;
	private String oriHeadImage;
	private int oriStatus;
	private int destId;
	private String destName;
	private String destHeadImage;
	private long readTime;
	private int messageType;
	private int infomationType;
	private int personId;
	private int warn;
	private String mobile;
	private boolean selected;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getNewFlag() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTarget() {
		return link;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setOnlyMobile(int onlyMobile) {
		this.onlyMobile = onlyMobile;
	}

	public int getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(int noticeType) {
		this.noticeType = noticeType;
	}

	public int getUnread() {
		return readStatus;
	}

	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}

	public int getAdminUnread() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return photo;
	}

	public String getImageUrl() {
		return photo;
	}

	public String getPicUrl() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setOpsType(int opsType) {
		this.opsType = opsType;
	}

	public int getSenderId() {
		return oriId;
	}

	public int getOtherId() {
		return oriId;
	}

	public void setOriId(int oriId) {
		this.oriId = oriId;
	}

	public String getName() {
		return oriName;
	}

	public String getOtherName() {
		return oriName;
	}

	public void setOriName(String oriName) {
		this.oriName = oriName;
	}

	public String getAvatar() {
		return oriHeadImage;
	}

	public String getHeadUrl() {
		return oriHeadImage;
	}

	public void setOriHeadImage(String oriHeadImage) {
		this.oriHeadImage = oriHeadImage;
	}

	public void setOriStatus(int oriStatus) {
		this.oriStatus = oriStatus;
	}

	public void setDestId(int destId) {
		this.destId = destId;
	}

	public void setDestName(String destName) {
		this.destName = destName;
	}

	public void setDestHeadImage(String destHeadImage) {
		this.destHeadImage = destHeadImage;
	}

	public void setReadTime(long readTime) {
		this.readTime = readTime;
	}

	public int getType() {
		return messageType;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public void setInfomationType(int infomationType) {
		this.infomationType = infomationType;
	}

	public int getPersonId() {
		return personId;
	}

	public void setPersonId(int personId) {
		this.personId = personId;
	}

	public int getWarnFlag() {
		return warn;
	}

	public void setWarn(int warn) {
		this.warn = warn;
	}

	public String getOtherTel() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}

/*
 * Keeps one forum topic as a plain bean that is not Serializable. Each field has exactly one
 * setter, while id, name and url can also be read through alias getters, so getTopicId and getId
 * return the same value.
 */
package com.altaro.boss.model;

/**
 * A forum topic (section): topicPhoto is its picture, topicMemo its description and url, when
 * set, a page it opens instead of the topic's posts.
 */
public class Topic {

	private int topicId;
	private String topicName;
	private String topicPhoto;
	private String topicMemo;
	private String url;
	private int sortNum;
	private int noticeTimes;
	private int status;
	private int creater;
	/**
	 * Both times are kept as raw longs, 0 until set; nothing in this class converts them.
	 */
	private long createTime;
	private long modifyTime;

	public int getTopicId() {
		return topicId;
	}

	public int getId() {
		return topicId;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public String getTopicName() {
		return topicName;
	}

	/**
	 * getName and getTitle both return topicName, so a change made through setTopicName shows up
	 * in all three getters.
	 */
	public String getName() {
		return topicName;
	}

	public String getTitle() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public String getTopicPhoto() {
		return topicPhoto;
	}

	public void setTopicPhoto(String topicPhoto) {
		this.topicPhoto = topicPhoto;
	}

	public String getTopicMemo() {
		return topicMemo;
	}

	public void setTopicMemo(String topicMemo) {
		this.topicMemo = topicMemo;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Alias of getUrl; it returns null when no url was set, since the field has no default.
	 */
	public String getLinkUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Stored as given; this class does no sorting by it.
	 */
	public int getSortNum() {
		return sortNum;
	}

	public void setSortNum(int sortNum) {
		this.sortNum = sortNum;
	}

	public int getNoticeTimes() {
		return noticeTimes;
	}

	public void setNoticeTimes(int noticeTimes) {
		this.noticeTimes = noticeTimes;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCreater() {
		return creater;
	}

	public void setCreater(int creater) {
		this.creater = creater;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}
}

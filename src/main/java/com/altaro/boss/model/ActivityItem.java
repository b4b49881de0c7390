/*
 * A data holder filled through setters; only the picture, title, description, link and gold amount
 * have getters, so id, creator, createTime, status and creatorStr are stored but not read back
 * here.
 */
package com.altaro.boss.model;

/**
 * A bonus gold task shown on the task list: title, description, picture, link and the gold it
 * pays.
 */
public class ActivityItem {

	private int id;
	private int creator;
	private long createTime;
	private int status;
	private String photo;
	private String title;
	private String description;
	private String url;
	private int goldNum;
	private String creatorStr;

	public void setId(int id) {
		this.id = id;
	}

	public void setCreator(int creator) {
		this.creator = creator;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Returns the photo field under an image name, so whatever setPhoto stored is what getImageUrl
	 * gives.
	 */
	public String getImageUrl() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the url field, the value that setUrl stored.
	 */
	public String getLink() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getGoldNum() {
		return goldNum;
	}

	public void setGoldNum(int goldNum) {
		this.goldNum = goldNum;
	}

	public void setCreatorStr(String creatorStr) {
		this.creatorStr = creatorStr;
	}
}

package com.altaro.boss.model;

/**
 * A prize activity in the activity lists. The list calls fill it under these names: type is the
 * activity's id, author its title, summary the subtitle, title the photo and remark the first
 * image; height is the shares of one stage (stageNum), state the shares still open (lastNum),
 * size the current stage (num), width the number of stages (totalNum) and level the status;
 * count and url are the type's code and its text, index the buy limit and color whether there
 * is one, label the percent sold and tags the pictures; timestamp, updateTime, sortOrder,
 * imageUrl and flags are the creation time, modification time, creator, creator's name and
 * modifier.
 */
public class ItemInfo {

	private int type;
	private String author;
	private String summary;
	private String title;
	private String remark;
	private int height;
	private int state;
	private int size;
	private int width;
	private int level;
	private int count;
	private String url;
	private int index;
	private int color;
	private String label;
	private String[] tags;
	private long timestamp;
	private long updateTime;
	private int sortOrder;
	private String imageUrl;
	private int flags;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String[] getTags() {
		return tags;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}
}

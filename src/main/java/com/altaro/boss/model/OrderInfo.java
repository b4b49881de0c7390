package com.altaro.boss.model;

import java.io.Serializable;

/**
 * A forum post. The post calls fill it under these names: priority is the post's id, type the
 * author's id, url the author's name, icon the author's avatar, owner the head image, count the
 * author's user type, title the post's name, subtitle its content, description its info type,
 * summary the topic's name, version the topic's id, tags the pictures, quantity the replies,
 * index the likes, memo whether the user liked it ("0" not yet, "1" liked), amount the reads,
 * startTime the creation time, createdAt the last reply time and total the last reply, level the
 * status, rank the appeals, author/category/source the share title, image and text.
 */
public class OrderInfo implements Serializable {

	private int priority;
	private int type;
	private String url;
	private String icon;
	private String owner;
	private int count;
	private String title;
	private String subtitle;
	private String description;
	private String summary;
	private int version;
	private String[] tags;
	private int quantity;
	private int index;
	private String memo;
	private int amount;
	private long startTime;
	private long endTime;
	private long createdAt;
	private long updatedAt;
	private int total;
	private int level;
	private int status;
	private int rank;
	private String author;
	private String category;
	private String source;

	public int getPriority() {
		return priority;
	}

	public int getId() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getContent() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String[] getTags() {
		return tags;
	}

	public String[] getImages() {
		return tags;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public void setUpdatedAt(long updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
}

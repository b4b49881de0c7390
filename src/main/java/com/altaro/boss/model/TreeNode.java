package com.altaro.boss.model;

import java.util.ArrayList;

/**
 * A reply to a post, with its sub-replies as children. The reply calls fill it under these names:
 * level is the reply's id, index the post's id, childCount the author's id, text and label the
 * author's nickname and avatar, name the content, createdTime the time and iconUrl that time as
 * text, hint and tooltip the nickname and avatar of the one replied to, count the number of
 * sub-replies, remark, videoUrl and imageUrl the post's content, name and topic, status the id
 * of the reply answered, position the sub-reply's id, depth the reply operation, sortOrder the
 * status, maxChildren the post's status and linkUrl the current id. expanded says whether all
 * sub-replies are shown.
 */
public class TreeNode {

	private int level;
	private int index;
	private int childCount;
	private String text;
	private String label;
	private String name;
	private long createdTime;
	private String iconUrl;
	private String hint;
	private String tooltip;
	private int count;
	private String remark;
	private String videoUrl;
	private String imageUrl;
	private int status;
	private int position;
	private int depth;
	private int sortOrder;
	private int maxChildren;
	private String linkUrl;
	private ArrayList<TreeNode> children;
	private boolean expanded;

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setMaxChildren(int maxChildren) {
		this.maxChildren = maxChildren;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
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

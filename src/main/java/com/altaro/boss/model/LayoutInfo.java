package com.altaro.boss.model;

/**
 * A work request pushed to the user. The push list call fills it under these names: left is the
 * record's id, top the push id, bottom and right the work's id and theme type, padding the
 * user's id, timestamp the push time and footer that time as text, marginLeft the status,
 * marginTop the operation type, marginRight the read flag, and title, subtitle and caption the
 * work's title, picture and address.
 */
public class LayoutInfo {

	private int left;
	private int bottom;
	private String title;
	private String subtitle;
	private String caption;
	private long timestamp;
	private String footer;
	private int top;
	private int right;
	private int padding;
	private int marginLeft;
	private int marginRight;
	private int marginTop;

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getBottom() {
		return bottom;
	}

	public void setBottom(int bottom) {
		this.bottom = bottom;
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

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public void setRight(int right) {
		this.right = right;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public void setMarginLeft(int marginLeft) {
		this.marginLeft = marginLeft;
	}

	public void setMarginRight(int marginRight) {
		this.marginRight = marginRight;
	}

	public void setMarginTop(int marginTop) {
		this.marginTop = marginTop;
	}
}

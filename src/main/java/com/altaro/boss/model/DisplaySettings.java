package com.altaro.boss.model;

import java.io.Serializable;

/**
 * A shop review (score record). The review list calls fill it under these names: width is the
 * review's id, height the shop's id, font the shop's name, offsetY the reviewer's id, color the
 * reviewer's name, border the reviewer's mobile, priority/background/shadow the shop owner's id,
 * name and mobile, ratio the score, title the content, subtitle and options the pictures,
 * duration the review time, offsetX the status, mode the appeal's id (-1 for none), icon the
 * appeal's status and textAlign the reason an appeal failed.
 */
public class DisplaySettings implements Serializable {

	private int width;
	private int height;
	private String font;
	private int offsetY;
	private String color;
	private String border;
	private int priority;
	private String background;
	private String shadow;
	private double ratio;
	private String title;
	private String subtitle;
	private String[] options;
	private long duration;
	private int offsetX;
	private int mode;
	private String icon;
	private String textAlign;

	public int getWidth() {
		return width;
	}

	public int getId() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getFont() {
		return font;
	}

	public void setFont(String font) {
		this.font = font;
	}

	public int getUserId() {
		return offsetY;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setBorder(String border) {
		this.border = border;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public void setShadow(String shadow) {
		this.shadow = shadow;
	}

	public double getRatio() {
		return ratio;
	}

	public void setRatio(double ratio) {
		this.ratio = ratio;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String[] getOptions() {
		return options;
	}

	public void setOptions(String[] options) {
		this.options = options;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTextAlign() {
		return textAlign;
	}

	public void setTextAlign(String textAlign) {
		this.textAlign = textAlign;
	}
}

package com.altaro.boss.model;

import java.io.Serializable;

/**
 * A shop review (score record). scorer, scorerStr and scorerMobile are the reviewer's id, name and
 * mobile (getUserId() is the reviewer's id), shoper, shoperStr and shoperMobile the shop owner's;
 * images and imageList are the pictures, scoreTime the review time (key scroeTime), appealId the
 * appeal's id (-1 for none), appealStatus its status and failReason the reason an appeal failed.
 */
public class DisplaySettings implements Serializable {

	private int id;
	private int shopId;
	private String shopName;
	private int scorer;
	private String scorerStr;
	private String scorerMobile;
	private int shoper;
	private String shoperStr;
	private String shoperMobile;
	private double score;
	private String content;
	private String images;
	private String[] imageList;
	private long scoreTime;
	private int status;
	private int appealId;
	private String appealStatus;
	private String failReason;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public int getUserId() {
		return scorer;
	}

	public void setScorer(int scorer) {
		this.scorer = scorer;
	}

	public String getScorerStr() {
		return scorerStr;
	}

	public void setScorerStr(String scorerStr) {
		this.scorerStr = scorerStr;
	}

	public void setScorerMobile(String scorerMobile) {
		this.scorerMobile = scorerMobile;
	}

	public void setShoper(int shoper) {
		this.shoper = shoper;
	}

	public void setShoperStr(String shoperStr) {
		this.shoperStr = shoperStr;
	}

	public void setShoperMobile(String shoperMobile) {
		this.shoperMobile = shoperMobile;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String[] getImageList() {
		return imageList;
	}

	public void setImageList(String[] imageList) {
		this.imageList = imageList;
	}

	public long getScoreTime() {
		return scoreTime;
	}

	public void setScoreTime(long scoreTime) {
		this.scoreTime = scoreTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getAppealId() {
		return appealId;
	}

	public void setAppealId(int appealId) {
		this.appealId = appealId;
	}

	public String getAppealStatus() {
		return appealStatus;
	}

	public void setAppealStatus(String appealStatus) {
		this.appealStatus = appealStatus;
	}

	public String getFailReason() {
		return failReason;
	}

	public void setFailReason(String failReason) {
		this.failReason = failReason;
	}
}

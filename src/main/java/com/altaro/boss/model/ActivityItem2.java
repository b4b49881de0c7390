package com.altaro.boss.model;

import java.io.Serializable;

/**
 * One line of the prize cart: a stage of an activity and how many shares of it to buy. buyNum
 * starts as the server's buyTimes and is then changed on the cart screen.
 */
public class ActivityItem2 implements Serializable {

	private int id;
	private int over;
	private String title;
	private int buyNum;
	private int alreadyTimes;
	private String firstImage;
	private int isLimit;
	private int limitNum;
	private int lastNum;
	private int stageNum;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setOver(int over) {
		this.over = over;
	}

	public String getName() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getBuyNum() {
		return buyNum;
	}

	public void setBuyNum(int buyNum) {
		this.buyNum = buyNum;
	}

	public void setBuyTimes(int buyTimes) {
		this.buyNum = buyTimes;
	}

	public int getBoughtNum() {
		return alreadyTimes;
	}

	public void setAlreadyTimes(int alreadyTimes) {
		this.alreadyTimes = alreadyTimes;
	}

	public String getImageUrl() {
		return firstImage;
	}

	public void setFirstImage(String firstImage) {
		this.firstImage = firstImage;
	}

	public int getLimitType() {
		return isLimit;
	}

	public void setIsLimit(int isLimit) {
		this.isLimit = isLimit;
	}

	public int getLimitNum() {
		return limitNum;
	}

	public void setLimitNum(int limitNum) {
		this.limitNum = limitNum;
	}

	public int getLastNum() {
		return lastNum;
	}

	public void setLastNum(int lastNum) {
		this.lastNum = lastNum;
	}

	public int getStage() {
		return stageNum;
	}

	public void setStageNum(int stageNum) {
		this.stageNum = stageNum;
	}
}

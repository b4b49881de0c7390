/*
 * A data holder filled through setters; readers get the name through getTitle, and the url and the
 * image each through two getters that return the same field.
 */
package com.altaro.boss.model;

/**
 * An advertisement of one ad position: its picture (adImage), its link (adUrl) and its name.
 */
public class AdInfo {

	private int id;
	private String adName;
	private String adUrl;
	private String adImage;
	private int positionId;
	private String position;
	private int sortNum;
	private int status;

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return adName;
	}

	public void setAdName(String adName) {
		this.adName = adName;
	}

	/**
	 * getLink and getLinkUrl both return adUrl, so either can be used.
	 */
	public String getLink() {
		return adUrl;
	}

	public String getLinkUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public String getImageUrl() {
		return adImage;
	}

	public String getImagePath() {
		return adImage;
	}

	public void setAdImage(String adImage) {
		this.adImage = adImage;
	}

	public void setPositionId(int positionId) {
		this.positionId = positionId;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setSortNum(int sortNum) {
		this.sortNum = sortNum;
	}

	/**
	 * setSortnum and setSortNum both write sortNum, so either spelling fills the same field.
	 */
	public void setSortnum(int sortnum) {
		this.sortNum = sortnum;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}

package com.altaro.boss.model;

/**
 * A promotion picture shown on the detail screens: image is the picture (read as getImageUrl())
 * and url the page it opens; the rest says where and when it is shown. Each field is named after
 * the JSON key that fills it ("creater" as the server spells it); sortNum comes from "sortnum"
 * and endDate from "endData".
 */
public class UserProfile {

	private int id;
	private String name;
	private String image;
	private String url;
	private String addrs;
	private String xzqhDms;
	private String category;
	private String categoryDms;
	private String startDate;
	private String endDate;
	private long startTime;
	private long endTime;
	private int themeType;
	private int sortNum;
	private int status;
	private int creater;
	private long createTime;
	private int modifier;
	private long modifyTime;

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setAddrs(String addrs) {
		this.addrs = addrs;
	}

	public void setAddresses(String addresses) {
		this.addrs = addresses;
	}

	public void setXzqhDms(String xzqhDms) {
		this.xzqhDms = xzqhDms;
	}

	public void setRegionCodes(String regionCodes) {
		this.xzqhDms = regionCodes;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCategoryDms(String categoryDms) {
		this.categoryDms = categoryDms;
	}

	public void setCategoryCodes(String categoryCodes) {
		this.categoryDms = categoryCodes;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setThemeType(int themeType) {
		this.themeType = themeType;
	}

	public void setSortNum(int sortNum) {
		this.sortNum = sortNum;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setCreater(int creater) {
		this.creater = creater;
	}

	public void setCreator(int creator) {
		this.creater = creator;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createTime = createdTime;
	}

	public void setModifier(int modifier) {
		this.modifier = modifier;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}

	public void setModifiedTime(long modifiedTime) {
		this.modifyTime = modifiedTime;
	}
}

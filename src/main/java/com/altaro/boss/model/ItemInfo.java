package com.altaro.boss.model;

/**
 * A prize activity in the activity lists. stageNum is the shares of one stage, lastNum the shares
 * still open, num the current stage, totalNum the number of stages; code and codeStr are the
 * type's code and its text, isLimit whether there is a buy limit (limitNum), percent the percent
 * sold; updateTime is the modification time, and creator, creatorStr and modifier are the
 * creator, the creator's name and the modifier.
 */
public class ItemInfo {

	private int id;
	private String title;
	private String subTitle;
	private String photo;
	private String firstImage;
	private int stageNum;
	private int lastNum;
	private int num;
	private int totalNum;
	private int status;
	private int code;
	private String codeStr;
	private int limitNum;
	private int isLimit;
	private String percent;
	private String[] photoList;
	private long createTime;
	private long updateTime;
	private int creator;
	private String creatorStr;
	private int modifier;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getFirstImage() {
		return firstImage;
	}

	public void setFirstImage(String firstImage) {
		this.firstImage = firstImage;
	}

	public int getStageNum() {
		return stageNum;
	}

	public void setStageNum(int stageNum) {
		this.stageNum = stageNum;
	}

	public int getLastNum() {
		return lastNum;
	}

	public void setLastNum(int lastNum) {
		this.lastNum = lastNum;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setCodeStr(String codeStr) {
		this.codeStr = codeStr;
	}

	public void setLimitNum(int limitNum) {
		this.limitNum = limitNum;
	}

	public void setIsLimit(int isLimit) {
		this.isLimit = isLimit;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public String[] getPhotoList() {
		return photoList;
	}

	public void setPhotoList(String[] photoList) {
		this.photoList = photoList;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setCreator(int creator) {
		this.creator = creator;
	}

	public void setCreatorStr(String creatorStr) {
		this.creatorStr = creatorStr;
	}

	public void setModifier(int modifier) {
		this.modifier = modifier;
	}
}

package com.altaro.boss.model;

/**
 * One stage (round) of a prize activity: num shares in all, lastNum still open, and once drawn
 * the winner (userId, winName, winMobile, winAddr, winImage, winTimes shares bought, winning
 * number and time). times is how many shares the current user bought; isSai says whether the
 * winner has posted the prize, isPut whether it was handed out. The stage detail screen reads
 * it through the stage-detail names (getStageNo, getRemainCount, getWinnerUserId...).
 */
public class ActivityRecord2 {

	private int id;
	private int activityId;
	private int status;
	private long createTime;
	private String title;
	private String photo;
	private String firstImage;
	private int stageNum;
	private int lastNum;
	private int num;
	private int isPut;
	private int isSai;
	private int times;
	private int userId;
	private long winningTime;
	private String winningNum;
	private String winName;
	private String winMobile;
	private String winAddr;
	private String winImage;
	private int winTimes;

	public int getId() {
		return id;
	}

	public int getStageId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getActivityId() {
		return activityId;
	}

	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getImage() {
		return firstImage;
	}

	public void setFirstImage(String firstImage) {
		this.firstImage = firstImage;
	}

	public int getStage() {
		return stageNum;
	}

	public int getStageNumber() {
		return stageNum;
	}

	public int getStageNo() {
		return stageNum;
	}

	public void setStageNum(int stageNum) {
		this.stageNum = stageNum;
	}

	public int getRemaining() {
		return lastNum;
	}

	public int getRemainCount() {
		return lastNum;
	}

	public void setLastNum(int lastNum) {
		this.lastNum = lastNum;
	}

	public int getTotal() {
		return num;
	}

	public int getTotalNeed() {
		return num;
	}

	public int getTotalCount() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getWinState() {
		return isPut;
	}

	public void setIsPut(int isPut) {
		this.isPut = isPut;
	}

	public int getPostState() {
		return isSai;
	}

	public void setIsSai(int isSai) {
		this.isSai = isSai;
	}

	public int getJoinTimes() {
		return times;
	}

	public int getPurchasedCount() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public int getWinnerId() {
		return userId;
	}

	/**
	 * The winner's id as text, as ActivityRecord.getUserId() gives a buyer's.
	 */
	public String getWinnerUserId() {
		return String.valueOf(userId);
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public long getTime() {
		return winningTime;
	}

	public long getWinTime() {
		return winningTime;
	}

	public void setWinningTime(long winningTime) {
		this.winningTime = winningTime;
	}

	public String getLuckyCode() {
		return winningNum;
	}

	public void setWinningNum(String winningNum) {
		this.winningNum = winningNum;
	}

	public String getNickname() {
		return winName;
	}

	public String getWinnerName() {
		return winName;
	}

	public void setWinName(String winName) {
		this.winName = winName;
	}

	public String getPhone() {
		return winMobile;
	}

	public String getWinnerAccount() {
		return winMobile;
	}

	public void setWinMobile(String winMobile) {
		this.winMobile = winMobile;
	}

	public String getWinAddr() {
		return winAddr;
	}

	public void setWinAddr(String winAddr) {
		this.winAddr = winAddr;
	}

	public String getHeadUrl() {
		return winImage;
	}

	public void setWinImage(String winImage) {
		this.winImage = winImage;
	}

	public int getJoinCount() {
		return winTimes;
	}

	public void setWinTimes(int winTimes) {
		this.winTimes = winTimes;
	}
}

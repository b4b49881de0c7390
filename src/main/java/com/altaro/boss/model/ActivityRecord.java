package com.altaro.boss.model;

/**
 * One purchase of shares in an activity stage, with the buyer and, for a winner, the shipping of
 * the prize (addr is the region, detailAddr the street, address the full address).
 */
public class ActivityRecord {

	private int id;
	private int stageId;
	private int activityId;
	private int status;
	private int userId;
	private String buyMsTime;
	private String winningNum;
	private long buyTime;
	private int isWinning;
	private int times;
	private String ipBuy;
	private String ipAddr;
	private String name;
	private String image;
	private String mobile;
	private String ip;
	private String addr;
	private String detailAddr;
	private String address;
	private String expressName;
	private String expressNum;
	private String sender;
	private long sendTime;
	private String remark;

	public void setId(int id) {
		this.id = id;
	}

	public void setStageId(int stageId) {
		this.stageId = stageId;
	}

	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * The buyer's id as text; it is compared with ActivityRecord2.getWinnerUserId().
	 */
	public String getUserId() {
		return String.valueOf(userId);
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * The buy time in milliseconds as the server sends it; the result screen lists it as the
	 * record's value.
	 */
	public String getBuyMsTime() {
		return buyMsTime;
	}

	public void setBuyMsTime(String buyMsTime) {
		this.buyMsTime = buyMsTime;
	}

	public void setWinningNum(String winningNum) {
		this.winningNum = winningNum;
	}

	public long getBuyTime() {
		return buyTime;
	}

	public long getTime() {
		return buyTime;
	}

	public void setBuyTime(long buyTime) {
		this.buyTime = buyTime;
	}

	public void setIsWinning(int isWinning) {
		this.isWinning = isWinning;
	}

	public int getBuyTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public void setIpBuy(String ipBuy) {
		this.ipBuy = ipBuy;
	}

	/**
	 * Where the buyer's IP is located; shown after the nickname.
	 */
	public String getIpAddr() {
		return ipAddr;
	}

	public void setIpAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}

	public String getNickname() {
		return name;
	}

	public String getAccountName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPhone() {
		return mobile;
	}

	public String getAccountNumber() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getDetailAddr() {
		return detailAddr;
	}

	public void setDetailAddr(String detailAddr) {
		this.detailAddr = detailAddr;
	}

	public String getFullAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getExpressName() {
		return expressName;
	}

	public void setExpressName(String expressName) {
		this.expressName = expressName;
	}

	public String getExpressNo() {
		return expressNum;
	}

	public void setExpressNum(String expressNum) {
		this.expressNum = expressNum;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}

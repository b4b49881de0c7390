/*
 * Holds one purchase order in a single set of fields that both the server keys and the publish and
 * edit screen names reach. Every alias getter returns the same field and every alias setter
 * overwrites it, so the two naming schemes cannot drift apart. Values are stored as given:
 * pictures, type names and type ids are each kept as one joined string, and coordinates are kept
 * as text. The publisher's deposit badge comes from a nested AccountInfo, read through getDeposit.
 */
package com.altaro.boss.model;

import java.io.Serializable;

/**
 * A purchase order (a want-to-buy posting). The server sends it with shop-style keys: shopName
 * is the goods' name, shopDetail their description, shopNum the quantity, unitWord its unit,
 * shopImage the pictures ("a,b,c"), shopTag and tagCode the type names and ids, shoper and
 * shopTel the contact and phone, xzqhDm, shopAddr and shopDetailAddr the region and address,
 * lng/lat the location, isShowAll whether everyone may see the phone. The publish and edit
 * screens use their own names for the same values (goodsName, typeNames, contacts, mobile, ...),
 * listed beside each field's accessors. The account's status and deposit are the publisher's
 * deposit badge.
 */
public class OrderInfo2 implements Serializable {

	private int id;
	private int userId;
	private String shopName;
	private String shopDetail;
	/**
	 * Quantity as an int, read through getGoodsNum or getNum. The unit text is held apart in
	 * unitWord, so 5 and "kg" come back as two separate values.
	 */
	private int shopNum;
	private String unitWord;
	/**
	 * Raw joined string that is never split here. getPics and getPicString return it unchanged.
	 * setShopImage, setPics and setMorePics all replace the whole string rather than append to it.
	 */
	private String shopImage;
	/**
	 * Cover picture, kept apart from shopImage. Setting the picture list does not change it, so it
	 * must be set on its own.
	 */
	private String firstImage;
	private String headImage;
	private String shopTag;
	private String tagCode;
	private String shoper;
	/**
	 * Written by setShopTel, setMobile and setPhone, and the last call wins. For example,
	 * setShopTel("a") then setPhone("b") makes getMobile, getPhone and getTel all return "b".
	 */
	private String shopTel;
	private String xzqhDm;
	private String shopAddr;
	private String shopDetailAddr;
	/**
	 * Coordinates kept as strings exactly as set. An unset one is null rather than 0.
	 */
	private String lng;
	private String lat;
	/**
	 * Distance text as set, read with getDistance. Nothing here computes it from lng and lat.
	 */
	private String disKm;
	/**
	 * Primitive flag that is false until set. Its three readers, getShowAll, isShowAllUser and
	 * isPhonePublic, always return the same value.
	 */
	private boolean showAll;
	private int status;
	/**
	 * Display text for status, set separately. Changing status does not update it, so
	 * getStatusText returns whatever text was last set.
	 */
	private String statusStr;
	private String backReason;
	private long createTime;
	/**
	 * Stored text form of the creation time, with no getter. getTime and getPublishTime both
	 * return the long createTime instead.
	 */
	private String createTimeStr;
	private long sortTime;
	/**
	 * Modification time. setMobifyTime and setModifyTime both write it, so either spelling of the
	 * key fills it.
	 */
	private long mobifyTime;
	private int modifier;
	private int readTimes;
	/**
	 * Number of calls to the publisher, read as getReservationCount. collectTimes and appealTimes
	 * below have setters only.
	 */
	private int callTimes;
	private int collectTimes;
	private int appealTimes;
	/**
	 * Auth badges: person is read as isPersonAuth and enterprise as isEnterpriseAuth. Both default
	 * to false.
	 */
	private boolean person;
	private boolean enterprise;
	/**
	 * Held by reference: getDeposit returns the same AccountInfo object that setAccount stored,
	 * and null if none was set.
	 */
	private AccountInfo account;

	public int getId() {
		return id;
	}

	/**
	 * Returns the same id as getId, for callers that name it as an order id.
	 */
	public int getOrderId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * Four readers, one value: getGoodsName, getTitle, getProductName and getPurchaseName all
	 * return shopName.
	 */
	public String getGoodsName() {
		return shopName;
	}

	public String getTitle() {
		return shopName;
	}

	public String getProductName() {
		return shopName;
	}

	public String getPurchaseName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public void setGoodsName(String goodsName) {
		this.shopName = goodsName;
	}

	public String getGoodsDetail() {
		return shopDetail;
	}

	public String getContent() {
		return shopDetail;
	}

	public void setShopDetail(String shopDetail) {
		this.shopDetail = shopDetail;
	}

	public void setGoodsDetail(String goodsDetail) {
		this.shopDetail = goodsDetail;
	}

	public int getGoodsNum() {
		return shopNum;
	}

	public int getNum() {
		return shopNum;
	}

	public void setShopNum(int shopNum) {
		this.shopNum = shopNum;
	}

	public void setGoodsNum(int goodsNum) {
		this.shopNum = goodsNum;
	}

	public String getUnitWord() {
		return unitWord;
	}

	public String getUnit() {
		return unitWord;
	}

	public String getNumSuffix() {
		return unitWord;
	}

	public void setUnitWord(String unitWord) {
		this.unitWord = unitWord;
	}

	public String getPics() {
		return shopImage;
	}

	public String getPicString() {
		return shopImage;
	}

	public void setShopImage(String shopImage) {
		this.shopImage = shopImage;
	}

	public void setPics(String pics) {
		this.shopImage = pics;
	}

	public void setMorePics(String morePics) {
		this.shopImage = morePics;
	}

	public String getCoverPic() {
		return firstImage;
	}

	public void setFirstImage(String firstImage) {
		this.firstImage = firstImage;
	}

	public String getHeadUrl() {
		return headImage;
	}

	public String getHeadPic() {
		return headImage;
	}

	public String getIcon() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getTypeNames() {
		return shopTag;
	}

	public String getTag() {
		return shopTag;
	}

	public String getTags() {
		return shopTag;
	}

	public void setShopTag(String shopTag) {
		this.shopTag = shopTag;
	}

	public void setTypeNames(String typeNames) {
		this.shopTag = typeNames;
	}

	public String getTypeIds() {
		return tagCode;
	}

	public void setTagCode(String tagCode) {
		this.tagCode = tagCode;
	}

	public void setTypeIds(String typeIds) {
		this.tagCode = typeIds;
	}

	public String getContacts() {
		return shoper;
	}

	public void setShoper(String shoper) {
		this.shoper = shoper;
	}

	public void setContacts(String contacts) {
		this.shoper = contacts;
	}

	public String getMobile() {
		return shopTel;
	}

	public String getPhone() {
		return shopTel;
	}

	public String getTel() {
		return shopTel;
	}

	public void setShopTel(String shopTel) {
		this.shopTel = shopTel;
	}

	public void setMobile(String mobile) {
		this.shopTel = mobile;
	}

	public void setPhone(String phone) {
		this.shopTel = phone;
	}

	public String getRegionCode() {
		return xzqhDm;
	}

	public String getRegionDm() {
		return xzqhDm;
	}

	public void setXzqhDm(String xzqhDm) {
		this.xzqhDm = xzqhDm;
	}

	public void setRegionCode(String regionCode) {
		this.xzqhDm = regionCode;
	}

	public String getAddress() {
		return shopAddr;
	}

	public String getAddr() {
		return shopAddr;
	}

	public void setShopAddr(String shopAddr) {
		this.shopAddr = shopAddr;
	}

	public void setAddress(String address) {
		this.shopAddr = address;
	}

	public String getDetailAddress() {
		return shopDetailAddr;
	}

	public String getDetailAddr() {
		return shopDetailAddr;
	}

	public void setShopDetailAddr(String shopDetailAddr) {
		this.shopDetailAddr = shopDetailAddr;
	}

	public void setDetailAddress(String detailAddress) {
		this.shopDetailAddr = detailAddress;
	}

	public String getLongitude() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public void setLongitude(String longitude) {
		this.lng = longitude;
	}

	public String getLatitude() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLatitude(String latitude) {
		this.lat = latitude;
	}

	public String getDistance() {
		return disKm;
	}

	public void setDisKm(String disKm) {
		this.disKm = disKm;
	}

	public boolean getShowAll() {
		return showAll;
	}

	public boolean isShowAllUser() {
		return showAll;
	}

	public boolean isPhonePublic() {
		return showAll;
	}

	public void setShowAll(boolean showAll) {
		this.showAll = showAll;
	}

	public void setShowAllUser(boolean showAllUser) {
		this.showAll = showAllUser;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusText() {
		return statusStr;
	}

	public void setStatusStr(String statusStr) {
		this.statusStr = statusStr;
	}

	public String getBackReason() {
		return backReason;
	}

	public void setBackReason(String backReason) {
		this.backReason = backReason;
	}

	public long getTime() {
		return createTime;
	}

	public long getPublishTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setCreateTimeStr(String createTimeStr) {
		this.createTimeStr = createTimeStr;
	}

	public void setSortTime(long sortTime) {
		this.sortTime = sortTime;
	}

	public void setMobifyTime(long mobifyTime) {
		this.mobifyTime = mobifyTime;
	}

	public void setModifyTime(long modifyTime) {
		this.mobifyTime = modifyTime;
	}

	public void setModifier(int modifier) {
		this.modifier = modifier;
	}

	public int getReadCount() {
		return readTimes;
	}

	public void setReadTimes(int readTimes) {
		this.readTimes = readTimes;
	}

	public int getReservationCount() {
		return callTimes;
	}

	public void setCallTimes(int callTimes) {
		this.callTimes = callTimes;
	}

	public void setCollectTimes(int collectTimes) {
		this.collectTimes = collectTimes;
	}

	public void setAppealTimes(int appealTimes) {
		this.appealTimes = appealTimes;
	}

	public boolean isPersonAuth() {
		return person;
	}

	public void setPerson(boolean person) {
		this.person = person;
	}

	public boolean isEnterpriseAuth() {
		return enterprise;
	}

	public void setEnterprise(boolean enterprise) {
		this.enterprise = enterprise;
	}

	public AccountInfo getDeposit() {
		return account;
	}

	public void setAccount(AccountInfo account) {
		this.account = account;
	}
}

/*
 * Holds one shop with its owner, filled through setters named after stored keys and read mostly
 * through getters under screen-facing names. Many values come in pairs: a live field and a *Bak
 * field for the pending edit, each with its own getter and setter. Code that shows the pending
 * edit must therefore read the *Bak getter. Several getters and setters are aliases of one field
 * (firstImage, lng, lat, mobifier, mobifyTime, person, imageList, account), so writing through
 * either name changes what every alias returns. No method computes or validates anything.
 */
package com.altaro.boss.model;

import java.io.Serializable;

/**
 * A shop. Each field holds the JSON key of the same name (person, enterprise and vipShop hold
 * isPerson, isEnterPrice and isVipShop; three parsers then overwrite description with "score"
 * and createTime with "sortTime"). The *Bak fields hold the edited values waiting for
 * review, which the add and edit screens fill and send. The rating text is scoreNum. The
 * account's status and deposit are the shop's deposit badge.
 */
public class CompanyInfo implements Serializable {

	private int id;
	private int userId;
	private String userName;
	private String userMobile;
	private String shopName;
	private String shopNameBak;
	private String tag;
	private String tagBak;
	/**
	 * tagCode is a String kept beside tag and tagBak, and it has no *Bak counterpart.
	 */
	private String tagCode;
	private String shopDetail;
	private String shopDetailBak;
	private String shopMainImage;
	private String shopMainImageBak;
	/**
	 * shopMainLink, shopImageLink and goodsLink have no *Bak fields, so a pending edit carries no
	 * new link.
	 */
	private String shopMainLink;
	private String licenceImage;
	private String licenceImageBak;
	private String shopImage;
	private String shopImageBak;
	private String shopImageLink;
	private String goodsImage;
	private String goodsImageBak;
	private String goodsLink;
	/**
	 * firstImage is read by both getCoverImage and getHeadUrl, so the cover and the head show the
	 * same image.
	 */
	private String firstImage;
	private String shopTel;
	private String shopTelBak;
	private String shoper;
	private String shoperBak;
	private String xzqhDm;
	private String xzqhDmBak;
	private String shopAddr;
	private String shopAddrBak;
	private String shopDetailAddr;
	private String shopDetailAddrBak;
	/**
	 * lng, lat and their *Bak copies are Strings. The setters store any text unchanged, so callers
	 * must parse them before doing any distance or map math.
	 */
	private String lng;
	private String lat;
	private String lngBak;
	private String latBak;
	/**
	 * disKm is returned by getDistance exactly as set; this class does no unit conversion.
	 */
	private String disKm;
	/**
	 * keywords, description and score have setters only, so values stored there cannot be read
	 * through this type.
	 */
	private String keywords;
	private String description;
	private String score;
	/**
	 * scoreNum is a String, not a number. It sits beside the int scorePersons, the count of
	 * ratings.
	 */
	private String scoreNum;
	private int scorePersons;
	private int readTimes;
	private int collectTimes;
	private int appealTimes;
	/**
	 * isCollect is a String rather than a boolean and has a setter only.
	 */
	private String isCollect;
	/**
	 * status and checkStatus are separate ints with their own getters. Of the refusal fields,
	 * backReason is readable, while backTime has a setter only.
	 */
	private int status;
	private int checkStatus;
	private String backReason;
	private long backTime;
	/**
	 * createTime and sortTime have setters only.
	 */
	private long createTime;
	private long sortTime;
	/**
	 * mobifier and mobifyTime can each be set under two spellings (setMobifier/setModifier,
	 * setMobifyTime/setModifyTime), and both spellings write the same field.
	 */
	private int mobifier;
	private long mobifyTime;
	/**
	 * person is read by isPersonAuth and isVerified and written by setPerson and setVerified. A
	 * false value means either not set or not verified; the two cases cannot be told apart.
	 */
	private boolean person;
	/**
	 * enterprise is read by both isEnterpriseAuth and isEnterpriseVerified.
	 */
	private boolean enterprise;
	private boolean vipShop;
	/**
	 * The array setters keep the caller's array and the getters hand the same array back. Changing
	 * an element after a set or get therefore changes the shop's list.
	 */
	private String[] imageList;
	/**
	 * imageListBak and scoreList have setters only.
	 */
	private String[] imageListBak;
	private String[] goodsImageList;
	private String[] scoreList;
	/**
	 * account is the owner's AccountInfo. getOwner returns it, setAccount and setOwner both
	 * replace it, and it stays null until one of them is called.
	 */
	private AccountInfo account;

	/**
	 * The shop's id; -1 when the user has no shop.
	 */
	public int getId() {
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

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}

	/**
	 * getName returns shopName; there is no getShopName.
	 */
	public String getName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopNameBak() {
		return shopNameBak;
	}

	public void setShopNameBak(String shopNameBak) {
		this.shopNameBak = shopNameBak;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTagBak() {
		return tagBak;
	}

	public void setTagBak(String tagBak) {
		this.tagBak = tagBak;
	}

	public String getTagCode() {
		return tagCode;
	}

	public void setTagCode(String tagCode) {
		this.tagCode = tagCode;
	}

	public String getShopDetail() {
		return shopDetail;
	}

	public void setShopDetail(String shopDetail) {
		this.shopDetail = shopDetail;
	}

	public String getShopDetailBak() {
		return shopDetailBak;
	}

	public void setShopDetailBak(String shopDetailBak) {
		this.shopDetailBak = shopDetailBak;
	}

	public String getShopMainImage() {
		return shopMainImage;
	}

	public void setShopMainImage(String shopMainImage) {
		this.shopMainImage = shopMainImage;
	}

	public String getShopMainImageBak() {
		return shopMainImageBak;
	}

	public void setShopMainImageBak(String shopMainImageBak) {
		this.shopMainImageBak = shopMainImageBak;
	}

	public String getShopMainLink() {
		return shopMainLink;
	}

	public void setShopMainLink(String shopMainLink) {
		this.shopMainLink = shopMainLink;
	}

	public String getLicenceImage() {
		return licenceImage;
	}

	public void setLicenceImage(String licenceImage) {
		this.licenceImage = licenceImage;
	}

	public String getLicenceImageBak() {
		return licenceImageBak;
	}

	public void setLicenceImageBak(String licenceImageBak) {
		this.licenceImageBak = licenceImageBak;
	}

	public String getShopImage() {
		return shopImage;
	}

	public void setShopImage(String shopImage) {
		this.shopImage = shopImage;
	}

	public String getShopImageBak() {
		return shopImageBak;
	}

	public void setShopImageBak(String shopImageBak) {
		this.shopImageBak = shopImageBak;
	}

	public String getShopImageLink() {
		return shopImageLink;
	}

	public void setShopImageLink(String shopImageLink) {
		this.shopImageLink = shopImageLink;
	}

	public String getGoodsImage() {
		return goodsImage;
	}

	public void setGoodsImage(String goodsImage) {
		this.goodsImage = goodsImage;
	}

	public String getGoodsImageBak() {
		return goodsImageBak;
	}

	public void setGoodsImageBak(String goodsImageBak) {
		this.goodsImageBak = goodsImageBak;
	}

	public String getGoodsLink() {
		return goodsLink;
	}

	public void setGoodsLink(String goodsLink) {
		this.goodsLink = goodsLink;
	}

	public String getCoverImage() {
		return firstImage;
	}

	public String getHeadUrl() {
		return firstImage;
	}

	public void setFirstImage(String firstImage) {
		this.firstImage = firstImage;
	}

	public String getShopTel() {
		return shopTel;
	}

	public void setShopTel(String shopTel) {
		this.shopTel = shopTel;
	}

	public String getShopTelBak() {
		return shopTelBak;
	}

	public void setShopTelBak(String shopTelBak) {
		this.shopTelBak = shopTelBak;
	}

	/**
	 * shoper has a setter only, while shoperBak has both a getter and a setter.
	 */
	public void setShoper(String shoper) {
		this.shoper = shoper;
	}

	public String getShoperBak() {
		return shoperBak;
	}

	public void setShoperBak(String shoperBak) {
		this.shoperBak = shoperBak;
	}

	public String getXzqhDm() {
		return xzqhDm;
	}

	public void setXzqhDm(String xzqhDm) {
		this.xzqhDm = xzqhDm;
	}

	public String getXzqhDmBak() {
		return xzqhDmBak;
	}

	public void setXzqhDmBak(String xzqhDmBak) {
		this.xzqhDmBak = xzqhDmBak;
	}

	public String getShopAddr() {
		return shopAddr;
	}

	public void setShopAddr(String shopAddr) {
		this.shopAddr = shopAddr;
	}

	public String getShopAddrBak() {
		return shopAddrBak;
	}

	public void setShopAddrBak(String shopAddrBak) {
		this.shopAddrBak = shopAddrBak;
	}

	/**
	 * getAddress returns shopDetailAddr, the detailed address, not shopAddr, which is read through
	 * getShopAddr.
	 */
	public String getAddress() {
		return shopDetailAddr;
	}

	public void setShopDetailAddr(String shopDetailAddr) {
		this.shopDetailAddr = shopDetailAddr;
	}

	public String getShopDetailAddrBak() {
		return shopDetailAddrBak;
	}

	public void setShopDetailAddrBak(String shopDetailAddrBak) {
		this.shopDetailAddrBak = shopDetailAddrBak;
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

	public String getLngBak() {
		return lngBak;
	}

	public void setLngBak(String lngBak) {
		this.lngBak = lngBak;
	}

	public String getLatBak() {
		return latBak;
	}

	public void setLatBak(String latBak) {
		this.latBak = latBak;
	}

	public String getDistance() {
		return disKm;
	}

	public void setDisKm(String disKm) {
		this.disKm = disKm;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setScore(String score) {
		this.score = score;
	}

	/**
	 * The rating, e.g. "4.5".
	 */
	public String getScoreNum() {
		return scoreNum;
	}

	public void setScoreNum(String scoreNum) {
		this.scoreNum = scoreNum;
	}

	public int getScorePersons() {
		return scorePersons;
	}

	public void setScorePersons(int scorePersons) {
		this.scorePersons = scorePersons;
	}

	public int getReadTimes() {
		return readTimes;
	}

	public void setReadTimes(int readTimes) {
		this.readTimes = readTimes;
	}

	public void setCollectTimes(int collectTimes) {
		this.collectTimes = collectTimes;
	}

	public void setAppealTimes(int appealTimes) {
		this.appealTimes = appealTimes;
	}

	public void setIsCollect(String isCollect) {
		this.isCollect = isCollect;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCheckStatus() {
		return checkStatus;
	}

	public void setCheckStatus(int checkStatus) {
		this.checkStatus = checkStatus;
	}

	public String getBackReason() {
		return backReason;
	}

	public void setBackReason(String backReason) {
		this.backReason = backReason;
	}

	public void setBackTime(long backTime) {
		this.backTime = backTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setSortTime(long sortTime) {
		this.sortTime = sortTime;
	}

	public void setMobifier(int mobifier) {
		this.mobifier = mobifier;
	}

	public void setModifier(int modifier) {
		this.mobifier = modifier;
	}

	public long getMobifyTime() {
		return mobifyTime;
	}

	public void setMobifyTime(long mobifyTime) {
		this.mobifyTime = mobifyTime;
	}

	public void setModifyTime(long modifyTime) {
		this.mobifyTime = modifyTime;
	}

	public boolean isPersonAuth() {
		return person;
	}

	public boolean isVerified() {
		return person;
	}

	public void setPerson(boolean person) {
		this.person = person;
	}

	public void setVerified(boolean verified) {
		this.person = verified;
	}

	public boolean isEnterpriseAuth() {
		return enterprise;
	}

	public boolean isEnterpriseVerified() {
		return enterprise;
	}

	public void setEnterprise(boolean enterprise) {
		this.enterprise = enterprise;
	}

	public boolean isVip() {
		return vipShop;
	}

	public void setVipShop(boolean vipShop) {
		this.vipShop = vipShop;
	}

	/**
	 * getPhotos and getImages return the same array, which setImageList and setPhotos both
	 * replace.
	 */
	public String[] getPhotos() {
		return imageList;
	}

	public String[] getImages() {
		return imageList;
	}

	public void setImageList(String[] imageList) {
		this.imageList = imageList;
	}

	public void setPhotos(String[] photos) {
		this.imageList = photos;
	}

	public void setImageListBak(String[] imageListBak) {
		this.imageListBak = imageListBak;
	}

	public String[] getGoodsImageList() {
		return goodsImageList;
	}

	public void setGoodsImageList(String[] goodsImageList) {
		this.goodsImageList = goodsImageList;
	}

	public void setScoreList(String[] scoreList) {
		this.scoreList = scoreList;
	}

	public AccountInfo getOwner() {
		return account;
	}

	public void setAccount(AccountInfo account) {
		this.account = account;
	}

	public void setOwner(AccountInfo owner) {
		this.account = owner;
	}
}

/*
 * Holds one resume record as a mutable bean. Every accessor reads or writes a single field, with
 * no check or conversion, so null, empty text and zero pass through unchanged. Where two setters
 * share a field, the later call overwrites the earlier one, so a mapper that fills both names
 * keeps whichever it calls last. Some fields have a setter and no getter: modifiTime, modifier,
 * appealTimes, collectTimes, workTypeList and xzqhList. The array and account fields hold the
 * caller's references rather than copies, so later changes made through those references show up
 * here.
 */
package com.altaro.boss.model;

import java.io.Serializable;

/**
 * A worker's resume (job-seeker card). Each field is named after the JSON key that fills it; some
 * also have a plain synonym that the resume screens use (getName/setName for the contact in
 * contract, getPhone for tel, getAreaCode and getWorkAreaId for conXzqhDm, getAddress and
 * getWorkAreaName for conAddr, getAddrDesc for conDetailAddr, getImgList for images,
 * getWorkPlaces for workXzqhDms, getLatitude/getLongitude for lat/lng, getCreatedAt for
 * createTime). getId() is the resume's id and getCreator() its owner's; the account's status
 * and deposit are the owner's deposit badge.
 */
public class ProductInfo implements Serializable {

	/**
	 * The resume's id; like creator, it stays at the int default of 0 until it is set.
	 */
	private int id;
	private String workTypes;
	private String workTypesName;
	private String otherWorks;
	/**
	 * Read back only through getWorkPlaces; its only writer is setWorkXzqhDms.
	 */
	private String workXzqhDms;
	private String workXzqhMcs;
	private String title;
	private String personDetail;
	/**
	 * Stored as given with no range enforced, so a negative count is kept as is.
	 */
	private int workAges;
	/**
	 * Written by both setImages and setImgList and read by getImgList. It is separate from
	 * listImage and firstImage, and none of the three is derived from another here.
	 */
	private String images;
	private String contract;
	private String tel;
	private String conXzqhDm;
	private String conAddr;
	private String conDetailAddr;
	/**
	 * Longitude and latitude are kept as text and never parsed in this class, so their format is
	 * whatever the caller stored.
	 */
	private String lng;
	private String lat;
	/**
	 * Distance text, also stored unparsed; nothing in this class computes it from lat and lng.
	 */
	private String disKm;
	private int status;
	private String backReason;
	/**
	 * Filled by setCreateTime or setCreatedAt and read by getCreatedAt; it is 0 until either one
	 * is called.
	 */
	private long createTime;
	/**
	 * Written by setModifiTime and setUpdatedAt but returned by no getter, so other code cannot
	 * read it through this class.
	 */
	private long modifiTime;
	private int creator;
	private int modifier;
	private int appealTimes;
	private int callTimes;
	private int collectTimes;
	private int readTimes;
	private String firstImage;
	private String headImage;
	/**
	 * Both flags start false and are independent of each other; the class sets no rule that only
	 * one of them may be true.
	 */
	private boolean person;
	private boolean enterprise;
	/**
	 * The three averages start at 0.0, which cannot be told apart from a real zero score.
	 */
	private double qualityAvg;
	private double attitudeAvg;
	private double ontimeAvg;
	private String code;
	/**
	 * Holds the caller's array itself. getListImage hands the same array back, so writing an
	 * element through either side changes this resume.
	 */
	private String[] listImage;
	/**
	 * Both arrays are stored by reference through setters only; nothing in this class reads them
	 * back.
	 */
	private WorkType[] workTypeList;
	private Region2[] xzqhList;
	private AccountInfo account;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getWorkTypes() {
		return workTypes;
	}

	public void setWorkTypes(String workTypes) {
		this.workTypes = workTypes;
	}

	public String getWorkTypesName() {
		return workTypesName;
	}

	public void setWorkTypesName(String workTypesName) {
		this.workTypesName = workTypesName;
	}

	public String getOtherWorks() {
		return otherWorks;
	}

	public void setOtherWorks(String otherWorks) {
		this.otherWorks = otherWorks;
	}

	public String getWorkPlaces() {
		return workXzqhDms;
	}

	public void setWorkXzqhDms(String workXzqhDms) {
		this.workXzqhDms = workXzqhDms;
	}

	public String getWorkXzqhMcs() {
		return workXzqhMcs;
	}

	public void setWorkXzqhMcs(String workXzqhMcs) {
		this.workXzqhMcs = workXzqhMcs;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPersonDetail() {
		return personDetail;
	}

	public void setPersonDetail(String personDetail) {
		this.personDetail = personDetail;
	}

	public int getWorkAges() {
		return workAges;
	}

	public void setWorkAges(int workAges) {
		this.workAges = workAges;
	}

	public String getImgList() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	/**
	 * Shares the images field with setImages, so calling both leaves the value of the later call.
	 * For example, setImages(a) followed by setImgList(b) leaves getImgList() returning b.
	 */
	public void setImgList(String imgList) {
		this.images = imgList;
	}

	public String getName() {
		return contract;
	}

	public void setContract(String contract) {
		this.contract = contract;
	}

	/**
	 * Writes contract, the same field setContract fills, so getName returns whichever value was
	 * set last.
	 */
	public void setName(String name) {
		this.contract = name;
	}

	public String getPhone() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	/**
	 * Writes the same field as setTel; whichever of the two is called last decides what getPhone
	 * returns.
	 */
	public void setPhone(String phone) {
		this.tel = phone;
	}

	public String getAreaCode() {
		return conXzqhDm;
	}

	/**
	 * Returns the same string as getAreaCode, since both read conXzqhDm.
	 */
	public String getWorkAreaId() {
		return conXzqhDm;
	}

	public void setConXzqhDm(String conXzqhDm) {
		this.conXzqhDm = conXzqhDm;
	}

	/**
	 * Alias of setConXzqhDm; both getAreaCode and getWorkAreaId see the result.
	 */
	public void setAreaCode(String areaCode) {
		this.conXzqhDm = areaCode;
	}

	public String getAddress() {
		return conAddr;
	}

	public String getWorkAreaName() {
		return conAddr;
	}

	public void setConAddr(String conAddr) {
		this.conAddr = conAddr;
	}

	public void setAddress(String address) {
		this.conAddr = address;
	}

	public String getAddrDesc() {
		return conDetailAddr;
	}

	public void setConDetailAddr(String conDetailAddr) {
		this.conDetailAddr = conDetailAddr;
	}

	/**
	 * Overwrites what setConDetailAddr stored, and setConDetailAddr overwrites what this stores.
	 */
	public void setAddrDesc(String addrDesc) {
		this.conDetailAddr = addrDesc;
	}

	public String getLongitude() {
		return lng;
	}

	/**
	 * The only writer of lng; latitude likewise has setLatitude as its only writer.
	 */
	public void setLongitude(String longitude) {
		this.lng = longitude;
	}

	public String getLatitude() {
		return lat;
	}

	public void setLatitude(String latitude) {
		this.lat = latitude;
	}

	public String getDisKm() {
		return disKm;
	}

	public void setDisKm(String disKm) {
		this.disKm = disKm;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getBackReason() {
		return backReason;
	}

	public void setBackReason(String backReason) {
		this.backReason = backReason;
	}

	public long getCreatedAt() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/**
	 * Alias of setCreateTime; the later of the two calls wins.
	 */
	public void setCreatedAt(long createdAt) {
		this.createTime = createdAt;
	}

	public void setModifiTime(long modifiTime) {
		this.modifiTime = modifiTime;
	}

	/**
	 * Alias of setModifiTime; the value goes into modifiTime, which no getter returns.
	 */
	public void setUpdatedAt(long updatedAt) {
		this.modifiTime = updatedAt;
	}

	public int getCreator() {
		return creator;
	}

	public void setCreator(int creator) {
		this.creator = creator;
	}

	public void setModifier(int modifier) {
		this.modifier = modifier;
	}

	public void setAppealTimes(int appealTimes) {
		this.appealTimes = appealTimes;
	}

	public int getCallTimes() {
		return callTimes;
	}

	public void setCallTimes(int callTimes) {
		this.callTimes = callTimes;
	}

	public void setCollectTimes(int collectTimes) {
		this.collectTimes = collectTimes;
	}

	public int getReadTimes() {
		return readTimes;
	}

	public void setReadTimes(int readTimes) {
		this.readTimes = readTimes;
	}

	public String getFirstImage() {
		return firstImage;
	}

	public void setFirstImage(String firstImage) {
		this.firstImage = firstImage;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public boolean isPerson() {
		return person;
	}

	public void setPerson(boolean person) {
		this.person = person;
	}

	public boolean isEnterprise() {
		return enterprise;
	}

	public void setEnterprise(boolean enterprise) {
		this.enterprise = enterprise;
	}

	public double getQualityAvg() {
		return qualityAvg;
	}

	public void setQualityAvg(double qualityAvg) {
		this.qualityAvg = qualityAvg;
	}

	public double getAttitudeAvg() {
		return attitudeAvg;
	}

	public void setAttitudeAvg(double attitudeAvg) {
		this.attitudeAvg = attitudeAvg;
	}

	public double getOntimeAvg() {
		return ontimeAvg;
	}

	public void setOntimeAvg(double ontimeAvg) {
		this.ontimeAvg = ontimeAvg;
	}

	/**
	 * The overall score text; none of the resume calls fills it.
	 */
	public String getCode() {
		return code;
	}

	/**
	 * Returns the stored array itself, not a copy, or null if none was set.
	 */
	public String[] getListImage() {
		return listImage;
	}

	public void setListImage(String[] listImage) {
		this.listImage = listImage;
	}

	public void setWorkTypeList(WorkType[] workTypeList) {
		this.workTypeList = workTypeList;
	}

	public void setXzqhList(Region2[] xzqhList) {
		this.xzqhList = xzqhList;
	}

	public AccountInfo getAccount() {
		return account;
	}

	/**
	 * Replaces the account reference; getAccount returns null until this is called, and again
	 * after null is passed.
	 */
	public void setAccount(AccountInfo account) {
		this.account = account;
	}
}

/*
 * A serializable bean that holds one work request as received from the server and as edited by the
 * publish screens. Many getters and setters are aliases that read or write the same field, so each
 * caller can use its own name while the value is stored once. When more than one alias setter is
 * called, the last call wins. Nothing is validated or copied: the image array and the takers list
 * are returned as the same references that were set. Unset flags read false, unset counts and
 * times read 0, and unset strings read null.
 */
package com.altaro.boss.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A work request (a job post). The server sends it under the key names; the publish and edit
 * screens use their own names for the same values (typeCodes for workTypes, typeNames and
 * recruitmentRange for workTypesName, detail and introduction for workDetail, picUrls for
 * images, districtCode and regionCode, addr and address, detailAddr and detailAddress for the
 * work's place in companyXzqhDm, companyAddr and companyDetailAddr, contacts for contract,
 * mobile and mobilePhone for tel,
 * showToAll and public for isShowAll, whether everyone may see the phone). creator is the
 * publisher, mobileInfos the people who took the work and personScore the score given to one of
 * them; the account's status and deposit are the publisher's deposit badge. takerExpanded and
 * showAllTakers only remember how the list of takers is shown.
 */
public class WorkItem implements Serializable {

	/**
	 * Read through both getId and getWorkId, so the two ids can never differ.
	 */
	private int id;
	/**
	 * Written by setWorkTypes or setTypeCodes and read back only through getTypeCodes.
	 */
	private String workTypes;
	/**
	 * Written by setWorkTypesName or setTypeNames and read back as getRecruitmentRange,
	 * getSubtitle and getTags.
	 */
	private String workTypesName;
	private String otherWorks;
	private String title;
	private String workDetail;
	/**
	 * The image string, the image array and the cover image are three separate fields; setting one
	 * never updates the others.
	 */
	private String images;
	private String[] listImage;
	private String firstImage;
	private String headImage;
	private String companyName;
	private String companyXzqhDm;
	private String companyAddr;
	private String companyDetailAddr;
	private String xzqhMc;
	/**
	 * Holds the contact's name, read back as getContacts or getOwnerName.
	 */
	private String contract;
	/**
	 * Written by setTel, setMobilePhone or setMobile.
	 */
	private String tel;
	private String conXzqhDm;
	private String conAddr;
	private String conDetailAddr;
	/**
	 * Longitude and latitude are kept as strings, exactly as they were set; nothing here parses or
	 * checks them.
	 */
	private String lng;
	private String lat;
	/**
	 * The distance text as supplied; this class never computes it.
	 */
	private String disKm;
	/**
	 * Defaults to false, so the phone counts as hidden until a setter turns it on; isPublic and
	 * isPhoneVisible both read this field.
	 */
	private boolean showAll;
	private int status;
	private String backReason;
	private long createTime;
	private long modifiTime;
	/**
	 * The publisher's id, read back as getOwnerId.
	 */
	private int creator;
	private int modifier;
	private int appealTimes;
	/**
	 * Read back as both getReservationCount and getReservationNum.
	 */
	private int callTimes;
	private int collectTimes;
	private int readTimes;
	/**
	 * Read back as isPersonAuth; enterprise below is read back as isEnterpriseAuth.
	 */
	private boolean person;
	private boolean enterprise;
	/**
	 * Because the class is Serializable, serializing an item with this field or the fields below
	 * set only works if their types are Serializable too.
	 */
	private AccountInfo account;
	private WorkType[] workTypeList;
	/**
	 * Stored as a LocationInfo and handed back unchanged by getPersonScore.
	 */
	private LocationInfo personScore;
	/**
	 * May be null until set; getMobileInfos and getTakers return this same list, so changing it
	 * through either getter changes the item.
	 */
	private ArrayList<MobileInfo> mobileInfos;
	/**
	 * UI state only: these flags are never set from the server's fields by anything in this class.
	 */
	private boolean takerExpanded;
	private boolean showAllTakers;

	public int getId() {
		return id;
	}

	public int getWorkId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTypeCodes() {
		return workTypes;
	}

	public void setWorkTypes(String workTypes) {
		this.workTypes = workTypes;
	}

	/**
	 * Alias of setWorkTypes, used by the publish and edit screens.
	 */
	public void setTypeCodes(String typeCodes) {
		this.workTypes = typeCodes;
	}

	public String getRecruitmentRange() {
		return workTypesName;
	}

	public String getSubtitle() {
		return workTypesName;
	}

	public String getTags() {
		return workTypesName;
	}

	public void setWorkTypesName(String workTypesName) {
		this.workTypesName = workTypesName;
	}

	/**
	 * Alias of setWorkTypesName.
	 */
	public void setTypeNames(String typeNames) {
		this.workTypesName = typeNames;
	}

	public String getOtherWorks() {
		return otherWorks;
	}

	public void setOtherWorks(String otherWorks) {
		this.otherWorks = otherWorks;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntroduction() {
		return workDetail;
	}

	public String getContent() {
		return workDetail;
	}

	public void setWorkDetail(String workDetail) {
		this.workDetail = workDetail;
	}

	/**
	 * setWorkDetail, setDetail and setIntroduction all overwrite the same detail text.
	 */
	public void setDetail(String detail) {
		this.workDetail = detail;
	}

	public void setIntroduction(String introduction) {
		this.workDetail = introduction;
	}

	public String getPicUrls() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public void setPicUrls(String picUrls) {
		this.images = picUrls;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public String[] getPics() {
		return listImage;
	}

	public void setListImage(String[] listImage) {
		this.listImage = listImage;
	}

	public String getCoverPic() {
		return firstImage;
	}

	public void setFirstImage(String firstImage) {
		this.firstImage = firstImage;
	}

	public String getAvatar() {
		return headImage;
	}

	public String getHeadUrl() {
		return headImage;
	}

	public String getHeadPath() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getRegionCode() {
		return companyXzqhDm;
	}

	public void setCompanyXzqhDm(String companyXzqhDm) {
		this.companyXzqhDm = companyXzqhDm;
	}

	/**
	 * setCompanyXzqhDm, setRegionCode and setDistrictCode all write the same region field.
	 */
	public void setRegionCode(String regionCode) {
		this.companyXzqhDm = regionCode;
	}

	public void setDistrictCode(String districtCode) {
		this.companyXzqhDm = districtCode;
	}

	public String getAddress() {
		return companyAddr;
	}

	public void setCompanyAddr(String companyAddr) {
		this.companyAddr = companyAddr;
	}

	public void setAddress(String address) {
		this.companyAddr = address;
	}

	/**
	 * setCompanyAddr, setAddress and setAddr all write the same address.
	 */
	public void setAddr(String addr) {
		this.companyAddr = addr;
	}

	public String getDetailAddress() {
		return companyDetailAddr;
	}

	public void setCompanyDetailAddr(String companyDetailAddr) {
		this.companyDetailAddr = companyDetailAddr;
	}

	public void setDetailAddress(String detailAddress) {
		this.companyDetailAddr = detailAddress;
	}

	/**
	 * The third alias for the detailed address.
	 */
	public void setDetailAddr(String detailAddr) {
		this.companyDetailAddr = detailAddr;
	}

	public String getAreaName() {
		return xzqhMc;
	}

	public void setXzqhMc(String xzqhMc) {
		this.xzqhMc = xzqhMc;
	}

	public String getContacts() {
		return contract;
	}

	public String getOwnerName() {
		return contract;
	}

	public void setContract(String contract) {
		this.contract = contract;
	}

	public void setContacts(String contacts) {
		this.contract = contacts;
	}

	public String getMobilePhone() {
		return tel;
	}

	public String getOwnerTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setMobilePhone(String mobilePhone) {
		this.tel = mobilePhone;
	}

	public void setMobile(String mobile) {
		this.tel = mobile;
	}

	public void setConXzqhDm(String conXzqhDm) {
		this.conXzqhDm = conXzqhDm;
	}

	public void setConAddr(String conAddr) {
		this.conAddr = conAddr;
	}

	public void setConDetailAddr(String conDetailAddr) {
		this.conDetailAddr = conDetailAddr;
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

	public boolean isPublic() {
		return showAll;
	}

	public boolean isPhoneVisible() {
		return showAll;
	}

	public void setShowAll(boolean showAll) {
		this.showAll = showAll;
	}

	/**
	 * The parameter cannot be named public because that is a Java keyword.
	 */
	public void setPublic(boolean publicValue) {
		this.showAll = publicValue;
	}

	public void setShowToAll(boolean showToAll) {
		this.showAll = showToAll;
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

	public long getCreateTime() {
		return createTime;
	}

	public long getTime() {
		return createTime;
	}

	/**
	 * getCreateTime, getTime and getPublishTime all return the same creation value.
	 */
	public long getPublishTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setModifiTime(long modifiTime) {
		this.modifiTime = modifiTime;
	}

	public int getOwnerId() {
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

	public int getReservationCount() {
		return callTimes;
	}

	public int getReservationNum() {
		return callTimes;
	}

	public void setCallTimes(int callTimes) {
		this.callTimes = callTimes;
	}

	public void setCollectTimes(int collectTimes) {
		this.collectTimes = collectTimes;
	}

	public int getReadCount() {
		return readTimes;
	}

	public void setReadTimes(int readTimes) {
		this.readTimes = readTimes;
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

	public void setWorkTypeList(WorkType[] workTypeList) {
		this.workTypeList = workTypeList;
	}

	public LocationInfo getPersonScore() {
		return personScore;
	}

	public void setPersonScore(LocationInfo personScore) {
		this.personScore = personScore;
	}

	public ArrayList<MobileInfo> getMobileInfos() {
		return mobileInfos;
	}

	/**
	 * Same list as getMobileInfos.
	 */
	public ArrayList<MobileInfo> getTakers() {
		return mobileInfos;
	}

	public void setMobileInfos(ArrayList<MobileInfo> mobileInfos) {
		this.mobileInfos = mobileInfos;
	}

	public boolean isTakerExpanded() {
		return takerExpanded;
	}

	public void setTakerExpanded(boolean takerExpanded) {
		this.takerExpanded = takerExpanded;
	}

	public boolean isShowAllTakers() {
		return showAllTakers;
	}

	public void setShowAllTakers(boolean showAllTakers) {
		this.showAllTakers = showAllTakers;
	}
}

/*
 * Holds one authentication submission, personal or enterprise, filled through setters and read
 * through several alias getters. Several aliases share a field. name backs getName, getRealName
 * and getLegalPersonName, and cardId backs getCardId, getIdCard and getIdentityNo. posiImage,
 * negaImage, peoImage and faceImage each have a second getter, and peoImage and faceImage also
 * have a second setter. Writing through any alias changes what every other alias of that field
 * returns.
 */
package com.altaro.boss.model;

import java.io.Serializable;

/**
 * A personal or enterprise authentication. Personal: name is the real name, cardId the identity
 * number, posiImage/negaImage the front and back of the identity card, peoImage the holder's
 * photo with the card and faceImage the face photo. Enterprise: name is the legal person,
 * enterName the enterprise's name, licenceImage the business licence. status 3 means passed.
 */
public class AuthInfo implements Serializable {

	private int id;
	private long createTime;
	/**
	 * mobifyTime and mobifier have setters only and cannot be read back from this class.
	 */
	private long mobifyTime;
	private int mobifier;
	/**
	 * status is the only state field with a getter. The back* fields record a refusal, but only
	 * backReason can be read back.
	 */
	private int status;
	private String name;
	private String cardId;
	private String posiImage;
	private String negaImage;
	private String peoImage;
	private String faceImage;
	private String enterName;
	private String licenceImage;
	/**
	 * backReason is set together with backTime and backer, yet only backReason has a getter.
	 */
	private String backReason;
	private long backTime;
	private int backer;
	private String mobile;
	private String backerStr;
	private String modifyStr;
	private String createStr;

	public void setId(int id) {
		this.id = id;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setMobifyTime(long mobifyTime) {
		this.mobifyTime = mobifyTime;
	}

	public void setMobifier(int mobifier) {
		this.mobifier = mobifier;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRealName() {
		return name;
	}

	/**
	 * setRealName writes the same name field as setName, so whichever of the two runs last wins.
	 */
	public void setRealName(String realName) {
		this.name = realName;
	}

	/**
	 * getLegalPersonName is the enterprise reading of name. No separate field exists, so a record
	 * holds one name for either kind.
	 */
	public String getLegalPersonName() {
		return name;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getIdCard() {
		return cardId;
	}

	public String getIdentityNo() {
		return cardId;
	}

	public String getPosiImage() {
		return posiImage;
	}

	public void setPosiImage(String posiImage) {
		this.posiImage = posiImage;
	}

	public String getIdentityFrontImg() {
		return posiImage;
	}

	public String getNegaImage() {
		return negaImage;
	}

	public void setNegaImage(String negaImage) {
		this.negaImage = negaImage;
	}

	public String getIdentityBackImg() {
		return negaImage;
	}

	public String getPeoImage() {
		return peoImage;
	}

	public void setPeoImage(String peoImage) {
		this.peoImage = peoImage;
	}

	public String getPeoImg() {
		return peoImage;
	}

	/**
	 * setPeoImg and setPeoImage both write peoImage.
	 */
	public void setPeoImg(String peoImg) {
		this.peoImage = peoImg;
	}

	public String getFaceImage() {
		return faceImage;
	}

	public void setFaceImage(String faceImage) {
		this.faceImage = faceImage;
	}

	public String getFaceImg() {
		return faceImage;
	}

	/**
	 * setFaceImg and setFaceImage both write faceImage.
	 */
	public void setFaceImg(String faceImg) {
		this.faceImage = faceImg;
	}

	public String getEnterpriceName() {
		return enterName;
	}

	/**
	 * getEnterpriceName and getEnterpriseFullName both return enterName, which only setEnterName
	 * sets.
	 */
	public String getEnterpriseFullName() {
		return enterName;
	}

	public void setEnterName(String enterName) {
		this.enterName = enterName;
	}

	public String getLicenceImage() {
		return licenceImage;
	}

	public void setLicenceImage(String licenceImage) {
		this.licenceImage = licenceImage;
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

	public void setBacker(int backer) {
		this.backer = backer;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setBackerStr(String backerStr) {
		this.backerStr = backerStr;
	}

	public void setModifyStr(String modifyStr) {
		this.modifyStr = modifyStr;
	}

	public void setCreateStr(String createStr) {
		this.createStr = createStr;
	}
}

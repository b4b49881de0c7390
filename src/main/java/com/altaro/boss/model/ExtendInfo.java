package com.altaro.boss.model;

import java.io.Serializable;

/**
 * The user's promoter ("extend") application and promotion page: status and remark (the reason
 * a refusal gives) of the application; num people invited, the QR code image, the invitation
 * link (codeUrl) and the recommendation text of the page.
 */
public class ExtendInfo implements Serializable {

	private int userId;
	private int status;
	private long applyTime;
	private String remark;
	private int num;
	private String image;
	private String codeUrl;
	private String recomText;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setApplyTime(long applyTime) {
		this.applyTime = applyTime;
	}

	public String getRefuseReason() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getExtendCount() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getQrCodePath() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getExtendUrl() {
		return codeUrl;
	}

	public void setCodeUrl(String codeUrl) {
		this.codeUrl = codeUrl;
	}

	public String getExtendContent() {
		return recomText;
	}

	public void setRecomText(String recomText) {
		this.recomText = recomText;
	}
}

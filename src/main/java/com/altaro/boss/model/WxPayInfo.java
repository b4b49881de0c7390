/*
 * A plain holder for the WeChat Pay order parameters. The setters take the server's all-lowercase
 * key names (appid, partnerid, prepayid, noncestr, timestamp), while the getters use camel case.
 * Each pair therefore maps one server key to one getter.
 */
package com.altaro.boss.model;

/**
 * The parameters the server returns for a WeChat Pay payment, copied into the SDK's PayReq.
 */
public class WxPayInfo {

	private String appId;
	private String partnerId;
	private String prepayId;
	private String nonceStr;
	private String timeStamp;
	private String packageValue;
	private String sign;
	private String tradeNo;

	public String getAppId() {
		return appId;
	}

	public void setAppid(String appid) {
		this.appId = appid;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerid(String partnerid) {
		this.partnerId = partnerid;
	}

	public String getPrepayId() {
		return prepayId;
	}

	public void setPrepayid(String prepayid) {
		this.prepayId = prepayid;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public void setNoncestr(String noncestr) {
		this.nonceStr = noncestr;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimestamp(String timestamp) {
		this.timeStamp = timestamp;
	}

	public String getPackageValue() {
		return packageValue;
	}

	/**
	 * Named setPackage for the server key; the field is packageValue because package is a Java
	 * keyword.
	 */
	public void setPackage(String packageValue) {
		this.packageValue = packageValue;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	/**
	 * Filled from the outTradeNo key and read back as getTradeNo.
	 */
	public void setOutTradeNo(String outTradeNo) {
		this.tradeNo = outTradeNo;
	}
}

/*
 * Holds the Alipay order fields as strings, set one by one; each field can be read back except
 * inputCharset, paymentType, service and signType, which have setters only.
 */
package com.altaro.boss.model;

/**
 * The order parameters the server returns for an Alipay payment; the deposit screen builds the
 * order string for the Alipay SDK from them.
 */
public class AlipayOrder {

	/**
	 * In Alipay's parameter set, partner is the merchant's id and outTradeNo is the merchant's own
	 * order number.
	 */
	private String partner;
	private String outTradeNo;
	private String body;
	private String subject;
	/**
	 * The total is kept as a String, so the amount passes on exactly as received, with no parsing
	 * or rounding here.
	 */
	private String totalFee;
	/**
	 * notifyUrl, returnUrl and showUrl are stored as given; this class neither checks nor builds
	 * them.
	 */
	private String notifyUrl;
	private String sellerId;
	private String sellerEmail;
	private String returnUrl;
	private String showUrl;
	private String inputCharset;
	private String paymentType;
	private String service;
	private String signType;
	/**
	 * The signature is stored as received and read back through getSign; signType, the field
	 * beside it, can only be set.
	 */
	private String sign;

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public String getSellerEmail() {
		return sellerEmail;
	}

	public void setSellerEmail(String sellerEmail) {
		this.sellerEmail = sellerEmail;
	}

	public String getReturnUrl() {
		return returnUrl;
	}

	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}

	public String getShowUrl() {
		return showUrl;
	}

	public void setShowUrl(String showUrl) {
		this.showUrl = showUrl;
	}

	public void setInputCharset(String inputCharset) {
		this.inputCharset = inputCharset;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public void setService(String service) {
		this.service = service;
	}

	public void setSignType(String signType) {
		this.signType = signType;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}

package com.altaro.boss.model;

/**
 * Another user's profile page: the user, their resume and their shop (either may be null).
 */
public class OtherAccountData {

	private UserInfo userInfo;
	private ProductInfo personInfo;
	private CompanyInfo shopInfo;

	public UserInfo getUser() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public ProductInfo getResume() {
		return personInfo;
	}

	public void setPersonInfo(ProductInfo personInfo) {
		this.personInfo = personInfo;
	}

	public CompanyInfo getShop() {
		return shopInfo;
	}

	public void setShopInfo(CompanyInfo shopInfo) {
		this.shopInfo = shopInfo;
	}
}

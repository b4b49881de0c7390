/*
 * Holds one user's data as a mutable bean that is not Serializable. Every accessor except
 * isAuthenticated reads or writes one field with no check. Many names map to the same field, so
 * the last setter called for a field decides what all of its getters return. The three region
 * codes (xzqhDm, companyXzqhDm and conXzqhDm) and the two address pairs are kept apart, and
 * several look-alike names reach different ones. The only computed value is isAuthenticated, which
 * combines the two auth flags.
 */
package com.altaro.boss.model;

/**
 * A user: the logged-in one (kept by data.session.UserDao) or another one shown on a profile.
 * Besides the server's names the screens use their own for several values: the contact (contract,
 * conXzqhDm, conAddr, conDetailAddr) is also the user's own address (regionCode, address and
 * detailedAddress, the area and person* names), the company address (companyAddr,
 * companyDetailAddr) is also addressName and the company* names; isReceive and isMessage are the
 * push settings. The account is the user's deposit (getDeposit()).
 */
public class UserInfo {

	private int id;
	/**
	 * Kept as an int and only copied in and out here.
	 */
	private int token;
	private String mobile;
	private String userName;
	private String nickName;
	private String headImage;
	/**
	 * The user's own xzqhDm, written by setXzqhDm or setXzqhCode; it is not the value
	 * getRegionCode returns.
	 */
	private String xzqhDm;
	/**
	 * Stored as a raw int; this class gives its values no meaning.
	 */
	private int sex;
	/**
	 * The birth date is kept as text and read by getBornDate or getBirthday; it is never parsed
	 * here.
	 */
	private String bornDate;
	private int isReceive;
	private int isMessage;
	/**
	 * Like isReceive and isMessage, isExtend is an int flag, and each of the three accepts any
	 * int.
	 */
	private int isExtend;
	private boolean vipShop;
	/**
	 * Written by setPerson, setPersonAuthed and setFirstAuthPassed; read by isPerson, isPersonAuth
	 * and isPersonalAuth.
	 */
	private boolean person;
	/**
	 * Five setters write this flag; isEnterPrice and isEnterpriseAuth read it.
	 */
	private boolean enterprise;
	private int companyId;
	private String companyName;
	private String companyXzqhDm;
	private String companyAddr;
	/**
	 * Read by getCompanyDetailAddr and getCompanyAddress; getCompanyArea, by contrast, returns
	 * companyAddr.
	 */
	private String companyDetailAddr;
	/**
	 * The contact's name, returned by getContact, getContacts and getContactName.
	 */
	private String contract;
	private String conXzqhDm;
	private String conAddr;
	private String conDetailAddr;
	private AccountInfo account;

	public int getId() {
		return id;
	}

	public int getUserId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUserId(int userId) {
		this.id = userId;
	}

	public int getToken() {
		return token;
	}

	public void setToken(int token) {
		this.token = token;
	}

	public String getMobile() {
		return mobile;
	}

	/**
	 * Reads mobile. There is no setPhone, so the number is stored only through setMobile.
	 */
	public String getPhone() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * Reads userName, which both setUserName and setUsername write.
	 */
	public String getUsername() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUsername(String username) {
		this.userName = username;
	}

	public String getNickname() {
		return nickName;
	}

	public String getNickName() {
		return nickName;
	}

	/**
	 * Returns the nickname, not userName.
	 */
	public String getName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setNickname(String nickname) {
		this.nickName = nickname;
	}

	public String getHeadImage() {
		return headImage;
	}

	public String getAvatar() {
		return headImage;
	}

	public String getHeadUrl() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public void setAvatar(String avatar) {
		this.headImage = avatar;
	}

	public String getXzqhDm() {
		return xzqhDm;
	}

	public void setXzqhDm(String xzqhDm) {
		this.xzqhDm = xzqhDm;
	}

	/**
	 * Writes xzqhDm, the user's own code, not the contact's conXzqhDm.
	 */
	public void setXzqhCode(String xzqhCode) {
		this.xzqhDm = xzqhCode;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBornDate() {
		return bornDate;
	}

	public String getBirthday() {
		return bornDate;
	}

	public void setBornDate(String bornDate) {
		this.bornDate = bornDate;
	}

	public void setBirthday(String birthday) {
		this.bornDate = birthday;
	}

	public int getIsReceive() {
		return isReceive;
	}

	public int getReceivePush() {
		return isReceive;
	}

	/**
	 * A third reader of isReceive, returning the same value as getIsReceive.
	 */
	public int getPushState() {
		return isReceive;
	}

	public void setIsReceive(int isReceive) {
		this.isReceive = isReceive;
	}

	public void setReceive(int receive) {
		this.isReceive = receive;
	}

	public void setReceivePush(int receivePush) {
		this.isReceive = receivePush;
	}

	/**
	 * Four setters share isReceive. For example, setIsReceive(1) followed by setPushState(0)
	 * leaves getIsReceive() at 0.
	 */
	public void setPushState(int pushState) {
		this.isReceive = pushState;
	}

	public int getIsMessage() {
		return isMessage;
	}

	public int getMessagePush() {
		return isMessage;
	}

	public void setIsMessage(int isMessage) {
		this.isMessage = isMessage;
	}

	public void setMessage(int message) {
		this.isMessage = message;
	}

	public void setMessagePush(int messagePush) {
		this.isMessage = messagePush;
	}

	public int getIsExtend() {
		return isExtend;
	}

	public void setIsExtend(int isExtend) {
		this.isExtend = isExtend;
	}

	public void setExtend(int extend) {
		this.isExtend = extend;
	}

	public boolean isVipShop() {
		return vipShop;
	}

	public boolean isVip() {
		return vipShop;
	}

	public void setVipShop(boolean vipShop) {
		this.vipShop = vipShop;
	}

	public boolean isPerson() {
		return person;
	}

	public boolean isPersonAuth() {
		return person;
	}

	public boolean isPersonalAuth() {
		return person;
	}

	public void setPerson(boolean person) {
		this.person = person;
	}

	public void setPersonAuthed(boolean personAuthed) {
		this.person = personAuthed;
	}

	/**
	 * Writes the personal flag, the same one setPerson writes.
	 */
	public void setFirstAuthPassed(boolean firstAuthPassed) {
		this.person = firstAuthPassed;
	}

	public boolean isEnterPrice() {
		return enterprise;
	}

	public boolean isEnterpriseAuth() {
		return enterprise;
	}

	public void setEnterPrice(boolean enterPrice) {
		this.enterprise = enterPrice;
	}

	public void setEnterPrise(boolean enterPrise) {
		this.enterprise = enterPrise;
	}

	public void setEnterprise(boolean enterprise) {
		this.enterprise = enterprise;
	}

	public void setEnterpriceAuthed(boolean enterpriceAuthed) {
		this.enterprise = enterpriceAuthed;
	}

	/**
	 * Writes the enterprise flag, so it also changes what isEnterPrice() returns.
	 */
	public void setSecondAuthPassed(boolean secondAuthPassed) {
		this.enterprise = secondAuthPassed;
	}

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyXzqhDm() {
		return companyXzqhDm;
	}

	public void setCompanyXzqhDm(String companyXzqhDm) {
		this.companyXzqhDm = companyXzqhDm;
	}

	/**
	 * Writes companyXzqhDm, which is kept apart from both other region codes.
	 */
	public void setCompanyXzqhCode(String companyXzqhCode) {
		this.companyXzqhDm = companyXzqhCode;
	}

	public String getCompanyAddr() {
		return companyAddr;
	}

	public String getAddressName() {
		return companyAddr;
	}

	public String getCompanyArea() {
		return companyAddr;
	}

	public void setCompanyAddr(String companyAddr) {
		this.companyAddr = companyAddr;
	}

	/**
	 * Writes companyAddr; setAddress, despite the similar name, writes conAddr instead.
	 */
	public void setAddressName(String addressName) {
		this.companyAddr = addressName;
	}

	public String getCompanyDetailAddr() {
		return companyDetailAddr;
	}

	public String getCompanyAddress() {
		return companyDetailAddr;
	}

	public void setCompanyDetailAddr(String companyDetailAddr) {
		this.companyDetailAddr = companyDetailAddr;
	}

	public String getContact() {
		return contract;
	}

	public String getContacts() {
		return contract;
	}

	public String getContactName() {
		return contract;
	}

	public void setContract(String contract) {
		this.contract = contract;
	}

	public void setContact(String contact) {
		this.contract = contact;
	}

	public void setContacts(String contacts) {
		this.contract = contacts;
	}

	public String getContactXzqhDm() {
		return conXzqhDm;
	}

	/**
	 * Returns the contact's conXzqhDm, not the user's xzqhDm field.
	 */
	public String getRegionCode() {
		return conXzqhDm;
	}

	public String getAreaCode() {
		return conXzqhDm;
	}

	public String getAreaId() {
		return conXzqhDm;
	}

	public void setConXzqhDm(String conXzqhDm) {
		this.conXzqhDm = conXzqhDm;
	}

	public void setContractXzqhCode(String contractXzqhCode) {
		this.conXzqhDm = contractXzqhCode;
	}

	public void setContactXzqhDm(String contactXzqhDm) {
		this.conXzqhDm = contactXzqhDm;
	}

	public void setRegionCode(String regionCode) {
		this.conXzqhDm = regionCode;
	}

	public String getContactAddr() {
		return conAddr;
	}

	public String getAddress() {
		return conAddr;
	}

	public String getContactAddress() {
		return conAddr;
	}

	/**
	 * getPersonArea returns conAddr, while getPersonAddress returns conDetailAddr.
	 */
	public String getPersonArea() {
		return conAddr;
	}

	public String getAreaName() {
		return conAddr;
	}

	/**
	 * Another reader of conAddr, sharing its value with getAddress and getAreaName.
	 */
	public String getWorkPlace() {
		return conAddr;
	}

	public void setConAddr(String conAddr) {
		this.conAddr = conAddr;
	}

	public void setContractAddr(String contractAddr) {
		this.conAddr = contractAddr;
	}

	public void setContactAddr(String contactAddr) {
		this.conAddr = contactAddr;
	}

	/**
	 * Writes conAddr; the company address is written only through setCompanyAddr or
	 * setAddressName.
	 */
	public void setAddress(String address) {
		this.conAddr = address;
	}

	public String getContactDetailAddr() {
		return conDetailAddr;
	}

	public String getDetailedAddress() {
		return conDetailAddr;
	}

	public String getDetailAddress() {
		return conDetailAddr;
	}

	public String getPersonAddress() {
		return conDetailAddr;
	}

	public void setConDetailAddr(String conDetailAddr) {
		this.conDetailAddr = conDetailAddr;
	}

	public void setContractDetailAddr(String contractDetailAddr) {
		this.conDetailAddr = contractDetailAddr;
	}

	public void setContactDetailAddr(String contactDetailAddr) {
		this.conDetailAddr = contactDetailAddr;
	}

	public void setDetailedAddress(String detailedAddress) {
		this.conDetailAddr = detailedAddress;
	}

	public AccountInfo getAccount() {
		return account;
	}

	/**
	 * Returns the same reference as getAccount, which is null until one of the three account
	 * setters runs.
	 */
	public AccountInfo getDeposit() {
		return account;
	}

	public void setAccount(AccountInfo account) {
		this.account = account;
	}

	public void setAccountInfo(AccountInfo accountInfo) {
		this.account = accountInfo;
	}

	/**
	 * The third setter writing account; the last of setAccount, setAccountInfo and setDepositInfo
	 * to be called wins.
	 */
	public void setDepositInfo(AccountInfo depositInfo) {
		this.account = depositInfo;
	}

	/**
	 * Whether the user passed personal or enterprise authentication.
	 */
	public boolean isAuthenticated() {
		// True when either flag is set. For example, person true with enterprise false gives true,
		// while a fresh object, where both flags default to false, gives false.
		return person || enterprise;
	}
}

package com.altaro.boss.model;

import java.io.Serializable;

/**
 * A user's account: balance, deposit and withdrawals. The server's "account" object
 * {id, status, needModifyPaypsw, balance, deposit, withdrawals, grade, isCancelDeposit, goldNum}.
 * It is also the deposit object that getDeposit() returns on UserInfo, WorkItem and OrderInfo2
 * (getOwner() on CompanyInfo): status is the deposit state (0 none, 1 and 2 the two badge
 * levels) and deposit the amount, so the deposit readers (getState, getDepositState,
 * getAmount...) read those.
 */
public class AccountInfo implements Serializable {

	private int accountId;
	private int status;
	private int needModifyPayPsw;
	private double balance;
	private double deposit;
	private double withDrawals;
	private int grade;
	private int isCancelDeposit;
	private int goldNum;

	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public void setId(int id) {
		this.accountId = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getState() {
		return status;
	}

	public int getDepositState() {
		return status;
	}

	public int getDepositStatus() {
		return status;
	}

	public int getNeedModifyPayPsw() {
		return needModifyPayPsw;
	}

	public void setNeedModifyPayPsw(int needModifyPayPsw) {
		this.needModifyPayPsw = needModifyPayPsw;
	}

	public void setNeedModifyPaypsw(int needModifyPaypsw) {
		this.needModifyPayPsw = needModifyPaypsw;
	}

	public void setNeedModifyPayPassword(int needModifyPayPassword) {
		this.needModifyPayPsw = needModifyPayPassword;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public double getDeposit() {
		return deposit;
	}

	public void setDeposit(double deposit) {
		this.deposit = deposit;
	}

	public double getAmount() {
		return deposit;
	}

	public double getDepositAmount() {
		return deposit;
	}

	public double getWithDrawals() {
		return withDrawals;
	}

	public void setWithDrawals(double withDrawals) {
		this.withDrawals = withDrawals;
	}

	public void setWithdrawals(double withdrawals) {
		this.withDrawals = withdrawals;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public int getIsCancelDeposit() {
		return isCancelDeposit;
	}

	public void setIsCancelDeposit(int isCancelDeposit) {
		this.isCancelDeposit = isCancelDeposit;
	}

	public void setCancelDeposit(int cancelDeposit) {
		this.isCancelDeposit = cancelDeposit;
	}

	public int getGold() {
		return goldNum;
	}

	public void setGoldNum(int goldNum) {
		this.goldNum = goldNum;
	}
}

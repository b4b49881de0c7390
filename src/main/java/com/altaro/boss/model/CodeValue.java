package com.altaro.boss.model;

import java.io.Serializable;

/**
 * An entry of the code/value dictionary (ActivityType, BankItem, ShopType, UnitWord, WorkType):
 * its code, and its value, the entry's name.
 */
public class CodeValue implements Serializable {

	private int code;
	private String value;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getValue() {
		return value;
	}

	public String getName() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

/*
 * Wraps a dictionary row that serves as a hot search word. Every field is write-only except value,
 * which callers read as getKeyword.
 */
package com.altaro.boss.model;

/**
 * A hot search word from the code dictionary; its value is the word.
 */
public class HotKeyword {

	private int id;
	private int code;
	private String codeType;
	private int parentCode;
	private String value;
	private int sortnum;
	private int status;

	public void setId(int id) {
		this.id = id;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setCodeType(String codeType) {
		this.codeType = codeType;
	}

	public void setParentCode(int parentCode) {
		this.parentCode = parentCode;
	}

	/**
	 * Returns the dictionary value as the display text. No getter returns code, parentCode or
	 * sortnum.
	 */
	public String getKeyword() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setSortnum(int sortnum) {
		this.sortnum = sortnum;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}

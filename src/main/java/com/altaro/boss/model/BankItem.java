package com.altaro.boss.model;

/**
 * A withdrawal bank from the code/value dictionary; its value is the bank's name.
 */
public class BankItem {

	private int code;
	private String value;
	protected boolean checked;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getName() {
		return value;
	}

	public boolean isChecked() {
		return checked;
	}
}

package com.altaro.boss.model;

/**
 * An activity type from the code/value dictionary. The type list screen reads the code as the
 * type's id and the value as its name.
 */
public class ActivityType {

	private int code;
	private String value;
	private int status;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getId() {
		return code;
	}

	public void setId(int id) {
		this.code = id;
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

	public void setName(String name) {
		this.value = name;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}

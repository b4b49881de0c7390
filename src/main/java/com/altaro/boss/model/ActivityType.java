package com.altaro.boss.model;

/**
 * An activity type from the code/value dictionary. The type list screen reads the code as the
 * type's id and the value as its name.
 */
public class ActivityType extends CodeValue {

	private int status;

	public int getId() {
		return getCode();
	}

	public void setId(int id) {
		setCode(id);
	}

	public void setName(String name) {
		setValue(name);
	}

	public void setStatus(int status) {
		this.status = status;
	}
}

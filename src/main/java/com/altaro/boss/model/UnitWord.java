package com.altaro.boss.model;

/**
 * A unit of quantity from the code/value dictionary; its value is the unit's name.
 */
public class UnitWord {

	private int code;
	private String value;
	private boolean selected;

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

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setChecked(boolean checked) {
		this.selected = checked;
	}
}

package com.altaro.boss.model;

/**
 * A shop category from the code/value dictionary: value is its name, parentCode the parent
 * category's code (-1 for a top category) and rank its level (1 top, 2 sub). checked marks the
 * chosen ones.
 */
public class ShopType {

	private int code;
	private String value;
	private int parentCode;
	private int rank;
	private boolean checked;

	public int getCode() {
		return code;
	}

	public int getId() {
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

	public void setName(String name) {
		this.value = name;
	}

	public int getParentCode() {
		return parentCode;
	}

	public void setParentCode(int parentCode) {
		this.parentCode = parentCode;
	}

	public int getRank() {
		return rank;
	}

	public int getLevel() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setLevel(int level) {
		this.rank = level;
	}

	public boolean isChecked() {
		return checked;
	}

	public boolean isSelected() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setSelected(boolean selected) {
		this.checked = selected;
	}
}

package com.altaro.boss.model;

import java.io.Serializable;

/**
 * A work type from the code/value dictionary: value is its name, parentCode the code of the
 * group it belongs to (-1 for a group), grouping the set of types of which only one may be
 * chosen (-1 for none) and rank its level (1 group, 2 type).
 */
public class WorkType implements Serializable {

	private int code;
	private String value;
	private int parentCode;
	private int grouping;
	private int rank;
	private boolean selected;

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

	public int getGroupId() {
		return parentCode;
	}

	public void setParentCode(int parentCode) {
		this.parentCode = parentCode;
	}

	public int getGrouping() {
		return grouping;
	}

	public int getCategory() {
		return grouping;
	}

	public int getGroup() {
		return grouping;
	}

	public void setGrouping(int grouping) {
		this.grouping = grouping;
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

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}

package com.altaro.boss.model;

/**
 * A work type from the code/value dictionary: value is its name, parentCode the code of the
 * group it belongs to (-1 for a group), grouping the set of types of which only one may be
 * chosen (-1 for none) and rank its level (1 group, 2 type).
 */
public class WorkType extends CodeValueNode {

	private int grouping;
	private boolean selected;

	public int getGroupId() {
		return getParentCode();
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

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}

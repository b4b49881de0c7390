package com.altaro.boss.model;

/**
 * A unit of quantity from the code/value dictionary; its value is the unit's name.
 */
public class UnitWord extends CodeValue {

	private boolean selected;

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

package com.altaro.boss.model;

/**
 * A shop category from the code/value dictionary: value is its name, parentCode the parent
 * category's code (-1 for a top category) and rank its level (1 top, 2 sub). checked marks the
 * chosen ones.
 */
public class ShopType extends CodeValueNode {

	private boolean checked;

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

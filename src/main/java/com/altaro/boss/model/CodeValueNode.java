package com.altaro.boss.model;

/**
 * A code/value dictionary entry in a two-level tree of types (ShopType, WorkType): parentCode is
 * the code of the entry above it (-1 at the top) and rank its level (1 top, 2 below). The code is
 * also read as its id and the value set as its name.
 */
public class CodeValueNode extends CodeValue {

	private int parentCode;
	private int rank;

	public int getId() {
		return getCode();
	}

	public void setName(String name) {
		setValue(name);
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
}

package com.altaro.boss.model;

import java.io.Serializable;

/**
 * An administrative region (xzqh) from the prepackaged region database: xzqhDm is its code,
 * xzqhMc its name, sjXzqhDm the parent's code and xzqhRank its level (1 province, 2 city,
 * 3 district). The region file reader, the region table and the screens each use their own names
 * for these (code/dm, name, parentCode/parentDm, rank/level, id); checked marks the chosen
 * ones.
 */
public class Region2 implements Serializable {

	private int xzqhId;
	private String xzqhDm;
	private String xzqhMc;
	private String sjXzqhDm;
	private int status;
	private int xzqhType;
	private int xzqhRank;
	private String charName;
	private String pinyin;
	private String pinyinJc;
	private String xzqhMcJc;
	private boolean checked;

	public int getXzqhId() {
		return xzqhId;
	}

	public int getId() {
		return xzqhId;
	}

	public void setXzqhId(int xzqhId) {
		this.xzqhId = xzqhId;
	}

	public void setId(int id) {
		this.xzqhId = id;
	}

	public String getXzqhDm() {
		return xzqhDm;
	}

	public String getCode() {
		return xzqhDm;
	}

	public String getDm() {
		return xzqhDm;
	}

	public void setXzqhDm(String xzqhDm) {
		this.xzqhDm = xzqhDm;
	}

	public void setCode(String code) {
		this.xzqhDm = code;
	}

	public void setRegionCode(String regionCode) {
		this.xzqhDm = regionCode;
	}

	public String getXzqhMc() {
		return xzqhMc;
	}

	public String getName() {
		return xzqhMc;
	}

	public void setXzqhMc(String xzqhMc) {
		this.xzqhMc = xzqhMc;
	}

	public void setName(String name) {
		this.xzqhMc = name;
	}

	public void setRegionName(String regionName) {
		this.xzqhMc = regionName;
	}

	public String getSjXzqhDm() {
		return sjXzqhDm;
	}

	public String getParentCode() {
		return sjXzqhDm;
	}

	public String getParentDm() {
		return sjXzqhDm;
	}

	public void setSjXzqhDm(String sjXzqhDm) {
		this.sjXzqhDm = sjXzqhDm;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getXzqhType() {
		return xzqhType;
	}

	public void setXzqhType(int xzqhType) {
		this.xzqhType = xzqhType;
	}

	public int getXzqhRank() {
		return xzqhRank;
	}

	public int getRank() {
		return xzqhRank;
	}

	public int getLevel() {
		return xzqhRank;
	}

	public void setXzqhRank(int xzqhRank) {
		this.xzqhRank = xzqhRank;
	}

	public void setRank(int rank) {
		this.xzqhRank = rank;
	}

	public void setLevel(int level) {
		this.xzqhRank = level;
	}

	public String getCharName() {
		return charName;
	}

	public void setCharName(String charName) {
		this.charName = charName;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getPinyinJc() {
		return pinyinJc;
	}

	public void setPinyinJc(String pinyinJc) {
		this.pinyinJc = pinyinJc;
	}

	public String getXzqhMcJc() {
		return xzqhMcJc;
	}

	public void setXzqhMcJc(String xzqhMcJc) {
		this.xzqhMcJc = xzqhMcJc;
	}

	public void setBackMark1(String backMark1) {
		this.xzqhMcJc = backMark1;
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

	/**
	 * The region database keeps the parent's code in sj_xzqh_dm, which the region file reader
	 * passes as a number.
	 */
	public void setParentId(int parentId) {
		this.sjXzqhDm = String.valueOf(parentId);
	}

	/**
	 * The region file reader passes xzqh_type as text.
	 */
	public void setLevels(String levels) {
		try {
			this.xzqhType = Integer.parseInt(levels);
		} catch (NumberFormatException e) {
			this.xzqhType = 0;
		}
	}
}

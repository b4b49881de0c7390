package com.altaro.boss.model;

import java.io.Serializable;

/**
 * A score a worker received for a work (quality, attitude, ontime and the overall score, with
 * content and pictures). Two calls fill it: the score list under the key names (setScore,
 * setContent...) and the work list's personScore under other names (setSpeed for score, setName
 * for content, setStartTime for scroeTime...); each key is one field under both, and the
 * screens read the second names. getCity() is the scorer's name (userNames, or scoreStr).
 */
public class LocationInfo implements Serializable {

	private int id;
	private int themeId;
	private int themeType;
	private int userId;
	private int status;
	private int scorer;
	private String scoreStr;
	private long scoreTime;
	private double quality;
	private double attitude;
	private double ontime;
	private double score;
	private String content;
	private String images;
	private String workTypeNames;
	private String[] imageList;

	public void setId(int id) {
		this.id = id;
	}

	public void setRank(int rank) {
		this.id = rank;
	}

	public void setThemeId(int themeId) {
		this.themeId = themeId;
	}

	/**
	 * The work list call passes the themeId under this name; setScore(double) is the score.
	 */
	public void setScore(int score) {
		this.themeId = score;
	}

	public void setThemeType(int themeType) {
		this.themeType = themeType;
	}

	public void setCount(int count) {
		this.themeType = count;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setWidth(int width) {
		this.userId = width;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setHeight(int height) {
		this.status = height;
	}

	public void setScorer(int scorer) {
		this.scorer = scorer;
	}

	public void setDepth(int depth) {
		this.scorer = depth;
	}

	public String getCity() {
		return scoreStr;
	}

	public void setScoreStr(String scoreStr) {
		this.scoreStr = scoreStr;
	}

	public void setCity(String city) {
		this.scoreStr = city;
	}

	public long getStartTime() {
		return scoreTime;
	}

	public void setScoreTime(long scoreTime) {
		this.scoreTime = scoreTime;
	}

	public void setStartTime(long startTime) {
		this.scoreTime = startTime;
	}

	public void setQuality(double quality) {
		this.quality = quality;
	}

	public void setLatitude(double latitude) {
		this.quality = latitude;
	}

	public void setAttitude(double attitude) {
		this.attitude = attitude;
	}

	public void setLongitude(double longitude) {
		this.attitude = longitude;
	}

	public void setOntime(double ontime) {
		this.ontime = ontime;
	}

	public void setAltitude(double altitude) {
		this.ontime = altitude;
	}

	public double getSpeed() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public void setSpeed(double speed) {
		this.score = speed;
	}

	public String getName() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setName(String name) {
		this.content = name;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public void setCode(String code) {
		this.images = code;
	}

	public void setWorkTypeNames(String workTypeNames) {
		this.workTypeNames = workTypeNames;
	}

	public void setDistrict(String district) {
		this.workTypeNames = district;
	}

	public String[] getTags() {
		return imageList;
	}

	public void setImageList(String[] imageList) {
		this.imageList = imageList;
	}

	public void setTags(String[] tags) {
		this.imageList = tags;
	}
}

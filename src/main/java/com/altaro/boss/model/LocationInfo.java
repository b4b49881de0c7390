package com.altaro.boss.model;

import java.io.Serializable;

/**
 * A score a worker received for a work (quality, attitude, ontime and the overall score, with
 * content and pictures). Two calls fill it: the score list and the work list's personScore.
 * scoreStr is the scorer's name (the key scoreStr in the score list, userNames in personScore),
 * and scoreTime comes from the key scroeTime.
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

	public void setThemeId(int themeId) {
		this.themeId = themeId;
	}

	public void setThemeType(int themeType) {
		this.themeType = themeType;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setScorer(int scorer) {
		this.scorer = scorer;
	}

	public String getScoreStr() {
		return scoreStr;
	}

	public void setScoreStr(String scoreStr) {
		this.scoreStr = scoreStr;
	}

	public long getScoreTime() {
		return scoreTime;
	}

	public void setScoreTime(long scoreTime) {
		this.scoreTime = scoreTime;
	}

	public void setQuality(double quality) {
		this.quality = quality;
	}

	public void setAttitude(double attitude) {
		this.attitude = attitude;
	}

	public void setOntime(double ontime) {
		this.ontime = ontime;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public void setWorkTypeNames(String workTypeNames) {
		this.workTypeNames = workTypeNames;
	}

	public String[] getImageList() {
		return imageList;
	}

	public void setImageList(String[] imageList) {
		this.imageList = imageList;
	}
}

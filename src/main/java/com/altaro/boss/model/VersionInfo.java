package com.altaro.boss.model;

/**
 * The newest version of the app the server offers: its name, what changed (memo) and where to
 * download it.
 */
public class VersionInfo {

	private int currentVersion;
	private String versionName;
	private String memo;
	private String downUrl;

	public void setCurrentVersion(int currentVersion) {
		this.currentVersion = currentVersion;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getVersion() {
		return versionName;
	}

	public String getLatestVersion() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getContent() {
		return memo;
	}

	public String getUpdateContent() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getUrl() {
		return downUrl;
	}

	public String getDownloadUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}
}

package com.altaro.boss.model;

import java.io.File;
import java.io.Serializable;

/**
 * A picture on a form or in a gallery: the local file it is taken from and the remote url (the
 * uploaded key or address) once it is on the server. The screens read several names for each of
 * the two values, also straight from the fields: url, id, remoteKey and remoteUrl always hold the
 * remote url, path and localPath the local file. An empty remote url means "not uploaded yet".
 */
public class PicItem implements Serializable {

	/**
	 * Local files larger than this are compressed before they are uploaded.
	 */
	private static final long COMPRESS_ABOVE_BYTES = 200 * 1024;

	public String url;
	public String id;
	public String remoteKey;
	public String remoteUrl;
	public String path;
	public String localPath;
	private String link;
	private boolean local;
	private boolean checked;
	private int imageResId;

	private void setRemote(String remote) {
		this.url = remote;
		this.id = remote;
		this.remoteKey = remote;
		this.remoteUrl = remote;
	}

	private void setLocalFile(String file) {
		this.path = file;
		this.localPath = file;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		setRemote(url);
	}

	public String getRemoteKey() {
		return url;
	}

	public String getRemoteUrl() {
		return url;
	}

	public void setImageUrl(String imageUrl) {
		setRemote(imageUrl);
	}

	public String getUploadUrl() {
		return url;
	}

	public void setUploadUrl(String uploadUrl) {
		setRemote(uploadUrl);
	}

	public String getUploadedUrl() {
		return url;
	}

	public void setUploadedUrl(String uploadedUrl) {
		setRemote(uploadedUrl);
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		setLocalFile(path);
	}

	public String getLocalPath() {
		return path;
	}

	public void setLocalPath(String localPath) {
		setLocalFile(localPath);
	}

	public void setFilePath(String filePath) {
		setLocalFile(filePath);
	}

	/**
	 * Where the compressed picture is written: over the local file itself.
	 */
	public String getCompressedPath() {
		return path;
	}

	/**
	 * Whether the local file is big enough to be compressed before it is uploaded.
	 */
	public boolean needsCompress() {
		if (path == null || path.equals("")) {
			return false;
		}
		File file = new File(path);
		return file.isFile() && file.length() > COMPRESS_ABOVE_BYTES;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	/**
	 * True for a photo the camera screen took itself (its file is deleted when that screen is
	 * cancelled).
	 */
	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getImageResId() {
		return imageResId;
	}
}

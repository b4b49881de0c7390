/*
 * Plain id-and-title bean; both accessors read or write their field directly, unchecked.
 */
package com.altaro.boss.model;

/**
 * An entry of the help list.
 */
public class UserGuide {

	private int id;
	private String title;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}

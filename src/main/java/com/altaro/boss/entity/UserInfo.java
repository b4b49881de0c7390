package com.altaro.boss.entity;

import java.io.Serializable;

/**
 * A user in a list of people, such as those who liked a post: getId() is the user's id. The
 * likes a post detail screen hands to the liker list are model.Approval, which extends this.
 */
public class UserInfo implements Serializable {

	protected int userId;

	public int getId() {
		return userId;
	}
}

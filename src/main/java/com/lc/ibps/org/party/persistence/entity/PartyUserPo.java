/*
 * A user with an id and a name; getUserId returns the same id field, so getId and getUserId always
 * agree.
 */
package com.lc.ibps.org.party.persistence.entity;

import com.lc.ibps.api.base.model.User;

/**
 * 用户
 */
public class PartyUserPo implements User {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getUserId() {
		return id;
	}
}

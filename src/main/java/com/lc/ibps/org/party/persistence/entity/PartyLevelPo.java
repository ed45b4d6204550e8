/*
 * Holds only the id of a party level.
 */
package com.lc.ibps.org.party.persistence.entity;

/**
 * 参与者等级
 */
public class PartyLevelPo {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}

/*
 * Two party types, org and position, each with its string value.
 */
package com.lc.ibps.api.org.constant;

/**
 * 参与者类型
 */
public enum PartyType {
	ORG("org"), POSITION("position");

	private final String value;

	PartyType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}

/*
 * Holds one party relation type, orgManager, reached through key().
 */
package com.lc.ibps.api.org.constant;

/**
 * 参与者关系类型
 */
public enum PartyRelType {
	ORG_MANAGER("orgManager");

	private final String key;

	PartyRelType(String key) {
		this.key = key;
	}

	public String key() {
		return key;
	}
}

/*
 * Extraction policies keyed by "0" and "1", the values matched against a config's extract setting.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 人员提取策略：不提取，或提取为用户
 */
public enum ExtractType {
	EXACT_NOEXACT("0"), EXACT_EXACT_USER("1");

	private final String key;

	ExtractType(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}

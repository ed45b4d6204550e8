/*
 * Combination modes keyed by the symbols ||, && and !, which are matched against logicCal.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 人员计算结果的合并方式：或、与、排除
 */
public enum LogicType {
	OR("||"), AND("&&"), EXCLUDE("!");

	private final String key;

	LogicType(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}

/*
 * Automatic task kinds; only service exists, with the key "service".
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 自动任务类型
 */
public enum ServiceTaskType {
	SERVICE("service");

	private final String key;

	ServiceTaskType(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}

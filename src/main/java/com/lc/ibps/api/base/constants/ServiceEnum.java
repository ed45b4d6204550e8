/*
 * Names the two service kinds, each paired with a fixed lowercase code from getCode.
 */
package com.lc.ibps.api.base.constants;

/**
 * 服务类型：restful 或 webservice
 */
public enum ServiceEnum {
	RESTFUL("restful"), WEBSERVICE("webservice");

	private final String code;

	ServiceEnum(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}

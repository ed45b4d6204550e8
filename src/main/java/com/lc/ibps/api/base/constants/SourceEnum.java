/*
 * Names the three parameter value sources, each with a fixed lowercase code.
 */
package com.lc.ibps.api.base.constants;

/**
 * 服务参数的值来源：固定值、变量、脚本
 */
public enum SourceEnum {
	FIXED("fixed"), VAR("var"), SCRIPT("script");

	private final String code;

	SourceEnum(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}

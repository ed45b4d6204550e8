/*
 * Collects named string parameters for a service call; adding a key twice keeps the last value,
 * and an unknown key reads as null.
 */
package com.lc.ibps.cloud.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务调用请求：命名参数
 */
public class APIRequest {

	private final Map<String, String> parameters = new HashMap<String, String>();

	public void addParameters(String key, String value) {
		parameters.put(key, value);
	}

	public String getParameter(String key) {
		return parameters.get(key);
	}
}

/*
 * Result of a service call: fault and void flags, a list or an object.
 */
package com.lc.ibps.base.service.api.model;

import java.util.List;

/**
 * 服务调用结果
 */
public interface InvokeResult {
	boolean isFault();

	boolean isVoid();

	boolean isList();

	List<?> getList();

	Object getObject();
}

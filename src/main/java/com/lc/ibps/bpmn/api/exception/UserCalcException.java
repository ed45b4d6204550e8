/*
 * Unchecked BaseException subtype built from a message alone, with no cause.
 */
package com.lc.ibps.bpmn.api.exception;

import com.lc.ibps.base.core.exception.BaseException;

/**
 * 人员计算异常
 */
public class UserCalcException extends BaseException {

	private static final long serialVersionUID = 1L;

	public UserCalcException(String message) {
		super(message);
	}
}

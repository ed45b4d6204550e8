/*
 * Unchecked BaseException subtype built from a message alone, with no cause.
 */
package com.lc.ibps.bpmn.api.exception;

import com.lc.ibps.base.core.exception.BaseException;

/**
 * 流程执行异常
 */
public class WorkFlowException extends BaseException {

	private static final long serialVersionUID = 1L;

	public WorkFlowException(String message) {
		super(message);
	}
}

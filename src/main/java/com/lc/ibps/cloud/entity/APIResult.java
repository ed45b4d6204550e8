/*
 * Wraps a service answer and its data; it starts successful and only setCause turns it failed, so
 * null data alone does not mean failure.
 */
package com.lc.ibps.cloud.entity;

/**
 * 服务调用结果：数据、是否成功与失败原因
 */
public class APIResult<T> {

	private T data;
	private boolean success = true;
	private String cause;

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailed() {
		return !isSuccess();
	}

	public String getCause() {
		return cause;
	}

	/** Marks the result failed, for the given cause. */
	public void setCause(String cause) {
		this.cause = cause;
		this.success = false;
	}
}

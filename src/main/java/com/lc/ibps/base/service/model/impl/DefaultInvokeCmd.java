/*
 * Plain mutable holder for a call command. Each setter stores its value without checking it and
 * each getter returns it, so all three fields are null until set.
 */
package com.lc.ibps.base.service.model.impl;

import com.lc.ibps.base.service.api.model.InvokeCmd;

/**
 * 服务调用命令
 */
public class DefaultInvokeCmd implements InvokeCmd {

	private String address;
	private String operationName;
	private String jsonParam;

	@Override
	public String getAddress() {
		return address;
	}

	@Override
	public void setAddress(String address) {
		this.address = address;
	}

	@Override
	public String getOperationName() {
		return operationName;
	}

	@Override
	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

	@Override
	public String getJsonParam() {
		return jsonParam;
	}

	@Override
	public void setJsonParam(String jsonParam) {
		this.jsonParam = jsonParam;
	}
}

/*
 * Mutable call command holding a service address, an operation name, and parameters as one JSON
 * string.
 */
package com.lc.ibps.base.service.api.model;

/**
 * 服务调用命令：地址、操作名与 JSON 参数
 */
public interface InvokeCmd {
	String getAddress();

	void setAddress(String address);

	String getOperationName();

	void setOperationName(String operationName);

	String getJsonParam();

	void setJsonParam(String jsonParam);
}

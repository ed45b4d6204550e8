package com.lc.ibps.bpmn.plugin.execution.service.def;

import java.util.List;

/**
 * 单个服务调用的定义
 */
public class ServicePluginExecutionDefine {

	/** A url ending in WSDL is a web service. */
	private String url;
	/** POST or GET; for a web service, the operation. */
	private String method;
	/** N: a failing call stops the flow. */
	private String ignoreException;
	/**
	 * The kind of service; the url and method comments tell a web service apart.
	 */
	private String serviceType;
	/**
	 * Each entry names one parameter and where its value comes from.
	 */
	private List<ServicePluginExecutionInputParamDefine> inputParams;
	/** For a web service, e.g. [{"name":"return","value":"approver"}]: the variable that takes the answer. */
	private String output;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getIgnoreException() {
		return ignoreException;
	}

	public void setIgnoreException(String ignoreException) {
		this.ignoreException = ignoreException;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public List<ServicePluginExecutionInputParamDefine> getInputParams() {
		return inputParams;
	}

	public void setInputParams(List<ServicePluginExecutionInputParamDefine> inputParams) {
		this.inputParams = inputParams;
	}

	public String getOutput() {
		return output;
	}

	public void setOutput(String output) {
		this.output = output;
	}
}

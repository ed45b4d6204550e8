/*
 * Holds the ordered list of service calls for one service node; ServicePluginContext fills it from
 * XML or JSON, and ServicePlugin runs the entries in list order.
 */
package com.lc.ibps.bpmn.plugin.execution.service.def;

import com.lc.ibps.bpmn.plugin.core.plugindef.AbstractBpmExecutionPluginDefine;

import java.util.List;

/**
 * service 服务定义监听器
 */
public class ServicePluginDefine extends AbstractBpmExecutionPluginDefine {

	/**
	 * 服务监听器list
	 */
	private List<ServicePluginExecutionDefine> executionDefines;

	public List<ServicePluginExecutionDefine> getExecutionDefines() {
		return executionDefines;
	}

	public void setExecutionDefines(List<ServicePluginExecutionDefine> executionDefines) {
		this.executionDefines = executionDefines;
	}

}

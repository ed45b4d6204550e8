/*
 * A running execution: its node id and a variable map that can be read and written.
 */
package com.lc.ibps.bpmn.api.model.delegate;

import java.util.Map;

/**
 * 流程执行：当前节点与流程变量
 */
public interface BpmDelegateExecution {
	String getNodeId();

	Map<String, Object> getVariables();

	void setVariable(String name, Object value);
}

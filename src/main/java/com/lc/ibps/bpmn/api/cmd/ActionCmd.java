package com.lc.ibps.bpmn.api.cmd;

/**
 * 流程动作命令
 */
public interface ActionCmd {
	/** A variable the command carries between the steps of the action. */
	Object getTransitVars(String key);
}

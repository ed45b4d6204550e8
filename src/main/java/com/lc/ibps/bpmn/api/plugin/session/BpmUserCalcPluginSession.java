package com.lc.ibps.bpmn.api.plugin.session;

import java.util.Map;

/**
 * 人员计算插件会话
 */
public interface BpmUserCalcPluginSession {
	/** The process variables, e.g. startUser, prevUser, curUser, instanceId_. */
	Map<String, Object> getVariables();
}

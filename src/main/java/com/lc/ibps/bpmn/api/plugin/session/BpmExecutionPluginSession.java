/*
 * Session handing an execution plugin the running delegate execution.
 */
package com.lc.ibps.bpmn.api.plugin.session;

import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateExecution;

/**
 * 执行插件会话
 */
public interface BpmExecutionPluginSession {
	BpmDelegateExecution getBpmDelegateExecution();
}

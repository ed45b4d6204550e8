/*
 * Keeps one action command per instance id in a static concurrent map. Setting the same id again
 * replaces the command, and a null id or command throws.
 */
package com.lc.ibps.bpmn.api.context;

import com.lc.ibps.bpmn.api.cmd.ActionCmd;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 流程上下文：按流程实例保存引擎当前的动作命令
 */
public class BpmnContextUtil {

	private static final Map<String, ActionCmd> ACTION_CMDS = new ConcurrentHashMap<String, ActionCmd>();

	public static void setActionCmd(String instId, ActionCmd cmd) {
		ACTION_CMDS.put(instId, cmd);
	}

	public static ActionCmd getActionCmd(String instId) {
		return ACTION_CMDS.get(instId);
	}
}

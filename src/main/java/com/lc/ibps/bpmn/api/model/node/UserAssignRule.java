/*
 * Holds a node's assignment rule as a list of plugin contexts that starts empty. Callers add to
 * the returned list directly, and the setter replaces it, null included.
 */
package com.lc.ibps.bpmn.api.model.node;

import com.lc.ibps.bpmn.api.plugin.context.IPluginContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 节点的人员分配规则：一组人员计算插件，按各自的计算方式合并结果
 */
public class UserAssignRule {

	private List<IPluginContext> calcPluginContextList = new ArrayList<IPluginContext>();

	public List<IPluginContext> getCalcPluginContextList() {
		return calcPluginContextList;
	}

	public void setCalcPluginContextList(List<IPluginContext> calcPluginContextList) {
		this.calcPluginContextList = calcPluginContextList;
	}
}

package com.lc.ibps.bpmn.plugin.usercalc.group.def;

import com.lc.ibps.bpmn.plugin.core.plugindef.AbstractUserCalcPluginDefine;
import com.lc.ibps.bpmn.plugin.usercalc.ExecutorVar;

/**
 * 用户组计算插件定义
 */
public class GroupPluginDefine extends AbstractUserCalcPluginDefine {

	/** Where the participants come from: start, prev, var, spec or node. */
	private String source;
	/** The process variable of the "var" source; getVar() reads the same field. */
	private ExecutorVar executorVar;
	/** Comma-separated group keys. */
	private String groupKey;
	/**
	 * The display name of the spec groups, which the description shows.
	 */
	private String groupName;
	/**
	 * The node of the node source; nodeName is its display name and is shown in the description.
	 */
	private String nodeId;
	private String nodeName;

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public ExecutorVar getVar() {
		return executorVar;
	}

	public ExecutorVar getExecutorVar() {
		return executorVar;
	}

	public void setExecutorVar(ExecutorVar executorVar) {
		this.executorVar = executorVar;
	}

	public String getGroupKey() {
		return groupKey;
	}

	public void setGroupKey(String groupKey) {
		this.groupKey = groupKey;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
}

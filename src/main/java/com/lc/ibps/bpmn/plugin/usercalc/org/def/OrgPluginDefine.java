package com.lc.ibps.bpmn.plugin.usercalc.org.def;

import com.lc.ibps.bpmn.plugin.core.plugindef.AbstractUserCalcPluginDefine;
import com.lc.ibps.bpmn.plugin.usercalc.ExecutorVar;

/**
 * 组织计算插件定义
 */
public class OrgPluginDefine extends AbstractUserCalcPluginDefine {

	/** Where the participants come from: start, prev, var, spec or node. */
	private String source;
	/** Whether the sub-orgs count too. */
	private boolean containsSub;
	/** The process variable of the "var" source; getVar() reads the same field. */
	private ExecutorVar executorVar;
	/** Comma-separated org aliases. */
	private String orgKey;
	/**
	 * The display name of the orgs in orgKey, written with it for the spec source.
	 */
	private String orgName;
	/**
	 * The node of the node source; nodeName is its display name.
	 */
	private String nodeId;
	private String nodeName;

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * This is a primitive, so a config that gives no containsSub leaves it false rather than null.
	 */
	public boolean isContainsSub() {
		return containsSub;
	}

	public void setContainsSub(boolean containsSub) {
		this.containsSub = containsSub;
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

	public String getOrgKey() {
		return orgKey;
	}

	public void setOrgKey(String orgKey) {
		this.orgKey = orgKey;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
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

/*
 * Holds the position participant settings: source picks whose positions count, posKey
 * (comma-separated aliases, stored unsplit) and posName serve the spec source, and nodeId and
 * nodeName serve the node source. It has no executor-variable field, matching its source list,
 * which has no var.
 */
package com.lc.ibps.bpmn.plugin.usercalc.pos.def;

import com.lc.ibps.bpmn.plugin.core.plugindef.AbstractUserCalcPluginDefine;

/**
 * 岗位计算插件定义
 */
public class PosPluginDefine extends AbstractUserCalcPluginDefine {

	/** Where the participants come from: start, prev, spec or node. */
	private String source;
	/** Comma-separated position aliases. */
	private String posKey;
	private String posName;
	private String nodeId;
	private String nodeName;

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getPosKey() {
		return posKey;
	}

	public void setPosKey(String posKey) {
		this.posKey = posKey;
	}

	public String getPosName() {
		return posName;
	}

	public void setPosName(String posName) {
		this.posName = posName;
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

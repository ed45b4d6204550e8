/*
 * Holds the role participant settings, shaped like the position define: source picks whose roles
 * count, roleKey (comma-separated aliases, stored unsplit) and roleName serve the spec source,
 * nodeId and nodeName serve the node source, and no field exists for a variable source.
 */
package com.lc.ibps.bpmn.plugin.usercalc.role.def;

import com.lc.ibps.bpmn.plugin.core.plugindef.AbstractUserCalcPluginDefine;

/**
 * 角色计算插件定义
 */
public class RolePluginDefine extends AbstractUserCalcPluginDefine {

	/** Where the participants come from: start, prev, spec or node. */
	private String source;
	/** Comma-separated role aliases. */
	private String roleKey;
	private String roleName;
	private String nodeId;
	private String nodeName;

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getRoleKey() {
		return roleKey;
	}

	public void setRoleKey(String roleKey) {
		this.roleKey = roleKey;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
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

package com.lc.ibps.bpmn.plugin.usercalc.usergrade.def;

import com.lc.ibps.bpmn.plugin.core.plugindef.AbstractUserCalcPluginDefine;

import java.util.List;
import java.util.Map;

/**
 * 组织上下级计算插件定义
 */
public class UserGradePluginDefine extends AbstractUserCalcPluginDefine {

	/**
	 * Each setting's own id. The configs number them "1", "2" and so on.
	 */
	public static final String SETTING_ID = "id";
	/** s (equal), u (up) or d (down). */
	public static final String SETTING_GRADEREL = "gradeRel";
	/**
	 * The number of steps, as text. For example, "1" with u means one level up, and "0" pairs with
	 * s.
	 */
	public static final String SETTING_GRADE = "grade";
	/** Y: the orgs' managers, other: their members. */
	public static final String SETTING_PRINCIPAL = "principal";

	/** Whose superiors or subordinates: start, prev or node. */
	private String source;
	/** Each setting holds the SETTING_* keys. */
	private List<Map<String, String>> settings;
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
	 * The order follows the config, so the second setting element is at index 1.
	 */
	public List<Map<String, String>> getSettings() {
		return settings;
	}

	public void setSettings(List<Map<String, String>> settings) {
		this.settings = settings;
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

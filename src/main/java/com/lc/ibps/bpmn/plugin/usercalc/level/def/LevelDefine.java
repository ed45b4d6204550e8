package com.lc.ibps.bpmn.plugin.usercalc.level.def;

import com.lc.ibps.bpmn.plugin.core.plugindef.AbstractUserCalcPluginDefine;

/**
 * 参与者等级计算插件定义
 */
public class LevelDefine extends AbstractUserCalcPluginDefine {

	/** Where the participants come from: start, prev, var, spec or node. */
	private String source;
	/** org or position. */
	private String partyType;
	/** Y: the main post only, N: without it, other: all posts. */
	private String mainPost;
	/**
	 * The display name of the levels in levelValue; a spec config sets both on the levels child
	 * element.
	 */
	private String levelName;
	/** Comma-separated level numbers. */
	private String levelValue;
	/**
	 * The node of the node source, set with nodeName. The other sources leave both unread.
	 */
	private String nodeId;
	private String nodeName;

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getPartyType() {
		return partyType;
	}

	public void setPartyType(String partyType) {
		this.partyType = partyType;
	}

	public String getMainPost() {
		return mainPost;
	}

	public void setMainPost(String mainPost) {
		this.mainPost = mainPost;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public String getLevelValue() {
		return levelValue;
	}

	public void setLevelValue(String levelValue) {
		this.levelValue = levelValue;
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

package com.lc.ibps.bpmn.plugin.usercalc.orggrade.def;

import com.lc.ibps.bpmn.plugin.core.plugindef.AbstractUserCalcPluginDefine;
import com.lc.ibps.bpmn.plugin.usercalc.ExecutorVar;

/**
 * 组织等级人员计算插件定义
 */
public class OrgGradePluginDefine extends AbstractUserCalcPluginDefine {

	/** The party type of the orgs taken. */
	private String orgType;
	/** Where the participants come from: start, prev, var, spec or node. */
	private String source;
	/** The depth on the org's path, 1 the topmost. */
	private String grade;
	/** Whether the users of the org are taken, rather than the orgs. */
	private boolean supportRelation;
	/**
	 * The relation that ties the taken users to the org, for use with supportRelation;
	 * relationTypeName is its display name.
	 */
	private String relationType;
	private String relationTypeName;
	/** DIRECT: the org itself only; other: an org with no such users hands on to its parent. */
	private String findStrategy = "DIRECT";
	/** Comma-separated org aliases. */
	private String orgAlias;
	/**
	 * The display name of the orgs in orgAlias.
	 */
	private String orgName;
	/** The process variable of the "var" source. */
	private ExecutorVar executorVar;

	public String getOrgType() {
		return orgType;
	}

	public void setOrgType(String orgType) {
		this.orgType = orgType;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getGrade() {
		return grade;
	}

	/**
	 * The grade is kept as text. For example, "3" is the third org on the path, counting 1 as the
	 * topmost.
	 */
	public void setGrade(String grade) {
		this.grade = grade;
	}

	public boolean isSupportRelation() {
		return supportRelation;
	}

	/**
	 * This is a primitive, so it is false unless the config sets it.
	 */
	public void setSupportRelation(boolean supportRelation) {
		this.supportRelation = supportRelation;
	}

	public String getRelationType() {
		return relationType;
	}

	public void setRelationType(String relationType) {
		this.relationType = relationType;
	}

	public String getRelationTypeName() {
		return relationTypeName;
	}

	public void setRelationTypeName(String relationTypeName) {
		this.relationTypeName = relationTypeName;
	}

	public String getFindStrategy() {
		return findStrategy;
	}

	/**
	 * A config without findStrategy keeps the DIRECT default, but passing null here drops it.
	 */
	public void setFindStrategy(String findStrategy) {
		this.findStrategy = findStrategy;
	}

	public String getOrgAlias() {
		return orgAlias;
	}

	public void setOrgAlias(String orgAlias) {
		this.orgAlias = orgAlias;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	/**
	 * Unlike the other defines with a var source, this one has no getVar alias and no node fields.
	 */
	public ExecutorVar getExecutorVar() {
		return executorVar;
	}

	public void setExecutorVar(ExecutorVar executorVar) {
		this.executorVar = executorVar;
	}
}

/*
 * Define for user assignment: an ordered list of rules, null until set and stored as the reference
 * given.
 */
package com.lc.ibps.bpmn.plugin.task.userassign.def;

import com.lc.ibps.bpmn.api.model.node.UserAssignRule;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;

import java.util.List;

/**
 * 人员分配插件定义：节点的分配规则
 */
public class UserAssignPluginDefine implements IBpmPluginDefine {

	private List<UserAssignRule> ruleList;

	public List<UserAssignRule> getRuleList() {
		return ruleList;
	}

	public void setRuleList(List<UserAssignRule> ruleList) {
		this.ruleList = ruleList;
	}
}

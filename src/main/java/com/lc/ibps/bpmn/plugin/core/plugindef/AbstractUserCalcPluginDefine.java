/*
 * Base define holding the two settings shared by user-calc plugins, defaulting to OR and no
 * extraction until a setter replaces them.
 */
package com.lc.ibps.bpmn.plugin.core.plugindef;

import com.lc.ibps.bpmn.api.constant.ExtractType;
import com.lc.ibps.bpmn.api.constant.LogicType;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;

/**
 * 人员计算插件定义基类：计算方式（默认"或"）与提取策略（默认不提取）
 */
public abstract class AbstractUserCalcPluginDefine implements IBpmPluginDefine {

	/**
	 * UserAssignRuleQueryHelper handles any value other than AND or EXCLUDE like OR, adding only
	 * identities not yet held.
	 */
	private LogicType logicCal = LogicType.OR;

	private ExtractType extract = ExtractType.EXACT_NOEXACT;

	public LogicType getLogicCal() {
		return logicCal;
	}

	public void setLogicCal(LogicType logicCal) {
		this.logicCal = logicCal;
	}

	public ExtractType getExtract() {
		return extract;
	}

	public void setExtract(ExtractType extract) {
		this.extract = extract;
	}
}

/*
 * Holds the org-attribute participant settings: json is the attribute filter kept as unparsed
 * text, next to the org type, its display name and a free description, which the context reports
 * as its description.
 */
package com.lc.ibps.bpmn.plugin.usercalc.orgprop.def;

import com.lc.ibps.bpmn.plugin.core.plugindef.AbstractUserCalcPluginDefine;

/**
 * 组织属性计算插件定义
 */
public class OrgPropPluginDefine extends AbstractUserCalcPluginDefine {

	/** The org attributes to match, as a JSON object. */
	private String json;
	private String orgType;
	private String orgTypeName;
	private String description;

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public String getOrgType() {
		return orgType;
	}

	public void setOrgType(String orgType) {
		this.orgType = orgType;
	}

	public String getOrgTypeName() {
		return orgTypeName;
	}

	public void setOrgTypeName(String orgTypeName) {
		this.orgTypeName = orgTypeName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}

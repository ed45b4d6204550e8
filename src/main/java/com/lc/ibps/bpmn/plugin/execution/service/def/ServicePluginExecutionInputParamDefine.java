package com.lc.ibps.bpmn.plugin.execution.service.def;

/**
 * 服务调用的入参定义
 */
public class ServicePluginExecutionInputParamDefine {

	/**
	 * The name the value is sent under. All fields are text, flags included.
	 */
	private String name;
	/** fixed, var or script. */
	private String type;
	/** Y: the value must not be empty. */
	private String required;
	/** The value, or the Groovy expression of a var or script param. */
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRequired() {
		return required;
	}

	public void setRequired(String required) {
		this.required = required;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

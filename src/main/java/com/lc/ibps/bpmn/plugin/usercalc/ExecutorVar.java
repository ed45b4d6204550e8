/*
 * Holds one participant variable: which kind of variable it comes from, its name, whether it names
 * a fixed value, users or orgs, and what kind of value it holds, with plain getters and setters
 * and a no-argument constructor that JSON-to-bean conversion fills through the setters.
 */
package com.lc.ibps.bpmn.plugin.usercalc;

/**
 * 执行人变量：参与者从哪个变量取得、取得的是什么
 */
public class ExecutorVar {

	/** boVar ("boCode.field" of a business object), flowVar or consVar. */
	private String source;
	private String name;
	/** fixed, user or org. */
	private String executorType;
	/** userId, account, orgId or orgKey. */
	private String valType;
	private String value;

	public ExecutorVar() {
	}

	/**
	 * Argument order is source, name, executorType, valType, value, the order in which
	 * GroupPluginContext.parseElement passes the executorVar attributes.
	 */
	public ExecutorVar(String source, String name, String executorType, String valType, String value) {
		this.source = source;
		this.name = name;
		this.executorType = executorType;
		this.valType = valType;
		this.value = value;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExecutorType() {
		return executorType;
	}

	public void setExecutorType(String executorType) {
		this.executorType = executorType;
	}

	public String getValType() {
		return valType;
	}

	public void setValType(String valType) {
		this.valType = valType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

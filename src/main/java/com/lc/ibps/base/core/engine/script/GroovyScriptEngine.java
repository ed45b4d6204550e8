package com.lc.ibps.base.core.engine.script;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.util.Map;
import java.util.Objects;

/**
 * Groovy 脚本引擎
 */
public class GroovyScriptEngine {

	/**
	 * Evaluates the script with the variables bound, e.g. "amount * 2" with amount=3 gives "6". A
	 * null result gives null.
	 */
	public String executeString(String script, Map<String, Object> vars) {
		// A new shell per call keeps scripts apart, but the Binding is built over vars itself.
		Object result = new GroovyShell(new Binding(vars)).evaluate(script);
		return Objects.toString(result, null);
	}
}

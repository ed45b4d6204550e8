package com.lc.ibps.base.service.parse;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * webservice 出参配置处理
 */
public class WebServiceParamHandler {

	/**
	 * Copies each name/value of the output config into target, e.g. [{"name":"return","value":"approver"}]
	 * puts return=approver, and answers the last value: the process variable that receives the
	 * result. No entry answers "".
	 */
	public static String buildJsonParam(JsonArray outputs, JsonObject target, Map<String, Object> variables, String type) {
		// Later entries overwrite paramKey, so only the last value is returned.
		String paramKey = "";
		for (JsonElement output : outputs) {
			JsonObject param = output.getAsJsonObject();
			// Each entry needs both "name" and "value"; if one is missing, get returns null and
			// the call throws.
			paramKey = param.get("value").getAsString();
			target.addProperty(param.get("name").getAsString(), paramKey);
		}
		return paramKey;
	}
}

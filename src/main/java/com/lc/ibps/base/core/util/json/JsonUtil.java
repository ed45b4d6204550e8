package com.lc.ibps.base.core.util.json;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

/**
 * json-lib 工具
 */
public class JsonUtil {

	/** True when the text parses as a JSON array. */
	public static boolean isJsonArray(String text) {
		try {
			// json-lib reports a parse failure as JSONException, which maps to false.
			JSONArray.fromObject(text);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	/** The key's value as text, or null when the key is absent. */
	public static String getString(JSONObject json, String key) {
		// The default is null, so an absent key stays apart from an empty value.
		return json.optString(key, null);
	}

	/** The key's value as a boolean, false when absent. */
	public static boolean getBoolean(JSONObject json, String key) {
		// Also false when the value cannot be read as a boolean.
		return json.optBoolean(key);
	}
}

/*
 * Wraps one shared Jackson mapper for writing JSON, reading typed lists and probing text. Writing
 * and list reading wrap Jackson's checked errors in IllegalArgumentException. The probes parse
 * through readTree, which turns null or malformed text into null, so they answer a boolean instead
 * of throwing.
 */
package com.lc.ibps.base.core.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

/**
 * Jackson 工具
 */
public class JacksonUtil {

	/**
	 * Unknown properties are ignored, so list items may carry keys that the target class lacks.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public static String toJsonString(Object o) {
		try {
			return MAPPER.writeValueAsString(o);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The node under the key: an object or array as JSON text, a scalar as its text, absent as null. */
	public static String getString(String json, String key) {
		JsonNode node = readTree(json).get(key);
		if (node == null) {
			return null;
		}
		// For {"a":[1],"b":2}, a gives "[1]" and b gives "2". A JSON null value gives the text
		// "null".
		return node.isContainerNode() ? node.toString() : node.asText();
	}

	public static boolean isJsonArray(String json) {
		JsonNode node = readTree(json);
		return node != null && node.isArray();
	}

	public static boolean isNotJsonArray(String json) {
		return !isJsonArray(json);
	}

	public static boolean isNotJsonObject(String json) {
		JsonNode node = readTree(json);
		// Null or malformed text counts as not an object, so the answer for it is true.
		return node == null || !node.isObject();
	}

	public static <T> List<T> getDTOList(String json, Class<T> clazz) {
		try {
			return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The parsed tree, or null for null or malformed text. */
	private static JsonNode readTree(String json) {
		if (json == null) {
			return null;
		}
		try {
			return MAPPER.readTree(json);
		} catch (JsonProcessingException e) {
			return null;
		}
	}
}

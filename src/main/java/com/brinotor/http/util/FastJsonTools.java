/*
 * Wraps fastjson's JSON class: one method serializes any object, and three parse a string into a
 * bean, a list of beans or a string map. Parsing catches every exception and returns null, so
 * callers must check for null rather than catch exceptions.
 */
package com.brinotor.http.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.List;

/**
 * JSON conversion through fastjson. Parsing empty or invalid JSON gives null.
 */
public class FastJsonTools {

	public static String createJsonString(Object object) {
		return JSON.toJSONString(object);
	}

	public static <T> T createJsonBean(String json, Class<T> cls) {
		if (isEmpty(json)) {
			return null;
		}
		try {
			return JSON.parseObject(json, cls);
		} catch (Exception e) {
			return null;
		}
	}

	public static <T> List<T> createJsonToListBean(String json, Class<T> cls) {
		if (isEmpty(json)) {
			return null;
		}
		try {
			return JSON.parseArray(json, cls);
		} catch (Exception e) {
			return null;
		}
	}

	public static HashMap<String, String> createJsonToHashMap(String json) {
		if (isEmpty(json)) {
			return null;
		}
		try {
			return JSON.parseObject(json, new TypeReference<HashMap<String, String>>() {
			});
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Whitespace-only text counts as empty, so "  " returns null without reaching the parser.
	 */
	private static boolean isEmpty(String json) {
		return json == null || json.trim().length() == 0;
	}
}

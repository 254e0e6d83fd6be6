/* Stand-in for the maker's platform class DDJsonUtils (v3): reads one key of a JSON object as text. */
package com.alsavo.commons.v3.utils;

import org.json.JSONObject;

public class DDJsonUtils {

	/** The value of key as text ("" when the text is not a JSON object). */
	public static String parseJsonBykey(String json, String key) {
		try {
			return parseJsonBykey(new JSONObject(json), key);
		} catch (Exception e) {
			return "";
		}
	}

	/** The value of key as text: "" when it is missing, "null" for a JSON null, JSON text for objects and arrays. */
	public static String parseJsonBykey(JSONObject json, String key) {
		return json.optString(key);
	}
}

/* Stand-in for the maker's platform class DDJsonUtils: JSON to bean by reflection over org.json. */
package com.alsavo.base.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DDJsonUtils {

	/**
	 * Fills a new clazz from a JSON object: each field (String, int, long, boolean, double, a nested bean, a List of
	 * beans or Strings) takes the value of the key of its name; other keys are ignored. Bad JSON throws.
	 */
	public static <T> T parseBean(String json, Class<T> clazz) {
		try {
			return toBean(new JSONObject(json), clazz);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static <T> T toBean(JSONObject o, Class<T> clazz) throws JSONException {
		T bean;
		try {
			java.lang.reflect.Constructor<T> c = clazz.getDeclaredConstructor();
			c.setAccessible(true);
			bean = c.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot create " + clazz.getName(), e);
		}
		for (Class<?> k = clazz; k != null && k != Object.class; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isFinal(m) || !o.has(f.getName())) {
					continue;
				}
				Object value = toValue(o, f.getName(), f.getType(), f.getGenericType());
				if (value != null) {
					f.setAccessible(true);
					try {
						f.set(bean, value);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		return bean;
	}

	private static Object toValue(JSONObject o, String key, Class<?> type, Type generic) throws JSONException {
		if (o.isNull(key)) {
			return null;
		}
		if (type == String.class) {
			return o.getString(key);
		} else if (type == int.class || type == Integer.class) {
			return o.getInt(key);
		} else if (type == long.class || type == Long.class) {
			return o.getLong(key);
		} else if (type == boolean.class || type == Boolean.class) {
			return o.getBoolean(key);
		} else if (type == double.class || type == Double.class) {
			return o.getDouble(key);
		} else if (List.class.isAssignableFrom(type) && generic instanceof ParameterizedType) {
			Type item = ((ParameterizedType) generic).getActualTypeArguments()[0];
			if (!(item instanceof Class)) {
				return null;
			}
			JSONArray array = o.getJSONArray(key);
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(item == String.class ? array.getString(i) : toBean(array.getJSONObject(i), (Class<?>) item));
			}
			return type.isAssignableFrom(ArrayList.class) ? list : null;
		} else if (!type.isPrimitive() && !type.isArray() && !type.isEnum() && !type.getName().startsWith("java.")) {
			return toBean(o.getJSONObject(key), type);
		}
		return null;
	}
}

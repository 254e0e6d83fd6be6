/* Stand-in for the maker's platform class com.alsavo.baseui.utils.Injection, written from the module's callers:
 * sets every @InjectByName field of the target (its class and superclasses) to the view whose id resource name
 * equals the field name, looked up in the activity's window or in the given root view. */
package com.alsavo.baseui.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;

public class Injection {

	public static void init(Activity activity) {
		inject(activity, activity, activity.getWindow().getDecorView());
	}

	public static void init(Object target, View root) {
		inject(target, root.getContext(), root);
	}

	private static void inject(Object target, Context context, View root) {
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!field.isAnnotationPresent(InjectByName.class)) {
					continue;
				}
				int id = context.getResources().getIdentifier(field.getName(), "id", context.getPackageName());
				if (id == 0) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(target, root.findViewById(id));
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}

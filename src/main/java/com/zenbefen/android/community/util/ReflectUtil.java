package com.zenbefen.android.community.util;

/**
 * Finds optional classes by name.
 */
public class ReflectUtil {

    /**
     * The class of that name, or null when it is not in the app.
     */
    public static Class<?> getClass(String className) {
        try {
            // When the class is found, Class.forName also initialises it, running its static
            // initialisers.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}

/* Stand-in for the maker's platform class ClassUtils: the DDSqlite table name of a bean class. */
package com.alsavo.base.db.reflect;

public class ClassUtils {

	/** The full class name with '.' turned into '_', e.g. com_zenbefen_android_factory_bean_LikeBean. */
	public static <T> String getTableName(Class<T> clazz) {
		return clazz.getName().replace('.', '_');
	}
}

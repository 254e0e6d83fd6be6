/* Stand-in for the maker's platform class DDSqlite: beans stored in SQLite, one table per bean class (named by
 * ClassUtils.getTableName), one column per non-static, non-@Transient field of a plain type (String, numbers, boolean);
 * the field named "_id" or "id" is the key (an int/long key is the INTEGER PRIMARY KEY, filled by SQLite). */
package com.alsavo.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.alsavo.base.db.annotation.Transient;
import com.alsavo.base.db.reflect.ClassUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DDSqlite {

	/** Called when the database file has an older version than the one asked for. */
	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	/** The file used when the name given is empty. */
	public static final String DEFAULT_DB_NAME = "dd_sqlite.db";

	private static final Map<String, DDSqlite> OPEN = new HashMap<String, DDSqlite>();

	private final SQLiteOpenHelper helper;
	private final boolean debug;
	private final Set<String> checkedTables = new HashSet<String>();

	private DDSqlite(Context context, String name, int version, final DbUpdateListener listener, boolean debug) {
		this.debug = debug;
		helper = new SQLiteOpenHelper(context, name, null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				if (listener != null) {
					listener.onUpgrade(db, oldVersion, newVersion);
				}
			}
		};
	}

	public static DDSqlite create(Context context, String dbName, boolean debug) {
		return create(context, dbName, debug, 1, null);
	}

	/** One DDSqlite per database file. */
	public static synchronized DDSqlite create(Context context, String dbName, boolean debug, int dbVersion,
			DbUpdateListener listener) {
		String name = TextUtils.isEmpty(dbName) ? DEFAULT_DB_NAME : dbName;
		String path = context.getDatabasePath(name).getAbsolutePath();
		DDSqlite db = OPEN.get(path);
		if (db == null) {
			db = new DDSqlite(context.getApplicationContext(), name, dbVersion, listener, debug);
			OPEN.put(path, db);
		}
		return db;
	}

	public void save(Object bean) {
		insert(bean);
	}

	/** Inserts the bean and writes the new row id into its key field. */
	public void saveBindId(Object bean) {
		long id = insert(bean);
		Field key = keyField(bean.getClass());
		set(bean, key, key.getType() == int.class || key.getType() == Integer.class ? (Object) (int) id : (Object) id);
	}

	public void update(Object bean) {
		Field key = keyField(bean.getClass());
		ContentValues values = values(bean);
		values.remove(key.getName());
		db(bean.getClass()).update(table(bean.getClass()), values, key.getName() + "=?",
				new String[] { String.valueOf(get(bean, key)) });
	}

	public void delete(Object bean) {
		Field key = keyField(bean.getClass());
		db(bean.getClass()).delete(table(bean.getClass()), key.getName() + "=?",
				new String[] { String.valueOf(get(bean, key)) });
	}

	/** where is an SQL condition; null deletes every row. */
	public <T> void deleteByWhere(Class<T> clazz, String where) {
		log("delete from " + table(clazz) + " where " + where);
		db(clazz).delete(table(clazz), where, null);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null, null, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		return findAllByWhere(clazz, where, null, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where, String orderBy) {
		return findAllByWhere(clazz, where, orderBy, null);
	}

	/** Rows matching the SQL condition where (null: all), ordered by orderBy and order ("asc"/"desc"). */
	public <T> List<T> findAllByWhere(Class<T> clazz, String where, String orderBy, String order) {
		String sort = orderBy == null ? null : (order == null ? orderBy : orderBy + " " + order);
		log("select from " + table(clazz) + " where " + where + " order by " + sort);
		Map<String, Field> fields = new HashMap<String, Field>();
		for (Field f : columns(clazz)) {
			fields.put(f.getName(), f);
		}
		List<T> list = new ArrayList<T>();
		Cursor c = db(clazz).query(table(clazz), null, where, null, null, null, sort);
		try {
			while (c.moveToNext()) {
				T bean = newBean(clazz);
				for (int i = 0; i < c.getColumnCount(); i++) {
					Field f = fields.get(c.getColumnName(i));
					if (f != null && !c.isNull(i)) {
						set(bean, f, read(c, i, f.getType()));
					}
				}
				list.add(bean);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private long insert(Object bean) {
		Class<?> clazz = bean.getClass();
		ContentValues values = values(bean);
		Field key = keyField(clazz);
		Object id = key == null ? null : get(bean, key);
		if (key != null && isIntegerKey(key) && (id == null || ((Number) id).longValue() == 0)) {
			values.remove(key.getName());
		}
		log("insert into " + table(clazz) + " " + values);
		return db(clazz).insert(table(clazz), null, values);
	}

	/** The database, with the bean's table created and missing columns added on first use. */
	private synchronized SQLiteDatabase db(Class<?> clazz) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String table = ClassUtils.getTableName(clazz);
		if (checkedTables.add(table)) {
			List<Field> columns = columns(clazz);
			Field key = keyField(clazz);
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (");
			for (int i = 0; i < columns.size(); i++) {
				Field f = columns.get(i);
				sql.append(i > 0 ? ", " : "").append(f.getName()).append(' ').append(sqlType(f.getType()));
				if (key != null && f.getName().equals(key.getName()) && isIntegerKey(f)) {
					sql.append(" PRIMARY KEY AUTOINCREMENT");
				}
			}
			db.execSQL(sql.append(')').toString());
			Set<String> existing = new HashSet<String>();
			Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
			while (c.moveToNext()) {
				existing.add(c.getString(c.getColumnIndex("name")));
			}
			c.close();
			for (Field f : columns) {
				if (!existing.contains(f.getName())) {
					db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + f.getName() + " " + sqlType(f.getType()));
				}
			}
		}
		return db;
	}

	private static String table(Class<?> clazz) {
		return ClassUtils.getTableName(clazz);
	}

	private static List<Field> columns(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> k = clazz; k != null && k != Object.class; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic() && !f.isAnnotationPresent(Transient.class)
						&& sqlType(f.getType()) != null) {
					f.setAccessible(true);
					list.add(f);
				}
			}
		}
		return list;
	}

	private static Field keyField(Class<?> clazz) {
		Field id = null;
		for (Field f : columns(clazz)) {
			if (f.getName().equals("_id")) {
				return f;
			} else if (f.getName().equals("id")) {
				id = f;
			}
		}
		return id;
	}

	private static boolean isIntegerKey(Field f) {
		Class<?> t = f.getType();
		return t == int.class || t == Integer.class || t == long.class || t == Long.class;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		} else if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		} else if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		return null;
	}

	private static ContentValues values(Object bean) {
		ContentValues values = new ContentValues();
		for (Field f : columns(bean.getClass())) {
			Object v = get(bean, f);
			String name = f.getName();
			if (v == null) {
				values.putNull(name);
			} else if (v instanceof Boolean) {
				values.put(name, ((Boolean) v) ? 1 : 0);
			} else if (v instanceof Double || v instanceof Float) {
				values.put(name, ((Number) v).doubleValue());
			} else if (v instanceof Number) {
				values.put(name, ((Number) v).longValue());
			} else {
				values.put(name, v.toString());
			}
		}
		return values;
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		if (t == String.class) {
			return c.getString(i);
		} else if (t == int.class || t == Integer.class) {
			return c.getInt(i);
		} else if (t == long.class || t == Long.class) {
			return c.getLong(i);
		} else if (t == short.class || t == Short.class) {
			return c.getShort(i);
		} else if (t == boolean.class || t == Boolean.class) {
			return c.getInt(i) != 0;
		} else if (t == double.class || t == Double.class) {
			return c.getDouble(i);
		}
		return c.getFloat(i);
	}

	private static <T> T newBean(Class<T> clazz) {
		try {
			java.lang.reflect.Constructor<T> c = clazz.getDeclaredConstructor();
			c.setAccessible(true);
			return c.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot create " + clazz.getName(), e);
		}
	}

	private static Object get(Object bean, Field f) {
		try {
			return f.get(bean);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(Object bean, Field f, Object value) {
		try {
			f.set(bean, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private void log(String msg) {
		if (debug) {
			Log.d("DDSqlite", msg);
		}
	}
}

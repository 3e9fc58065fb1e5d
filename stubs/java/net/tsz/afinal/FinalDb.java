// Stand-in for afinal's FinalDb: maps plain classes to SQLite tables (fields -> columns);
// not the real library.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

public class FinalDb {
	private static final Map<String, FinalDb> INSTANCES = new HashMap<String, FinalDb>();

	private final SQLiteDatabase db;
	private final Set<Class<?>> created = new HashSet<Class<?>>();

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	public static synchronized FinalDb create(Context context, String dbName, boolean debug) {
		String path = context.getDatabasePath(dbName).getAbsolutePath();
		FinalDb finalDb = INSTANCES.get(path);
		if (finalDb == null || !finalDb.db.isOpen()) {
			finalDb = new FinalDb(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			INSTANCES.put(path, finalDb);
		}
		return finalDb;
	}

	public void save(Object entity) {
		Class<?> c = entity.getClass();
		String table = table(c);
		Field key = key(c);
		ContentValues values = values(entity, key);
		Object keyValue = get(key, entity);
		boolean assign = isNumeric(key) && (keyValue == null || ((Number) keyValue).longValue() == 0);
		if (key != null && !assign) {
			put(values, column(key), keyValue);
		}
		long rowId = db.insert(table, null, values);
		if (assign && rowId != -1) {
			set(key, entity, rowId);
		}
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		String table = table(clazz);
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.query(table, null, where, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.getDeclaredConstructor().newInstance();
				for (Field f : fields(clazz)) {
					int i = cursor.getColumnIndex(column(f));
					if (i >= 0 && !cursor.isNull(i)) {
						set(f, entity, read(cursor, i, f.getType()));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	public void update(Object entity) {
		Class<?> c = entity.getClass();
		String table = table(c);
		Field key = key(c);
		if (key == null) {
			throw new IllegalStateException("no key field in " + c.getName());
		}
		db.update(table, values(entity, key), column(key) + "=?",
				new String[] { String.valueOf(get(key, entity)) });
	}

	public void deleteByWhere(Class<?> clazz, String where) {
		db.delete(table(clazz), where, null);
	}

	/** Creates the class's table on its first use and returns its name. */
	private String table(Class<?> c) {
		Table t = c.getAnnotation(Table.class);
		String name = t != null && t.name().length() > 0 ? t.name() : c.getSimpleName();
		if (created.add(c)) {
			Field key = key(c);
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
			String sep = "";
			for (Field f : fields(c)) {
				sql.append(sep).append(column(f)).append(' ').append(sqlType(f.getType()));
				if (f == key) {
					sql.append(isNumeric(f) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
				}
				sep = ", ";
			}
			db.execSQL(sql.append(')').toString());
		}
		return name;
	}

	private static List<Field> fields(Class<?> c) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : c.getDeclaredFields()) {
			int m = f.getModifiers();
			if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static Field key(Class<?> c) {
		Field byName = null;
		for (Field f : fields(c)) {
			if (f.isAnnotationPresent(Id.class)) {
				return f;
			}
			if (f.getName().equals("id")) {
				byName = f;
			}
		}
		return byName;
	}

	private static String column(Field f) {
		Id id = f.getAnnotation(Id.class);
		return id != null && id.column().length() > 0 ? id.column() : f.getName();
	}

	private static boolean isNumeric(Field f) {
		if (f == null) {
			return false;
		}
		Class<?> t = f.getType();
		return t == int.class || t == Integer.class || t == long.class || t == Long.class;
	}

	private static String sqlType(Class<?> t) {
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		return "TEXT";
	}

	private static ContentValues values(Object entity, Field key) {
		ContentValues values = new ContentValues();
		for (Field f : fields(entity.getClass())) {
			if (f != key) {
				put(values, column(f), get(f, entity));
			}
		}
		return values;
	}

	private static void put(ContentValues values, String column, Object v) {
		if (v == null) {
			values.putNull(column);
		} else if (v instanceof Boolean) {
			values.put(column, (Boolean) v ? 1 : 0);
		} else if (v instanceof Integer || v instanceof Long) {
			values.put(column, ((Number) v).longValue());
		} else if (v instanceof Float || v instanceof Double) {
			values.put(column, ((Number) v).doubleValue());
		} else {
			values.put(column, v.toString());
		}
	}

	private static Object read(Cursor cursor, int i, Class<?> t) {
		if (t == int.class || t == Integer.class) {
			return cursor.getInt(i);
		} else if (t == long.class || t == Long.class) {
			return cursor.getLong(i);
		} else if (t == boolean.class || t == Boolean.class) {
			return cursor.getInt(i) != 0;
		} else if (t == float.class || t == Float.class) {
			return cursor.getFloat(i);
		} else if (t == double.class || t == Double.class) {
			return cursor.getDouble(i);
		} else if (t == String.class) {
			return cursor.getString(i);
		}
		return null;
	}

	private static Object get(Field f, Object entity) {
		try {
			return f == null ? null : f.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(Field f, Object entity, Object value) {
		try {
			Class<?> t = f.getType();
			if (value instanceof Long && (t == int.class || t == Integer.class)) {
				value = ((Long) value).intValue();
			}
			if (value != null) {
				f.set(entity, value);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}

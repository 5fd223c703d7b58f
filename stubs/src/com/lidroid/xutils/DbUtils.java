// Stand-in for xUtils 2 (not served by any registry): keeps plain objects in SQLite, a table per
// class and a column per field of a simple type, with the "id" field as the key.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Only int, long, boolean, String and enum fields become columns here; real xUtils also stores
 * types such as Date, double, float and the boxed numbers.
 */
public class DbUtils {
	private final SQLiteDatabase db;
	private final Set<Class<?>> tables = new HashSet<Class<?>>();

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static DbUtils create(Context context) {
		return new DbUtils(context.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null));
	}

	/** Inserts the entity as a new row and writes the row's key into its id field. */
	public void saveBindingId(Object entity) throws DbException {
		try {
			Field id = createTable(entity.getClass());
			ContentValues values = values(entity);
			values.remove("id");
			long rowId = db.insertOrThrow(table(entity.getClass()), null, values);
			if (id.getType() == int.class) {
				id.setInt(entity, (int) rowId);
			} else {
				id.setLong(entity, rowId);
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** Replaces the row with the entity's id, or inserts the entity when it has none yet. */
	public void saveOrUpdate(Object entity) throws DbException {
		try {
			if (((Number) createTable(entity.getClass()).get(entity)).longValue() == 0) {
				saveBindingId(entity);
			} else {
				db.replaceOrThrow(table(entity.getClass()), null, values(entity));
			}
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void delete(Object entity) throws DbException {
		try {
			Object id = createTable(entity.getClass()).get(entity);
			db.delete(table(entity.getClass()), "id=?", new String[] { String.valueOf(id) });
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** Every saved row of the selector's class, in the order they were saved. */
	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<?> type = selector.getEntityType();
		List<T> result = new ArrayList<T>();
		Cursor cursor = null;
		try {
			createTable(type);
			// Every row is read, ordered by id; real xUtils builds its query from the Selector's
			// where, order and limit.
			cursor = db.query(table(type), null, null, null, null, null, "id");
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				Object entity = constructor.newInstance();
				for (Field field : columns(type)) {
					field.set(entity, read(cursor, cursor.getColumnIndex(field.getName()), field.getType()));
				}
				result.add((T) entity);
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	private static String table(Class<?> type) {
		return type.getName().replace('.', '_');
	}

	/** Creates the class's table on its first use here and returns its id field. */
	private Field createTable(Class<?> type) throws SQLException, NoSuchFieldException {
		if (!tables.contains(type)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(type))
					.append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : columns(type)) {
				if (!field.getName().equals("id")) {
					sql.append(", ").append(field.getName());
				}
			}
			db.execSQL(sql.append(")").toString());
			tables.add(type);
		}
		// Only a field named id is the key here; real xUtils also takes an @Id field or one named
		// _id.
		Field id = type.getDeclaredField("id");
		id.setAccessible(true);
		return id;
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : type.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			Class<?> t = field.getType();
			boolean simple = t == int.class || t == long.class || t == boolean.class
					|| t == String.class || t.isEnum();
			if (simple && !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static ContentValues values(Object entity) throws IllegalAccessException {
		ContentValues values = new ContentValues();
		for (Field field : columns(entity.getClass())) {
			Object value = field.get(entity);
			if (value == null) {
				values.putNull(field.getName());
			} else if (value instanceof Boolean) {
				values.put(field.getName(), (Boolean) value ? 1 : 0);
			} else if (value instanceof Number) {
				values.put(field.getName(), ((Number) value).longValue());
			} else {
				values.put(field.getName(), value instanceof Enum ? ((Enum<?>) value).name() : (String) value);
			}
		}
		return values;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object read(Cursor cursor, int column, Class<?> type) {
		if (type == int.class) {
			return cursor.getInt(column);
		} else if (type == long.class) {
			return cursor.getLong(column);
		} else if (type == boolean.class) {
			return cursor.getInt(column) != 0;
		} else if (cursor.isNull(column)) {
			return null;
		} else if (type.isEnum()) {
			return Enum.valueOf((Class<? extends Enum>) type, cursor.getString(column));
		}
		return cursor.getString(column);
	}
}

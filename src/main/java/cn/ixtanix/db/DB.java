/*
 * Stores plain objects in a private SQLite file by reflection. table derives a table from a
 * class's public non-static fields and creates it if absent; every public method calls it first,
 * so no setup step is needed. add writes each field as text, and queryAll reads rows back into new
 * instances, converting the text with toValue. isExist and delete take a raw SQL condition. One DB
 * holds one open database until close.
 */
package cn.ixtanix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库：每个类一张表（表名为类名），列为类的public字段，值以文本保存
 */
public class DB {

	private static final String DB_NAME = "ticket.db";

	private SQLiteDatabase db;

	public DB(Context context) {
		db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
	}

	/**
	 * 类的可存字段（public、非static）
	 */
	private List<Field> getFields(Class<?> cls) {
		List<Field> list = new ArrayList<Field>();
		// getFields also returns inherited public fields, so a subclass's table carries its
		// parent's public fields as columns too.
		for (Field f : cls.getFields()) {
			if (!Modifier.isStatic(f.getModifiers())) {
				list.add(f);
			}
		}
		return list;
	}

	/**
	 * 表不存在时建表
	 */
	private String table(Class<?> cls) {
		String name = cls.getSimpleName();
		// The table is named after the simple class name and every column is TEXT; for example,
		// Area's fields id and name become two TEXT columns of table Area.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
		List<Field> fields = getFields(cls);
		for (int i = 0; i < fields.size(); i++) {
			sql.append(i > 0 ? ", " : "").append(fields.get(i).getName()).append(" TEXT");
		}
		sql.append(")");
		db.execSQL(sql.toString());
		return name;
	}

	/**
	 * 添加一条记录
	 */
	public void add(Object obj) {
		String name = table(obj.getClass());
		ContentValues values = new ContentValues();
		for (Field f : getFields(obj.getClass())) {
			try {
				Object v = f.get(obj);
				// A null field becomes SQL NULL; any other value is stored through toString, for
				// example an int 5 as "5" and a boolean as "true".
				values.put(f.getName(), v == null ? null : v.toString());
			} catch (IllegalAccessException e) {
				// A field that cannot be read is left out of the row, and the insert goes ahead
				// with the rest.
				e.printStackTrace();
			}
		}
		db.insert(name, null, values);
	}

	/**
	 * 是否存在满足条件的记录
	 */
	public boolean isExist(Class<?> cls, String where) {
		// where is passed as raw SQL with no arguments; null matches every row.
		Cursor c = db.query(table(cls), null, where, null, null, null, null);
		try {
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}

	/**
	 * 删除满足条件的记录
	 */
	public void delete(Class<?> cls, String where) {
		// With where null, every row of the table is removed.
		db.delete(table(cls), where, null);
	}

	/**
	 * 按添加顺序取出全部记录
	 */
	public <T> List<T> queryAll(Class<T> cls) {
		List<T> list = new ArrayList<T>();
		Cursor c = db.query(table(cls), null, null, null, null, null, "rowid");
		try {
			List<Field> fields = getFields(cls);
			while (c.moveToNext()) {
				// newInstance needs an accessible no-argument constructor. If it, or any
				// conversion, throws, the catch below ends the loop and the rows read so far are
				// returned.
				T t = cls.newInstance();
				for (Field f : fields) {
					int index = c.getColumnIndex(f.getName());
					// Fields with no column in the table, or whose value is NULL, keep the value
					// the new instance starts with.
					if (index >= 0 && !c.isNull(index)) {
						f.set(t, toValue(f.getType(), c.getString(index)));
					}
				}
				list.add(t);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * 文本转成字段类型
	 */
	private Object toValue(Class<?> type, String s) {
		// Text is parsed back into the field's numeric or boolean type, so "5" for an int field
		// gives 5. Text that does not parse throws NumberFormatException, which queryAll catches.
		// Any other type, such as String, gets the text unchanged.
		if (type == int.class || type == Integer.class) {
			return Integer.valueOf(s);
		} else if (type == long.class || type == Long.class) {
			return Long.valueOf(s);
		} else if (type == double.class || type == Double.class) {
			return Double.valueOf(s);
		} else if (type == float.class || type == Float.class) {
			return Float.valueOf(s);
		} else if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(s);
		}
		return s;
	}

	public void close() {
		db.close();
	}
}

// Stand-in for LitePal 1.x's DataSupport over Android's SQLite: one table per model class (its simple name),
// an "id" key and one column per non-static field of a String, number or boolean type. Values go as parameters.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DataSupport {
    private static SQLiteDatabase db;
    private long baseObjId;

    public static synchronized ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    public static synchronized <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null);
    }

    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        return table(modelClass).delete(modelClass.getSimpleName(), conditions.length == 0 ? null : conditions[0], args(conditions));
    }

    public synchronized boolean save() {
        ContentValues v = new ContentValues();
        try {
            for (Field f : fields(getClass())) {
                Object o = f.get(this);
                if (o == null) v.putNull(f.getName());
                else if (o instanceof Boolean) v.put(f.getName(), (Boolean) o ? 1 : 0);
                else v.put(f.getName(), o.toString());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        SQLiteDatabase d = table(getClass());
        String name = getClass().getSimpleName();
        if (baseObjId > 0) return d.update(name, v, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0;
        baseObjId = d.insert(name, null, v);
        return baseObjId > 0;
    }

    static synchronized <T> List<T> query(Class<T> modelClass, String where, String[] args) {
        List<T> list = new ArrayList<>();
        try (Cursor c = table(modelClass).query(modelClass.getSimpleName(), null, where, args, null, null, "id")) {
            List<Field> fields = fields(modelClass);
            while (c.moveToNext()) {
                T t = modelClass.getDeclaredConstructor().newInstance();
                ((DataSupport) t).baseObjId = c.getLong(c.getColumnIndexOrThrow("id"));
                for (Field f : fields) {
                    int i = c.getColumnIndexOrThrow(f.getName());
                    if (!c.isNull(i)) f.set(t, read(c, i, f.getType()));
                }
                list.add(t);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return list;
    }

    static String[] args(String[] conditions) {
        if (conditions.length < 2) return null;
        String[] a = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, a, 0, a.length);
        return a;
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == String.class) return c.getString(i);
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        return c.getInt(i) != 0;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        for (Class<?> k : new Class<?>[]{int.class, Integer.class, long.class, Long.class, short.class, Short.class, boolean.class, Boolean.class})
            if (t == k) return "INTEGER";
        return null;
    }

    private static List<Field> fields(Class<?> c) {
        List<Field> list = new ArrayList<>();
        for (; c != DataSupport.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Only String, number and boolean fields become columns, and a field named id is
                // never written or filled; LitePal also maps Date and other types and sets a
                // declared id field to the row id.
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || f.getName().equalsIgnoreCase("id") || sqlType(f.getType()) == null) continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static synchronized SQLiteDatabase table(Class<?> modelClass) {
        if (db == null) {
            // The database name is fixed and no litepal.xml is read; LitePal takes the name and
            // version from that file and upgrades its tables, while here an existing table never
            // gains new columns.
            db = new SQLiteOpenHelper(LitePal.getContext(), "litepal.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase d) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase d, int o, int n) {
                }
            }.getWritableDatabase();
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(modelClass.getSimpleName()).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields(modelClass)) sql.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
        db.execSQL(sql.append(')').toString());
        return db;
    }
}

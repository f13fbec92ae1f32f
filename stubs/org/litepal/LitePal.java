// Stand-in for LitePal's org.litepal.LitePal: a small reflection ORM over Android's own SQLite.
// Each LitePalSupport subclass gets a table named after the class; every non-static field that is
// not @Column(ignore = true) is a column; the field "id" is the auto-increment primary key.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LitePal {

    private static Context appContext;
    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> createdTables = new HashSet<>();

    public static void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (LitePal.class) {
            if (helper != null) helper.close();
            helper = null;
            createdTables.clear();
        }
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (appContext == null) {
            throw new IllegalStateException("LitePal.initialize(Context) was not called");
        }
        if (helper == null) {
            // The database name is fixed as litepal.db at version 1, and each class gets its table
            // when it is first used. LitePal instead takes the name, version and mapped classes
            // from assets/litepal.xml.
            helper = new SQLiteOpenHelper(appContext, "litepal.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null, null);
    }

    public static <T> T find(Class<T> modelClass, long id) {
        List<T> list = query(modelClass, "id = ?", new String[]{String.valueOf(id)}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Starts a query: conditions[0] is a where clause with ?, conditions[1..] its arguments. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    /** Starts a query ordered by the given clause, e.g. "timestamp desc". */
    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static int delete(Class<?> modelClass, long id) {
        return table(modelClass).delete(modelClass.getSimpleName(), "id = ?", new String[]{String.valueOf(id)});
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return table(modelClass).delete(modelClass.getSimpleName(), whereClause(conditions), whereArgs(conditions));
    }

    // ---- used by LitePalSupport ----

    public static boolean saveEntity(LitePalSupport entity) {
        Class<?> c = entity.getClass();
        SQLiteDatabase db = table(c);
        ContentValues values = new ContentValues();
        try {
            // Any field type other than a number, boolean or String is saved as its toString text.
            for (Field f : columns(c)) {
                Object v = f.get(entity);
                String name = f.getName();
                if (v == null) values.putNull(name);
                else if (v instanceof Boolean) values.put(name, ((Boolean) v) ? 1 : 0);
                else if (v instanceof Float || v instanceof Double) values.put(name, ((Number) v).doubleValue());
                else if (v instanceof Number) values.put(name, ((Number) v).longValue());
                else values.put(name, v.toString());
            }
            long id = idOf(entity);
            if (id > 0) {
                return db.update(c.getSimpleName(), values, "id = ?", new String[]{String.valueOf(id)}) > 0;
            }
            long rowId = db.insert(c.getSimpleName(), null, values);
            if (rowId == -1) return false;
            setId(entity, rowId);
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static long idOf(Object entity) {
        Field f = idField(entity.getClass());
        try {
            return f == null ? 0 : ((Number) f.get(entity)).longValue();
        } catch (IllegalAccessException e) {
            return 0;
        }
    }

    // ---- internals ----

    static String whereClause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] whereArgs(String[] conditions) {
        if (conditions == null || conditions.length < 2) return null;
        String[] a = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, a, 0, a.length);
        return a;
    }

    static <T> List<T> query(Class<T> c, String selection, String[] args, String orderBy) {
        return query(c, selection, args, orderBy, null);
    }

    static <T> List<T> query(Class<T> c, String selection, String[] args, String orderBy, String limit) {
        List<T> result = new ArrayList<>();
        Cursor cursor = table(c).query(c.getSimpleName(), null, selection, args, null, null, orderBy, limit);
        try {
            List<Field> fields = columns(c);
            Field idField = idField(c);
            while (cursor.moveToNext()) {
                T item = c.getDeclaredConstructor().newInstance();
                if (idField != null) setId(item, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                // Only int, long, boolean, float, double and String fields (primitive or boxed)
                // are read back; other fields stay unset. LitePal also maps types such as Date,
                // and associations between models.
                for (Field f : fields) {
                    int i = cursor.getColumnIndex(f.getName());
                    if (i < 0 || cursor.isNull(i)) continue;
                    Class<?> t = f.getType();
                    if (t == int.class || t == Integer.class) f.set(item, cursor.getInt(i));
                    else if (t == long.class || t == Long.class) f.set(item, cursor.getLong(i));
                    else if (t == boolean.class || t == Boolean.class) f.set(item, cursor.getInt(i) != 0);
                    else if (t == float.class || t == Float.class) f.set(item, cursor.getFloat(i));
                    else if (t == double.class || t == Double.class) f.set(item, cursor.getDouble(i));
                    else if (t == String.class) f.set(item, cursor.getString(i));
                }
                result.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    private static void setId(Object entity, long id) {
        Field f = idField(entity.getClass());
        if (f == null) return;
        try {
            if (f.getType() == int.class || f.getType() == Integer.class) f.set(entity, (int) id);
            else f.set(entity, id);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field idField(Class<?> c) {
        for (Class<?> k = c; k != null && k != LitePalSupport.class && k != Object.class; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField("id");
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    private static List<Field> columns(Class<?> c) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> k = c; k != null && k != LitePalSupport.class && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                Column col = f.getAnnotation(Column.class);
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || f.getName().equals("id") || (col != null && col.ignore())) continue;
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> t) {
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        if (t == String.class) return "TEXT";
        return "INTEGER";
    }

    /** The database, with the class's table created (and missing columns added) on first use. */
    private static synchronized SQLiteDatabase table(Class<?> c) {
        SQLiteDatabase db = getDatabase();
        if (createdTables.add(c)) {
            String name = c.getSimpleName();
            db.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
            Set<String> existing = new HashSet<>();
            Cursor info = db.rawQuery("PRAGMA table_info(" + name + ")", null);
            try {
                while (info.moveToNext()) existing.add(info.getString(info.getColumnIndexOrThrow("name")).toLowerCase());
            } finally {
                info.close();
            }
            // Columns are only added here, never dropped or changed. LitePal instead upgrades its
            // tables when the version in litepal.xml is raised.
            for (Field f : columns(c)) {
                if (!existing.contains(f.getName().toLowerCase())) {
                    db.execSQL("ALTER TABLE " + name + " ADD COLUMN " + f.getName() + " " + sqlType(f.getType()));
                }
            }
        }
        return db;
    }
}

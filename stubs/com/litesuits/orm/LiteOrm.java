/*
 * Stand-in for LiteOrm (com.litesuits.orm), which no registry serves: a small working replacement
 * over android.database.sqlite with only the calls this project makes. Tables and columns come from
 * the entity's @Table and @Column annotations; a table is created on its first use, and values
 * always go in as SQL parameters.
 */
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LiteOrm {

    private final SQLiteDatabase db;
    private final Set<String> tables = new HashSet<>();
    private boolean debugged;

    private LiteOrm(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Opens (or creates) the database at an absolute path, creating its folder.
     */
    public static LiteOrm newSingleInstance(Context context, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        return new LiteOrm(SQLiteDatabase.openOrCreateDatabase(file, null));
    }

    public void setDebugged(boolean debugged) {
        this.debugged = debugged;
    }

    public synchronized <T> ArrayList<T> query(Class<T> claxx) {
        ArrayList<T> list = new ArrayList<>();
        try (Cursor cursor = db.query(table(claxx), null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                T entity = claxx.getDeclaredConstructor().newInstance();
                for (Field field : columns(claxx)) {
                    int index = cursor.getColumnIndex(field.getAnnotation(Column.class).value());
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    Class<?> type = field.getType();
                    // In this stub only String, int, long and boolean fields are read back, and a
                    // field of any other type keeps its default value, whereas LiteOrm also maps
                    // other field types, such as double and float.
                    if (type == String.class) {
                        field.set(entity, cursor.getString(index));
                    } else if (type == int.class) {
                        field.setInt(entity, cursor.getInt(index));
                    } else if (type == long.class) {
                        field.setLong(entity, cursor.getLong(index));
                    } else if (type == boolean.class) {
                        field.setBoolean(entity, cursor.getInt(index) != 0);
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    /**
     * Inserts the entity, or replaces the row with the same primary key. Returns the row id.
     */
    public synchronized long save(Object entity) {
        String table = table(entity.getClass());
        ContentValues values = new ContentValues();
        Field autoKey = null;
        try {
            for (Field field : columns(entity.getClass())) {
                Object value = field.get(entity);
                PrimaryKey key = field.getAnnotation(PrimaryKey.class);
                if (key != null && key.value() == AssignType.AUTO_INCREMENT) {
                    autoKey = field;
                    if (((Number) value).longValue() == 0) {
                        continue;
                    }
                }
                String name = field.getAnnotation(Column.class).value();
                if (value instanceof Boolean) {
                    value = (Boolean) value ? 1 : 0;
                }
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof String) {
                    values.put(name, (String) value);
                } else {
                    values.put(name, ((Number) value).longValue());
                }
            }
            long id = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (autoKey != null && id > 0) {
                autoKey.setLong(entity, id);
            }
            if (debugged) {
                Log.d("LiteOrm", "save " + table + " " + values);
            }
            return id;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Deletes the row that has the entity's primary key. Returns the number of rows deleted.
     */
    public synchronized int delete(Object entity) {
        String table = table(entity.getClass());
        try {
            for (Field field : columns(entity.getClass())) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    String name = field.getAnnotation(Column.class).value();
                    int count = db.delete(table, "\"" + name + "\"=?",
                            new String[]{String.valueOf(field.get(entity))});
                    if (debugged) {
                        Log.d("LiteOrm", "delete " + table + " " + name + "=" + field.get(entity));
                    }
                    return count;
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return 0;
    }

    private static List<Field> columns(Class<?> claxx) {
        List<Field> fields = new ArrayList<>();
        for (Field field : claxx.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * The table name of the class, creating the table the first time it is named.
     */
    private String table(Class<?> claxx) {
        String table = claxx.getAnnotation(Table.class).value();
        if (tables.add(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table + "\" (");
            String separator = "";
            for (Field field : columns(claxx)) {
                sql.append(separator).append('"').append(field.getAnnotation(Column.class).value()).append('"');
                sql.append(field.getType() == String.class ? " TEXT" : " INTEGER");
                PrimaryKey key = field.getAnnotation(PrimaryKey.class);
                if (key != null) {
                    sql.append(" PRIMARY KEY");
                    if (key.value() == AssignType.AUTO_INCREMENT) {
                        sql.append(" AUTOINCREMENT");
                    }
                }
                separator = ", ";
            }
            db.execSQL(sql.append(')').toString());
        }
        return table;
    }
}

/*
 * Stand-in for xUtils' DbUtils (com.lidroid.xutils), which no registry here serves: a small
 * working replacement over Android's SQLiteDatabase with the members this app calls. An entity's
 * table is named by its @Table annotation, its columns are its fields, `id` is the integer
 * autoincrement primary key; booleans are stored as 0/1 and dates as milliseconds.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DbUtils {
    /**
     * The file name is fixed here, while xUtils' create(Context) opens its default "xUtils.db".
     */
    private static final String DB_NAME = "videoplayer.db";
    private static DbUtils instance;

    private final SQLiteDatabase database;
    private final File file;

    private DbUtils(Context context, File file) {
        this.file = file;
        this.database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }

    /** One database file for the app; reopened when it was closed or the app's data folder changed. */
    public static synchronized DbUtils create(Context context) {
        File file = context.getDatabasePath(DB_NAME);
        if (instance == null || !instance.database.isOpen() || !instance.file.equals(file)) {
            instance = new DbUtils(context, file);
        }
        return instance;
    }

    /** Booleans as 1/0 and dates as milliseconds; other values as they are. */
    public static Object toSqlValue(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        return value;
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName(entityType)).append(" (");
        List<Field> fields = getColumns(entityType);
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            sql.append(i == 0 ? "" : ", ").append(field.getName());
            if (field.getName().equals("id")) {
                sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            } else if (field.getType() == String.class) {
                sql.append(" TEXT");
            } else if (field.getType() == float.class || field.getType() == double.class) {
                sql.append(" REAL");
            } else {
                sql.append(" INTEGER");
            }
        }
        execNonQuery(sql.append(")").toString());
    }

    /**
     * Unlike xUtils, which returns null while the entity's table does not exist, this creates the
     * table and returns an empty list.
     */
    public <T> List<T> findAll(Selector selector) throws DbException {
        Class<?> entityType = selector.getEntityType();
        createTableIfNotExist(entityType);
        List<T> result = new ArrayList<T>();
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM " + getTableName(entityType) + selector.getClauses(), selector.getArgs());
            try {
                while (cursor.moveToNext()) {
                    result.add((T) readEntity(cursor, entityType));
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
        return result;
    }

    /** Inserts each entity in one transaction and sets its generated id. */
    public void saveAll(List<?> entities) throws DbException {
        if (entities.isEmpty()) {
            return;
        }
        createTableIfNotExist(entities.get(0).getClass());
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                insertOrReplace(entity);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** Inserts an entity whose id is 0 and sets its new id; otherwise replaces the row with its id. */
    public void saveOrUpdate(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        insertOrReplace(entity);
    }

    public void delete(Object entity) throws DbException {
        try {
            execNonQuery("DELETE FROM " + getTableName(entity.getClass()) + " WHERE id = ?", getColumnValue(entity, "id"));
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        execNonQuery("DELETE FROM " + getTableName(entityType));
    }

    public void execNonQuery(String sql, Object... args) throws DbException {
        try {
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                values[i] = toSqlValue(args[i]);
            }
            database.execSQL(sql, values);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private void insertOrReplace(Object entity) throws DbException {
        try {
            List<Field> fields = getColumns(entity.getClass());
            Field idField = null;
            List<Object> values = new ArrayList<Object>();
            StringBuilder columns = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            for (Field field : fields) {
                Object value = toSqlValue(field.get(entity));
                if (field.getName().equals("id")) {
                    idField = field;
                    // id 0 lets SQLite choose the next id
                    if (((Number) value).longValue() == 0) {
                        continue;
                    }
                }
                columns.append(columns.length() == 0 ? "" : ", ").append(field.getName());
                marks.append(marks.length() == 0 ? "?" : ", ?");
                values.add(value);
            }
            SQLiteStatement statement = database.compileStatement("INSERT OR REPLACE INTO " + getTableName(entity.getClass())
                    + " (" + columns + ") VALUES (" + marks + ")");
            try {
                for (int i = 0; i < values.size(); i++) {
                    DatabaseUtils.bindObjectToProgram(statement, i + 1, values.get(i));
                }
                long id = statement.executeInsert();
                if (idField != null) {
                    if (idField.getType() == long.class || idField.getType() == Long.class) {
                        idField.set(entity, id);
                    } else {
                        idField.set(entity, (int) id);
                    }
                }
            } finally {
                statement.close();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private static Object readEntity(Cursor cursor, Class<?> entityType) throws ReflectiveOperationException {
        Object entity = entityType.getDeclaredConstructor().newInstance();
        for (Field field : getColumns(entityType)) {
            int index = cursor.getColumnIndex(field.getName());
            if (index < 0 || cursor.isNull(index)) {
                continue;
            }
            Class<?> type = field.getType();
            if (type == int.class || type == Integer.class) {
                field.set(entity, cursor.getInt(index));
            } else if (type == long.class || type == Long.class) {
                field.set(entity, cursor.getLong(index));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(entity, cursor.getLong(index) != 0);
            } else if (type == float.class) {
                field.set(entity, cursor.getFloat(index));
            } else if (type == double.class) {
                field.set(entity, cursor.getDouble(index));
            } else if (type == java.sql.Date.class) {
                field.set(entity, new java.sql.Date(cursor.getLong(index)));
            } else if (type == Date.class) {
                field.set(entity, new Date(cursor.getLong(index)));
            } else {
                field.set(entity, cursor.getString(index));
            }
        }
        return entity;
    }

    private static Object getColumnValue(Object entity, String name) throws ReflectiveOperationException {
        Field field = entity.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(entity);
    }

    private static String getTableName(Class<?> entityType) {
        Table table = entityType.getAnnotation(Table.class);
        return table != null ? table.name() : entityType.getSimpleName();
    }

    private static List<Field> getColumns(Class<?> entityType) {
        List<Field> columns = new ArrayList<Field>();
        for (Field field : entityType.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                field.setAccessible(true);
                columns.add(field);
            }
        }
        return columns;
    }
}

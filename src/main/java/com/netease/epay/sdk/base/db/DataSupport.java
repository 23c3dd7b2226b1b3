/*
 * Gives annotated model classes a small object-to-table layer over DbHelper: reflection lists the
 * public non-static @ColumnField fields, values() turns them into ContentValues for insert and
 * update, and initFromCursor turns a cursor row back into fields. The table name picks the
 * DbHelper that DbHelper.init registered, so until init has run for that table every operation
 * returns an empty list, 0 or -1. rowId ties an object to its stored row; update and delete do
 * nothing for an object never saved or read.
 */
package com.netease.epay.sdk.base.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.netease.epay.sdk.base.db.anno.ColumnField;
import com.netease.epay.sdk.base.db.anno.TableName;
import com.netease.epay.sdk.base.util.ExceptionUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of an SDK table: the subclass names its table (@TableName) and columns (@ColumnField).
 * A row read or saved here remembers its row id, which update and delete go by.
 */
public abstract class DataSupport {
    private long rowId = -1;

    static String tableOf(Class<?> clazz) {
        TableName name = clazz.getAnnotation(TableName.class);
        // Without @TableName the simple class name is used, e.g. class Card maps to table "Card";
        // the same name is the key DbHelper registers helpers under.
        return name != null ? name.value() : clazz.getSimpleName();
    }

    static List<Field> columnsOf(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        // getFields returns public fields only, inherited ones included, so a private or protected
        // field is never stored even with @ColumnField.
        for (Field f : clazz.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && f.getAnnotation(ColumnField.class) != null) {
                fields.add(f);
            }
        }
        return fields;
    }

    static String columnOf(Field f) {
        // Assumes the field carries @ColumnField, which columnsOf ensures for every field it
        // returns.
        return f.getAnnotation(ColumnField.class).value();
    }

    private DbHelper helper() {
        return DbHelper.getDbHelper(tableOf(getClass()));
    }

    private ContentValues values() throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field f : columnsOf(getClass())) {
            // Field.get boxes primitives, so an int field takes the Integer branch and a boolean
            // the Boolean one.
            Object v = f.get(this);
            String column = columnOf(f);
            if (v == null) {
                values.putNull(column);
            } else if (v instanceof Long) {
                values.put(column, (Long) v);
            } else if (v instanceof Integer) {
                values.put(column, (Integer) v);
            } else if (v instanceof Boolean) {
                values.put(column, (Boolean) v ? 1 : 0);
            } else {
                values.put(column, String.valueOf(v));
            }
        }
        return values;
    }

    /** Inserts the row; the new row id, or -1 when it could not be stored. */
    public long save() {
        DbHelper helper = helper();
        if (helper == null) {
            return -1;
        }
        try {
            // SQLiteDatabase.insert returns -1 on failure instead of throwing, so rowId ends at -1
            // either way; a second save inserts another row and moves rowId to it.
            rowId = helper.insert(tableOf(getClass()), values());
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP_DB01");
            rowId = -1;
        }
        return rowId;
    }

    /** Writes the fields back to the row this was read or saved as; the rows changed. */
    public int update() {
        DbHelper helper = helper();
        if (helper == null || rowId < 0) {
            return 0;
        }
        try {
            // Matches on _id alone, so the row is found however its columns changed; the result is
            // the number of rows changed, 1 or 0.
            return helper.update(tableOf(getClass()), values(), DbHelper.ROW_ID + "=?", new String[]{String.valueOf(rowId)});
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP_DB02");
            return 0;
        }
    }

    public int delete() {
        DbHelper helper = helper();
        if (helper == null || rowId < 0) {
            return 0;
        }
        // rowId is kept after deleting, so a later update matches no row and returns 0.
        return helper.delete(tableOf(getClass()), DbHelper.ROW_ID + "=?", new String[]{String.valueOf(rowId)});
    }

    /** Fills the fields (and the row id) from the cursor's current row. */
    public void initFromCursor(Cursor cursor) {
        // Only a query that selected _id gives the object its row id; otherwise rowId stays as it
        // was and update and delete can't reach the row.
        int idIndex = cursor.getColumnIndex(DbHelper.ROW_ID);
        if (idIndex >= 0) {
            rowId = cursor.getLong(idIndex);
        }
        for (Field f : columnsOf(getClass())) {
            int i = cursor.getColumnIndex(columnOf(f));
            // A field with no matching column in the cursor keeps its current value.
            if (i < 0) {
                continue;
            }
            try {
                Class<?> type = f.getType();
                // NULL leaves primitive fields unchanged, since Field.set rejects null for them;
                // boxed and String fields become null.
                if (cursor.isNull(i)) {
                    if (!type.isPrimitive()) {
                        f.set(this, null);
                    }
                } else if (type == long.class || type == Long.class) {
                    f.set(this, cursor.getLong(i));
                } else if (type == int.class || type == Integer.class) {
                    f.set(this, cursor.getInt(i));
                } else if (type == boolean.class || type == Boolean.class) {
                    f.set(this, cursor.getInt(i) != 0);
                } else {
                    // Every other type is read as text, the form values() stored it in.
                    f.set(this, cursor.getString(i));
                }
            } catch (IllegalAccessException e) {
                ExceptionUtil.handleException(e, "EP_DB03");
            }
        }
    }

    /** Every row of the class's table; empty before its database is opened. */
    public static <T extends DataSupport> List<T> queryAll(Class<T> clazz) {
        List<T> list = new ArrayList<>();
        String table = tableOf(clazz);
        DbHelper helper = DbHelper.getDbHelper(table);
        if (helper == null) {
            return list;
        }
        Cursor cursor = null;
        try {
            // Null arguments select all columns and rows with no ordering, so _id is included and
            // each row gets its row id.
            cursor = helper.query(table, null, null, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                // Needs an accessible no-argument constructor; any failure in the loop ends it, is
                // logged as EP_DB04 and leaves the rows read so far in the result.
                T row = clazz.newInstance();
                row.initFromCursor(cursor);
                list.add(row);
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP_DB04");
        } finally {
            // The cursor is closed on success and on failure alike.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}

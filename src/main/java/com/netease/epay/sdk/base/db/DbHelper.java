/*
 * Registers database helpers in a static map keyed by table name, so DataSupport finds a row's
 * database from the row class's table alone. init builds at most one helper per call and shares it
 * among that call's new tables. SQLiteOpenHelper opens the file lazily on the first readable or
 * writable access, which is when onCreate or onUpgrade runs. Tables and columns come from the same
 * annotations DataSupport reads, so the schema follows the model classes.
 */
package com.netease.epay.sdk.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One SDK database and the DataSupport tables it holds, found by table name. Each table gets a row
 * id column "_id" and one column per @ColumnField field.
 */
public class DbHelper extends SQLiteOpenHelper {
    static final String ROW_ID = "_id";
    /**
     * A concurrent map, so getDbHelper reads without a lock while the synchronized init adds
     * entries.
     */
    private static final Map<String, DbHelper> helpers = new ConcurrentHashMap<>();
    private final Class<? extends DataSupport>[] tables;

    @SafeVarargs
    private DbHelper(Context context, String dbName, int version, Class<? extends DataSupport>... tables) {
        // The application context keeps the helper, held for the life of the process, from holding
        // an Activity.
        super(context.getApplicationContext(), dbName, null, version);
        this.tables = tables;
    }

    /** Opens (once) the database of the given tables; later calls for the same tables keep it. */
    @SafeVarargs
    public static synchronized void init(Context context, String dbName, int version, Class<? extends DataSupport>... tables) {
        DbHelper helper = null;
        // Tables already registered keep their earlier helper: init("a.db", A, B) then
        // init("b.db", B, C) leaves B in a.db and puts C under a new helper for b.db. If every
        // table is already known, no helper is made.
        for (Class<? extends DataSupport> table : tables) {
            String name = DataSupport.tableOf(table);
            if (!helpers.containsKey(name)) {
                if (helper == null) {
                    helper = new DbHelper(context, dbName, version, tables);
                }
                helpers.put(name, helper);
            }
        }
    }

    /** The database holding the table, or null before init. */
    public static DbHelper getDbHelper(String tableName) {
        return tableName == null ? null : helpers.get(tableName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class<? extends DataSupport> table : tables) {
            // E.g. a class T with @ColumnField("name") String name and @ColumnField("count") int
            // count yields "CREATE TABLE IF NOT EXISTS T (_id INTEGER PRIMARY KEY AUTOINCREMENT,
            // name TEXT, count INTEGER)".
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(DataSupport.tableOf(table))
                    .append(" (").append(ROW_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : DataSupport.columnsOf(table)) {
                Class<?> type = f.getType();
                boolean integer = type == long.class || type == int.class || type == boolean.class
                        || type == Long.class || type == Integer.class || type == Boolean.class;
                sql.append(", ").append(DataSupport.columnOf(f)).append(integer ? " INTEGER" : " TEXT");
            }
            db.execSQL(sql.append(")").toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Class<? extends DataSupport> table : tables) {
            // Any version change drops every table of this helper and recreates it empty, so
            // stored rows don't survive.
            db.execSQL("DROP TABLE IF EXISTS " + DataSupport.tableOf(table));
        }
        onCreate(db);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * insert, update and delete are package-private, so only classes in this package such as
     * DataSupport can write through them; insert returns -1 on failure.
     */
    long insert(String table, ContentValues values) {
        return getWritableDatabase().insert(table, null, values);
    }

    int update(String table, ContentValues values, String where, String[] args) {
        return getWritableDatabase().update(table, values, where, args);
    }

    int delete(String table, String where, String[] args) {
        return getWritableDatabase().delete(table, where, args);
    }
}

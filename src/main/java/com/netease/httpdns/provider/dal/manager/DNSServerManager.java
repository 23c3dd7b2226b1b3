/*
 * Stores DNSServer records in a SQLite table that keeps one row per network type, enforced by a
 * UNIQUE constraint on that column. A single shared instance holds the database passed to
 * setDatabase. Every data method first checks that this handle is non-null and open, and otherwise
 * does nothing or returns false or null, so setDatabase must be called before any read or write.
 * createTable and dropTable act on the database given as their argument instead. createOrUpdate
 * chooses between insert and update by probing with isExist, and query rebuilds an object from the
 * row through parseFromCursor. Errors are logged and swallowed, never thrown.
 */
package com.netease.httpdns.provider.dal.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.netease.httpdns.module.NetworkEnvironment;
import com.netease.httpdns.provider.dal.model.DNSServer;

import static com.netease.httpdns.util.S.LOG;

public class DNSServerManager implements StorageDatabaseManager {

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static DNSServerManager instance = new DNSServerManager();

    /**
     * Stays null until setDatabase is called, and isDBAvailable then reports the manager as
     * unusable.
     */
    private SQLiteDatabase db;

    private DNSServerManager() {
    }

    public static DNSServerManager getInstance() {
        return instance;
    }

    @Override
    public void setDatabase(SQLiteDatabase db) {
        this.db = db;
    }

    private boolean isDBAvailable() {
        return db != null && db.isOpen();
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        if(LOG.showLog()){
            LOG.i("[DNSServerManager]createTable: "+ DNSServer.TABLE_NAME);
        }
        // The column order here sets the positional order that create relies on with INSERT ...
        // VALUES(?, ?, ?, ?), so reordering columns would put values into the wrong columns.
        try {
            // 创建表
            db.execSQL("CREATE TABLE IF NOT EXISTS `" + DNSServer.TABLE_NAME + "` (" +
                    "`" + DNSServer.COLUMN_NETWORK_TYPE + "` varchar(20)," +
                    "`" + DNSServer.COLUMN_NETWORK_ENVIRONMENT + "` integer," +
                    "`" + DNSServer.COLUMN_CONTENT_JSON + "` text," +
                    "`" + DNSServer.COLUMN_CREATED_AT + "` long, " +
                    "UNIQUE(" + DNSServer.COLUMN_NETWORK_TYPE + ") " +
                    ");");

        }catch (Throwable e){
            LOG.e("[DNSServerManager]createTable, error", e);
        }
    }

    @Override
    public void dropTable(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        if(LOG.showLog()){
            LOG.i("[DNSServerManager]dropTable: "+ DNSServer.TABLE_NAME);
        }
        try{
            db.execSQL("DROP TABLE IF EXISTS " + DNSServer.TABLE_NAME);
        }catch (Throwable e){
            LOG.e("[DNSServerManager]dropTable, error: ", e);
        }
    }

    public void clearTable() {

        if(!isDBAvailable()){
            return;
        }
        if(LOG.showLog()){
            LOG.i("[DNSServerManager]clearTable: "+ DNSServer.TABLE_NAME);
        }
        try {
            db.execSQL("DELETE FROM " + DNSServer.TABLE_NAME);
        } catch (Throwable e) {
            LOG.e("[DNSServerManager]clearTable, error: ", e);
        }
    }

    public void createOrUpdate(DNSServer dnsServer) {

        if(!isDBAvailable()){
            return;
        }
        if (dnsServer == null) {
            return;
        }
        if (LOG.showLog()) {
            LOG.i("[DNSServerManager]createOrUpdate");
        }
        // An existing row is updated in place, which keeps its original created_at. Otherwise a
        // new row is inserted, since inserting a duplicate network type would break the UNIQUE
        // constraint.
        if (isExist(dnsServer.getNetworkType())) {
            update(dnsServer);
        } else {
            create(dnsServer);
        }
    }

    public boolean isExist(String networkType) {

        if (!isDBAvailable()) {
            return false;
        }
        Cursor cursor = null;
        try {
            // Any matching row counts; moveToFirst returns false on an empty result, so a missing
            // type yields false.
            cursor = db.rawQuery("SELECT * FROM "+ DNSServer.TABLE_NAME + " where "+ DNSServer.COLUMN_NETWORK_TYPE + "= ? ", new String[]{networkType});
            return cursor.moveToFirst();
        } catch (Throwable e) {
            LOG.e("[DNSServerManager]isExist, error: ", e);
        } finally {
            // The cursor is closed on both the success and the error path, including after the
            // early return inside try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public void create(DNSServer dnsServer) {

        if(!isDBAvailable()){
            return;
        }

        if (dnsServer == null) {
            return;
        }
        try {
            // Values follow the table's column order, and the environment is stored as its
            // getCode() value. A null environment makes getCode() throw; the catch logs this and
            // no row is written.
            db.execSQL("INSERT INTO " + DNSServer.TABLE_NAME + " VALUES(?, ?, ?, ?)",
                    new Object[]{dnsServer.getNetworkType(), dnsServer.getEnvironment().getCode(), dnsServer.getContentJson(), dnsServer.getCreatedAt()});
            if (LOG.showLog()) {
                LOG.i("[DNSServerManager]create");
            }
        } catch (Throwable e) {
            LOG.e("[DNSServerDatabaseManager]save error: " + e.getMessage());
        }
    }

    public void update(DNSServer dnsServer) {

        if(!isDBAvailable()){
            return;
        }

        if (dnsServer == null) {
            return;
        }
        try {
            // Only content_json and network_environment change, with network_type as the match
            // key, so created_at keeps the value from the first insert.
            db.execSQL("UPDATE " + DNSServer.TABLE_NAME + " SET "
                            + DNSServer.COLUMN_CONTENT_JSON + " = ? ,"
                            + DNSServer.COLUMN_NETWORK_ENVIRONMENT + " = "
                            + "?  WHERE "
                            + DNSServer.COLUMN_NETWORK_TYPE + " = ?",
                    new Object[]{dnsServer.getContentJson(), dnsServer.getEnvironment().getCode(), dnsServer.getNetworkType()});
        } catch (Throwable e) {
            LOG.e("[DNSServerDatabaseManager]save error: ", e);
        }
    }

    public DNSServer query(String networkType) {
        if(!isDBAvailable()){
            return null;
        }
        DNSServer dnsServer = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + DNSServer.TABLE_NAME + " WHERE "+ DNSServer.COLUMN_NETWORK_TYPE + " = ?", new String[]{networkType});
            // Keeps the last row read. Because of the UNIQUE constraint there is at most one row,
            // and with none the method returns null.
            while (cursor.moveToNext()) {
                dnsServer = parseFromCursor(cursor);
            }
            return dnsServer;
        } catch (Throwable e) {
            LOG.e("[DNSServerDatabaseManager]queryAll, error: ", e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Looks columns up by name through getColumnIndex, so the result does not depend on column
     * order. The stored integer code is mapped back to an enum through NetworkEnvironment.parse.
     */
    private DNSServer parseFromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        DNSServer dnsServer = new DNSServer();
        dnsServer.setNetworkType(cursor.getString(cursor.getColumnIndex(DNSServer.COLUMN_NETWORK_TYPE)));
        dnsServer.setContentJson(cursor.getString(cursor.getColumnIndex(DNSServer.COLUMN_CONTENT_JSON)));
        dnsServer.setEnvironment(NetworkEnvironment.parse(cursor.getInt(cursor.getColumnIndex(DNSServer.COLUMN_NETWORK_ENVIRONMENT))));
        dnsServer.setCreatedAt(cursor.getLong(cursor.getColumnIndex(DNSServer.COLUMN_CREATED_AT)));
        return dnsServer;
    }
}

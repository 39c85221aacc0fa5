/*
 * Creates the SQLite schema for stored upload records. It is a single table whose columns carry
 * the same names as DataUpModel's fields, with id stored as the _id primary key.
 */
package com.obratix.android.dc.domain.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataUpDbHelper extends SQLiteOpenHelper {
    public DataUpDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created. Adding a column here does not change
        // existing installs.
        db.execSQL("CREATE TABLE data_up_sdk (_id INTEGER PRIMARY KEY , server_id VARCHAR , app_id VARCHAR , uid VARCHAR, sdk_log_type INTEGER, ver VARCHAR, sdk_ver VARCHAR, channel_id VARCHAR, platform INTEGER, net INTEGER, operators INTEGER, model VARCHAR, pf_ver VARCHAR, udid VARCHAR, dp VARCHAR, idfa VARCHAR, report_time VARCHAR, login_uuid VARCHAR, client_request_uuid VARCHAR, merchant_id VARCHAR, real_time BOOLEAN, client_count INT4, interval_time INT4, action_name VARCHAR)");
    }

    /**
     * Left empty, so raising the version keeps the old table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

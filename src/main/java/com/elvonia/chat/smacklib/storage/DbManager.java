/*
 * Opens the "message-db" SQLite database through DatabaseHelper and keeps one greenDAO session in
 * static fields. Each call to init replaces the helper, the database and the session.
 */
package com.elvonia.chat.smacklib.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elvonia.lqqq.smacklib.dao.DaoMaster;
import com.elvonia.lqqq.smacklib.dao.DaoSession;

public class DbManager {

    private static DaoMaster daoMaster;
    private static DaoSession daoSession;

    private static DatabaseHelper helper;
    private static SQLiteDatabase database;
    public static void init(Context ctx) {

        helper = new DatabaseHelper(ctx, "message-db", null);
        // Opening the database for writing creates it, or runs DatabaseHelper.onUpgrade when the
        // schema version has risen.
        database = helper.getWritableDatabase();

        daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }


}

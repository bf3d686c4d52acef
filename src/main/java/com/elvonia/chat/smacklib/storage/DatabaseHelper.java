package com.elvonia.chat.smacklib.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elvonia.lqqq.smacklib.dao.DaoMaster;
import com.elvonia.lqqq.smacklib.dao.MessageBeanDao;

import org.greenrobot.greendao.database.Database;

public class DatabaseHelper extends DaoMaster.DevOpenHelper {

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * Any version increase drops the message table and creates it again empty, so all stored
     * messages are lost.
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {


        Log.e("---onUpgrade" ,oldVersion +"--->"+newVersion);
        if (newVersion>oldVersion) {
            TableUtils.dropTable(db, MessageBeanDao.class);
            DaoMaster.createAllTables(db, true);

        }
    }
}

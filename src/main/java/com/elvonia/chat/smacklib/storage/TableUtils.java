/*
 * Drops the table of any greenDAO DAO class by reading its public static TABLENAME field through
 * reflection, so callers need no per-DAO drop method. A class without that field raises
 * IllegalArgumentException wrapping the reflection error.
 */
package com.elvonia.chat.smacklib.storage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;

/**
 * 按 DAO 类上的 TABLENAME 常量删除表（greenDAO 生成的 DAO 都有这个常量）
 */
public class TableUtils {

    public static void dropTable(Database db, Class<? extends AbstractDao> daoClass) {
        try {
            // get(null) works because TABLENAME is static; no DAO instance is needed.
            String tableName = (String) daoClass.getField("TABLENAME").get(null);
            db.execSQL("DROP TABLE IF EXISTS \"" + tableName + "\"");
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalArgumentException(daoClass.getName() + " has no TABLENAME", e);
        }
    }
}

/*
 * Maps QuickReplyBean to table QUICK_REPLY_BEAN, with ID as the TEXT primary key and REPLY_VALUE
 * as a TEXT column. bindValues writes an entity into a statement in column order. readEntity
 * rebuilds it from a cursor starting at a given offset. getKey and hasKey expose the String id
 * that the identity scope and updates and deletes use. Ordinals in Properties, bind indices and
 * cursor offsets must line up: 0 is ID, 1 is REPLY_VALUE.
 */
package com.elvonia.lqqq.smacklib.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.elvonia.lqqq.smacklib.bean.QuickReplyBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO mapping of QuickReplyBean to table QUICK_REPLY_BEAN, keyed by the server's String id.
 */
public class QuickReplyBeanDao extends AbstractDao<QuickReplyBean, String> {

    public static final String TABLENAME = "QUICK_REPLY_BEAN";

    /**
     * Properties of entity QuickReplyBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, whether it is the primary key, and column
         * name.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property ReplyValue = new Property(1, String.class, "replyValue", false, "REPLY_VALUE");
    }

    public QuickReplyBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the call can run on a database that already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NOT NULL on the key makes inserting an entity without an id fail.
        db.execSQL("CREATE TABLE " + constraint + "\"QUICK_REPLY_BEAN\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"REPLY_VALUE\" TEXT);"); // 1: replyValue
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QUICK_REPLY_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, QuickReplyBean entity) {
        // Clearing first means a null field leaves its parameter unbound, hence SQL NULL, instead
        // of keeping the previous entity's value on a reused statement.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            // Statement parameters are 1-based: 1 is ID and 2 is REPLY_VALUE, one above the
            // Properties ordinals.
            stmt.bindString(1, id);
        }

        String replyValue = entity.getReplyValue();
        if (replyValue != null) {
            stmt.bindString(2, replyValue);
        }
    }

    /**
     * Same binding for the plain Android statement type.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, QuickReplyBean entity) {
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String replyValue = entity.getReplyValue();
        if (replyValue != null) {
            stmt.bindString(2, replyValue);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset lets the key be read from a cursor whose columns for this entity do not start
        // at 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public QuickReplyBean readEntity(Cursor cursor, int offset) {
        // Null columns stay null instead of becoming empty strings.
        QuickReplyBean entity = new QuickReplyBean( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // replyValue
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, QuickReplyBean entity, int offset) {
        // Overwrites both fields of an existing object in place, with the same null handling.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setReplyValue(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final String updateKeyAfterInsert(QuickReplyBean entity, long rowId) {
        // The key is the server id, not the rowid.
        return entity.getId();
    }

    @Override
    public String getKey(QuickReplyBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(QuickReplyBean entity) {
        // Expects a non-null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Reports that entity objects can be changed after loading, since both fields have
        // setters.
        return true;
    }

}

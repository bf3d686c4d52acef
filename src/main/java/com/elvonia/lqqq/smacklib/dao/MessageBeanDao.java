/*
 * Maps MessageBean objects to rows of the SQLite table MESSAGE_BEAN for greenDAO's AbstractDao,
 * which calls these hooks during inserts, updates and queries. createTable defines thirteen
 * columns in the order of the Properties ordinals. bindValues writes an entity into a prepared
 * statement at position ordinal plus one, and both readEntity methods read a cursor at offset plus
 * ordinal. readKey, getKey, hasKey and updateKeyAfterInsert keep the _id column and the entity's
 * _id field in step, with a null _id meaning the row does not exist yet. The Properties list, the
 * CREATE TABLE text, both bindValues and both readEntity methods must change together.
 */
package com.elvonia.lqqq.smacklib.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.elvonia.lqqq.smacklib.bean.MessageBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class MessageBeanDao extends AbstractDao<MessageBean, Long>  {

    public static final String TABLENAME = "MESSAGE_BEAN";
    /**
     * Properties of entity MessageBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key (fourth argument true) and keeps the lowercase column name
         * _id. Ordinals are column positions relative to the cursor offset, so with offset 0 the
         * column at index 5 is msgId.
         */
        public final static Property id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property msgType = new Property(1, String.class, "msg_type", false, "MSG_TYPE");
        public final static Property receiptType = new Property(2, String.class,"receiptType", false, "RECEIPT_TYPE");
        /**
         * The int type matches an INTEGER NOT NULL column; questionStatus, sendTimestamp,
         * sendMessageType and status are bound unconditionally and read without a null check.
         */
        public final static Property  questionStatus = new Property(3,int.class,"question_status", false, "QUESTION_STATUS");
        public final static Property msgContentLocal = new Property(4, String.class, "msg_content_local", false, "MSG_CONTENT_LOCAL");
        public final static Property msgId = new Property(5, String.class, "msg_id", false, "MSG_ID");
        public final static Property senderId = new Property(6, String.class, "sender_id", false, "SENDER_ID");
        public final static Property receiverId = new Property(7, String.class, "receiver_id", false, "RECEIVER_ID");
        public final static Property sendTimestamp = new Property(8, long.class, "send_timestamp", false, "SEND_TIMESTAMP");
        public final static Property sendMessageType = new Property(9, int.class, "send_message_type", false, "SEND_MESSAGE_TYPE");
        public final static Property sendMessageName = new Property(10, String.class, "send_message_name", false, "SEND_MESSAGE_NAME");
        public final static Property sendMessageUsername = new Property(11, String.class, "send_message_username", false, "SEND_MESSAGE_USERNAME");
        public final static Property status = new Property(12, int.class, "status", false, "STATUS");
    };

    public MessageBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing if the table already exists; with
        // false, a second call fails because the table is already present.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT lets SQLite assign _id when the bound value is NULL. MSG_ID is UNIQUE, so
        // a second row with the same non-null msg_id violates the constraint, while SQLite allows
        // many rows whose MSG_ID is NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"MSG_TYPE\" TEXT," + // 1: msg_type
                "\"RECEIPT_TYPE\" TEXT," + // 2: receiptType
                "\"QUESTION_STATUS\" INTEGER NOT NULL ," + // 3: question_status
                "\"MSG_CONTENT_LOCAL\" TEXT," + // 4: msg_content_local
                "\"MSG_ID\" TEXT UNIQUE ," + // 5: msg_id
                "\"SENDER_ID\" TEXT," + // 6: sender_id
                "\"RECEIVER_ID\" TEXT," + // 7: receiver_id
                "\"SEND_TIMESTAMP\" INTEGER NOT NULL ," + // 8: send_timestamp
                "\"SEND_MESSAGE_TYPE\" INTEGER NOT NULL ," + // 9: send_message_type
                "\"SEND_MESSAGE_NAME\" TEXT," + // 10: send_message_name
                "\"SEND_MESSAGE_USERNAME\" TEXT," + // 11: send_message_username
                "\"STATUS\" INTEGER NOT NULL );"); // 12: status
    }

    /**
     * Fills an insert or update statement from the entity at 1-based positions, one more than the
     * Properties ordinal, so msgId with ordinal 5 binds at 6. This overload and the
     * SQLiteStatement one must stay identical.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageBean entity) {
        // A statement may be reused, and null fields are skipped rather than bound; clearing first
        // makes a skipped position NULL instead of the previous entity's value.
        stmt.clearBindings();

        Long id = entity.get_id();
        // A null _id leaves position 1 as NULL, so the AUTOINCREMENT column picks a new id on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String msgType = entity.getMsg_type();
        if (msgType != null) {
            stmt.bindString(2, msgType);
        }

        String receiptType = entity.getReceiptType();
        if(receiptType != null){
            stmt.bindString(3,receiptType);
        }
        // Primitive values are always bound; an entity that never set question_status stores 0.
        stmt.bindLong(4,entity.getQuestion_status());
        String msgContentLocal = entity.getMsg_content_local();
        if (msgContentLocal != null) {
            stmt.bindString(5, msgContentLocal);
        }

        String msgId = entity.getMsg_id();
        if (msgId != null) {
            stmt.bindString(6, msgId);
        }

        String senderId = entity.getSender_id();
        if (senderId != null) {
            stmt.bindString(7, senderId);
        }

        String receiverId = entity.getReceiver_id();
        if (receiverId != null) {
            stmt.bindString(8, receiverId);
        }
        stmt.bindLong(9, entity.getSend_timestamp());
        stmt.bindLong(10, entity.getSend_message_type());

        String sendMessageName = entity.getSend_message_name();
        if (sendMessageName != null) {
            stmt.bindString(11, sendMessageName);
        }

        String sendMessageUsername = entity.getSend_message_username();
        if (sendMessageUsername != null) {
            stmt.bindString(12, sendMessageUsername);
        }
        stmt.bindLong(13, entity.getStatus());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageBean entity) {
        stmt.clearBindings();

        Long id = entity.get_id();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String msgType = entity.getMsg_type();
        if (msgType != null) {
            stmt.bindString(2, msgType);
        }

        String receiptType = entity.getReceiptType();
        if(receiptType != null){
            stmt.bindString(3,receiptType);
        }
        stmt.bindLong(4,entity.getQuestion_status());
        String msgContentLocal = entity.getMsg_content_local();
        if (msgContentLocal != null) {
            stmt.bindString(5, msgContentLocal);
        }

        String msgId = entity.getMsg_id();
        if (msgId != null) {
            stmt.bindString(6, msgId);
        }

        String senderId = entity.getSender_id();
        if (senderId != null) {
            stmt.bindString(7, senderId);
        }

        String receiverId = entity.getReceiver_id();
        if (receiverId != null) {
            stmt.bindString(8, receiverId);
        }
        stmt.bindLong(9, entity.getSend_timestamp());
        stmt.bindLong(10, entity.getSend_message_type());

        String sendMessageName = entity.getSend_message_name();
        if (sendMessageName != null) {
            stmt.bindString(11, sendMessageName);
        }

        String sendMessageUsername = entity.getSend_message_username();
        if (sendMessageUsername != null) {
            stmt.bindString(12, sendMessageUsername);
        }
        stmt.bindLong(13, entity.getStatus());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row; the key sits at offset +
        // 0 and is returned as null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public MessageBean readEntity(Cursor cursor, int offset) {
        // Builds the entity through the thirteen-argument constructor in column order. With offset
        // 0 it reads columns 0 to 12; with offset 5 it reads _id at 5 and status at 17. Nullable
        // columns go through isNull checks, while the NOT NULL integer columns are read directly.
        MessageBean entity = new MessageBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // msg_type
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // receiptType
                cursor.getInt(offset + 3), // question_status
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // msg_content_local
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // msg_id
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // sender_id
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // receiver_id
                cursor.getLong(offset + 8), // send_timestamp
                cursor.getInt(offset + 9), // send_message_type
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // send_message_name
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // send_message_username
                cursor.getInt(offset + 12) // status
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MessageBean entity, int offset) {
        // Overwrites an existing instance in place with the same mapping. Fields without a column
        // (token, msg_content, sender_name, loadingProgress) keep whatever values the instance
        // already had.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsg_type(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setReceiptType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setQuestion_status(cursor.getInt(offset + 3));
        entity.setMsg_content_local(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMsg_id(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSender_id(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setReceiver_id(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSend_timestamp(cursor.getLong(offset + 8));
        entity.setSend_message_type(cursor.getInt(offset + 9));
        entity.setSend_message_name(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSend_message_username(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setStatus(cursor.getInt(offset + 12));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MessageBean entity, long rowId) {
        // Copies SQLite's new row id into the entity so getKey and hasKey see the inserted row; an
        // entity inserted with a null _id that lands in row 42 ends up with _id 42.
        entity.set_id(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(MessageBean entity) {
        // Returns null for a null entity instead of throwing, and also null for an entity not yet
        // inserted.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MessageBean entity) {
        // Unlike getKey, this dereferences entity, so the argument must not be null.
        return entity.get_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that instances may be changed in place, as
        // updateKeyAfterInsert and the three-argument readEntity both do.
        return true;
    }

}

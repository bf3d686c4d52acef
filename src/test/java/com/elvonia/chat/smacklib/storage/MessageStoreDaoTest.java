/*
 * Robolectric tests of the chat message store. DbManager's session writes messages and quick
 * replies to the message-db file and reads them back through a fresh session. DatabaseHelper's
 * upgrade from version 1 to 2 leaves a message table that is empty but still accepts inserts.
 */
package com.elvonia.chat.smacklib.storage;

import android.app.Application;

import com.elvonia.lqqq.smacklib.bean.MessageBean;
import com.elvonia.lqqq.smacklib.bean.QuickReplyBean;
import com.elvonia.lqqq.smacklib.dao.DaoMaster;
import com.elvonia.lqqq.smacklib.dao.MessageBeanDao;
import com.elvonia.lqqq.smacklib.dao.QuickReplyBeanDao;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageStoreDaoTest {

    /**
     * A minimal message row with only the id and local text that the assertions use.
     */
    private static MessageBean message(String msgId, String text) {
        MessageBean bean = new MessageBean();
        bean.setMsg_id(msgId);
        bean.setMsg_content_local(text);
        return bean;
    }

    @Test
    public void sessionStoresMessageAndQuickReplyInMessageDb() {
        Application app = RuntimeEnvironment.getApplication();
        DbManager.init(app);
        DbManager.getDaoSession().getMessageBeanDao().insert(message("m1", "hello"));
        DbManager.getDaoSession().getQuickReplyBeanDao().insertOrReplace(new QuickReplyBean("q1", "wait"));
        // A new session has an empty identity scope, so the rows are read back from the file.
        DbManager.init(app);
        // The query matches on msgId, and unique() expects at most one match. It reads back the
        // text stored before the second init.
        assertEquals("hello", DbManager.getDaoSession().getMessageBeanDao().queryBuilder()
                .where(MessageBeanDao.Properties.msgId.eq("m1")).build().unique().getMsg_content_local());
        assertEquals("wait", DbManager.getDaoSession().getQuickReplyBeanDao().queryBuilder()
                .where(QuickReplyBeanDao.Properties.Id.eq("q1")).build().unique().getReplyValue());
        // The rows live in the application's databases directory under the name message-db.
        assertTrue(app.getDatabasePath("message-db").exists());
    }

    @Test
    public void upgradeLeavesAnEmptyUsableMessageTable() {
        // Opens the same file name directly with DatabaseHelper, outside DbManager, so the upgrade
        // can be called by hand.
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication(), "message-db", null);
        Database db = new StandardDatabase(helper.getWritableDatabase());
        MessageBeanDao dao = new DaoMaster(db).newSession().getMessageBeanDao();
        dao.insert(message("old", "before"));
        // The 1-to-2 upgrade runs on the open database, and the same DAO keeps working against the
        // table it leaves.
        helper.onUpgrade(db, 1, 2);
        dao.insert(message("new", "after"));
        // The count is 1, not 2: the row inserted before the upgrade is gone and only the new one
        // remains.
        assertEquals(1, dao.count());
    }
}

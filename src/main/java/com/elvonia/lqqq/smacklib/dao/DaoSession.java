/*
 * Builds one MessageBeanDao and one QuickReplyBeanDao from the configs a DaoMaster registered.
 * Each uses its own copy, so the identity scope chosen here belongs to this session alone.
 * Registering the DAOs by entity class lets the base session's generic calls find the right DAO
 * for an entity.
 */
package com.elvonia.lqqq.smacklib.dao;

import com.elvonia.lqqq.smacklib.bean.MessageBean;
import com.elvonia.lqqq.smacklib.bean.QuickReplyBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per entity, all sharing the session's identity scope.
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig messageBeanDaoConfig;
    private final DaoConfig quickReplyBeanDaoConfig;

    private final MessageBeanDao messageBeanDao;
    private final QuickReplyBeanDao quickReplyBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The copy leaves DaoMaster's shared config untouched; if the class was not registered,
        // get returns null and clone throws NullPointerException.
        messageBeanDaoConfig = daoConfigMap.get(MessageBeanDao.class).clone();
        // Gives this session its own cache of loaded entities, of the requested scope type.
        messageBeanDaoConfig.initIdentityScope(type);

        quickReplyBeanDaoConfig = daoConfigMap.get(QuickReplyBeanDao.class).clone();
        quickReplyBeanDaoConfig.initIdentityScope(type);

        messageBeanDao = new MessageBeanDao(messageBeanDaoConfig, this);
        quickReplyBeanDao = new QuickReplyBeanDao(quickReplyBeanDaoConfig, this);

        registerDao(MessageBean.class, messageBeanDao);
        registerDao(QuickReplyBean.class, quickReplyBeanDao);
    }

    public MessageBeanDao getMessageBeanDao() {
        return messageBeanDao;
    }

    public QuickReplyBeanDao getQuickReplyBeanDao() {
        return quickReplyBeanDao;
    }

}

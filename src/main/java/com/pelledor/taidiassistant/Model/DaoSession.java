/*
 * Builds a greenDAO session over one database, with its own DAO for Msg and for UserActionsInfo.
 * The constructor copies each DAO's config from the supplied map, sets the copy's identity scope
 * to the requested type, builds the DAO on that copy, and registers it under its entity class so
 * the base session can route entity-level calls. The map must hold entries for both DAO classes,
 * or get(...).clone() fails.
 */
package com.pelledor.taidiassistant.Model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig msgDaoConfig;
    private final DaoConfig userActionsInfoDaoConfig;

    private final MsgDao msgDao;
    private final UserActionsInfoDao userActionsInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up here private to this session, so it is not
        // shared through the config stored in the map.
        msgDaoConfig = daoConfigMap.get(MsgDao.class).clone();
        msgDaoConfig.initIdentityScope(type);

        userActionsInfoDaoConfig = daoConfigMap.get(UserActionsInfoDao.class).clone();
        userActionsInfoDaoConfig.initIdentityScope(type);

        msgDao = new MsgDao(msgDaoConfig, this);
        userActionsInfoDao = new UserActionsInfoDao(userActionsInfoDaoConfig, this);

        registerDao(Msg.class, msgDao);
        registerDao(UserActionsInfo.class, userActionsInfoDao);
    }
    
    /**
     * Empties both identity scopes so later queries build new entity objects instead of returning
     * cached ones. The DAOs stay registered.
     */
    public void clear() {
        msgDaoConfig.clearIdentityScope();
        userActionsInfoDaoConfig.clearIdentityScope();
    }

    public MsgDao getMsgDao() {
        return msgDao;
    }

    public UserActionsInfoDao getUserActionsInfoDao() {
        return userActionsInfoDao;
    }

}

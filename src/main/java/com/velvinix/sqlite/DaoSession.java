/*
 * Gives each session its own WiFiDevDao, built from a copy of the master's config with the
 * requested identity scope. It registers that DAO for WiFiDev, so the base session's generic calls
 * find it.
 */
package com.velvinix.sqlite;

import com.velvinix.model.http.WiFiDev;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds the DAO of each entity for one session.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig wiFiDevDaoConfig;

    private final WiFiDevDao wiFiDevDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold WiFiDevDao, which DaoMaster's constructor registers. Cloning keeps
        // this session's identity scope apart from other sessions.
        wiFiDevDaoConfig = daoConfigMap.get(WiFiDevDao.class).clone();
        wiFiDevDaoConfig.initIdentityScope(type);

        wiFiDevDao = new WiFiDevDao(wiFiDevDaoConfig, this);

        registerDao(WiFiDev.class, wiFiDevDao);
    }

    public WiFiDevDao getWiFiDevDao() {
        return wiFiDevDao;
    }

}

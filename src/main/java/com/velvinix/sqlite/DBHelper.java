/*
 * Keeps one process-wide greenDAO session over velvinix.db.
 */
package com.velvinix.sqlite;

import android.content.Context;

/**
 * 本地数据库（局域网登录时保存WiFi网关）
 */
public class DBHelper {
    private static final String DB_NAME = "velvinix.db";

    public static DaoSession daoSession;
    private static Context dbContext;

    /**
     * 打开数据库并设置 daoSession；同一个应用 context 只打开一次
     */
    public static DaoSession getDaoSession(Context context) {
        // Contexts are compared by identity, so any other Context object opens a new helper and
        // replaces the shared session.
        if (daoSession == null || dbContext != context) {
            DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context, DB_NAME);
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
            dbContext = context;
        }
        return daoSession;
    }
}

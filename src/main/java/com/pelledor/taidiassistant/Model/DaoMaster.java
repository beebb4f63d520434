/*
 * greenDAO's entry point for the app's database. It registers MsgDao and UserActionsInfoDao,
 * creates or drops both tables together, and hands out DaoSession objects that share its Database
 * and DAO configs. The usual path is: DevOpenHelper opens the database file, a DaoMaster wraps
 * that database, then newSession() provides DAOs for reads and writes.
 */
package com.pelledor.taidiassistant.Model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows both tables and opens sessions on one database.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this number makes an existing database run DevOpenHelper.onUpgrade, which drops all
     * stored rows.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        // ifNotExists is passed through unchanged to each DAO's CREATE statement.
        MsgDao.createTable(db, ifNotExists);
        UserActionsInfoDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        MsgDao.dropTable(db, ifExists);
        UserActionsInfoDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the raw SQLiteDatabase in greenDAO's Database interface so that both constructors
        // end in one path.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(MsgDao.class);
        registerDaoClass(UserActionsInfoDao.class);
    }

    public DaoSession newSession() {
        // With Session scope, loading the same key twice in one session returns the same entity
        // object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the tables on first open; an upgrade drops and recreates them (development data
     * only).
     */
    public static class DevOpenHelper extends DatabaseOpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Dropping with ifExists true keeps a missing table from failing the upgrade. The
            // tables are then recreated empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}

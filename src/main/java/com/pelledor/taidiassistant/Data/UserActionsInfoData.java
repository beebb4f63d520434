package com.pelledor.taidiassistant.Data;

import android.database.sqlite.SQLiteDatabase;

import com.pelledor.taidiassistant.Configs;
import com.pelledor.taidiassistant.Model.DaoMaster;
import com.pelledor.taidiassistant.Model.DaoSession;
import com.pelledor.taidiassistant.Model.UserActionsInfo;
import com.pelledor.taidiassistant.Model.UserActionsInfoDao;

import java.util.List;

/**
 * Database access for stored user actions
 */
public class UserActionsInfoData {

    /**
     * Static, so all instances share one DAO. It is set only by init.
     */
    private static UserActionsInfoDao mUserActions;

    /**
     * The single instance is created when the enum is first used. That does not call init.
     */
    public enum UserAction {
        INSTANCE;
        private UserActionsInfoData instance;
        UserAction() {
            instance = new UserActionsInfoData();
        }

        public UserActionsInfoData getInstance() {
            return instance;
        }
    }

    public void init() {

        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(Configs.APP_CONTEXT, "UserActions.db");
        SQLiteDatabase db = helper.getWritableDatabase();

        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        mUserActions = daoSession.getUserActionsInfoDao();
    }

    /**
     * The whole list is inserted in one transaction; updateInTx works the same way.
     */
    public void addUserAction(List<UserActionsInfo> list){
        mUserActions.insertInTx(list);
    }
    /**
     * This is the only method that calls init on demand. The others need init or this method to
     * have run first.
     */
    public List<UserActionsInfo> loadAllUserActions(){

        List<UserActionsInfo> list;
        if (mUserActions != null) {
            list = mUserActions.loadAll();
        } else {
            init();
            list = mUserActions.loadAll();
        }
        return list;
    }
    /**
     * Returns every row whose ID equals id, or an empty list.
     */
    public List<UserActionsInfo> load(Long id){
        return mUserActions.queryBuilder().where(UserActionsInfoDao.Properties.ID.eq(id)).list();
    }
    public void update(List<UserActionsInfo> list){
        mUserActions.updateInTx(list);
    }
    public void deleteAll(){
        mUserActions.deleteAll();
    }
}

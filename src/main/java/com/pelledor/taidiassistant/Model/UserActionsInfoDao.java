/*
 * Maps UserActionsInfo entities to the USER_ACTIONS_INFO SQLite table for greenDAO's AbstractDao.
 * createTable and dropTable manage the schema. bindValues writes an entity's fields into insert or
 * update statements, and readKey and the two readEntity methods turn cursor rows back into
 * entities. All of these rely on one column order, _id through LOCATION at positions 0 to 7, which
 * the Properties constants also record, so a column change has to be made in each of them
 * together.
 */
package com.pelledor.taidiassistant.Model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class UserActionsInfoDao extends AbstractDao<UserActionsInfo, Long> {

    public static final String TABLENAME = "USER_ACTIONS_INFO";

    /**
     * Properties of entity UserActionsInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, field name, whether it is the primary key,
         * and the column name. The ordinal matches the cursor offset used in readEntity, and the
         * bind position is the ordinal plus one.
         */
        public final static Property ID = new Property(0, Long.class, "ID", true, "_id");
        public final static Property DeviceID = new Property(1, String.class, "deviceID", false, "DEVICE_ID");
        /**
         * eventID and clickNum are primitive int, so their columns are NOT NULL and they are bound
         * and read without null checks.
         */
        public final static Property EventID = new Property(2, int.class, "eventID", false, "EVENT_ID");
        public final static Property Operation = new Property(3, String.class, "operation", false, "OPERATION");
        public final static Property Service = new Property(4, String.class, "service", false, "SERVICE");
        public final static Property ClickNum = new Property(5, int.class, "clickNum", false, "CLICK_NUM");
        public final static Property DateTime = new Property(6, String.class, "dateTime", false, "DATE_TIME");
        public final static Property Location = new Property(7, String.class, "location", false, "LOCATION");
    }


    public UserActionsInfoDao(DaoConfig config) {
        super(config);
    }

    public UserActionsInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so SQLite uses it as the row id; an insert with no bound id
        // gets the next row id, which updateKeyAfterInsert copies into the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_ACTIONS_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: ID
                "\"DEVICE_ID\" TEXT," + // 1: deviceID
                "\"EVENT_ID\" INTEGER NOT NULL ," + // 2: eventID
                "\"OPERATION\" TEXT," + // 3: operation
                "\"SERVICE\" TEXT," + // 4: service
                "\"CLICK_NUM\" INTEGER NOT NULL ," + // 5: clickNum
                "\"DATE_TIME\" TEXT NOT NULL ," + // 6: dateTime
                "\"LOCATION\" TEXT);"); // 7: location
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_ACTIONS_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserActionsInfo entity) {
        // The statement may be reused across entities; clearing it first leaves every column
        // skipped below as NULL instead of a value bound for an earlier entity.
        stmt.clearBindings();

        // A null ID stays unbound, so SQLite assigns one on insert.
        Long ID = entity.getID();
        if (ID != null) {
            stmt.bindLong(1, ID);
        }

        String deviceID = entity.getDeviceID();
        if (deviceID != null) {
            stmt.bindString(2, deviceID);
        }
        stmt.bindLong(3, entity.getEventID());

        String operation = entity.getOperation();
        if (operation != null) {
            stmt.bindString(4, operation);
        }

        String service = entity.getService();
        if (service != null) {
            stmt.bindString(5, service);
        }
        stmt.bindLong(6, entity.getClickNum());
        // dateTime is bound with no null check, to match the NOT NULL DATE_TIME column, so
        // entities must carry a non-null date-time string.
        stmt.bindString(7, entity.getDateTime());

        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(8, location);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserActionsInfo entity) {
        // Binds the same values as the DatabaseStatement overload, position for position, so the
        // two must be changed together.
        stmt.clearBindings();

        Long ID = entity.getID();
        if (ID != null) {
            stmt.bindLong(1, ID);
        }

        String deviceID = entity.getDeviceID();
        if (deviceID != null) {
            stmt.bindString(2, deviceID);
        }
        stmt.bindLong(3, entity.getEventID());

        String operation = entity.getOperation();
        if (operation != null) {
            stmt.bindString(4, operation);
        }

        String service = entity.getService();
        if (service != null) {
            stmt.bindString(5, service);
        }
        stmt.bindLong(6, entity.getClickNum());
        stmt.bindString(7, entity.getDateTime());

        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(8, location);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the same code can read
        // columns that begin later in a row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserActionsInfo readEntity(Cursor cursor, int offset) {
        // Nullable columns go through isNull so that NULL becomes a Java null; the int columns are
        // read directly because they are NOT NULL.
        UserActionsInfo entity = new UserActionsInfo(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // ID
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // deviceID
                cursor.getInt(offset + 2), // eventID
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // operation
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // service
                cursor.getInt(offset + 5), // clickNum
                cursor.getString(offset + 6), // dateTime
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // location
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserActionsInfo entity, int offset) {
        // Fills an existing entity in place, using the same column order and null handling as the
        // constructor form above.
        entity.setID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEventID(cursor.getInt(offset + 2));
        entity.setOperation(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setService(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setClickNum(cursor.getInt(offset + 5));
        entity.setDateTime(cursor.getString(offset + 6));
        entity.setLocation(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(UserActionsInfo entity, long rowId) {
        // Copies the row id that SQLite assigned into the entity, so after an insert hasKey
        // returns true and getKey gives that id.
        entity.setID(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserActionsInfo entity) {
        if (entity != null) {
            return entity.getID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserActionsInfo entity) {
        // An entity built with a null ID has no key yet; the insert supplies one.
        return entity.getID() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}

/*
 * Maps Msg to the Msg table for greenDAO. createTable and dropTable manage the schema, bindValues
 * writes an entity into an insert or update statement, and readEntity fills a Msg from a cursor
 * row. The eleven columns appear in the same order in Properties, in the CREATE statement, in the
 * bind indexes 1 to 11 and in the cursor offsets 0 to 10, so all four must change together.
 * Payload fields go through Msg's converters and are held as TEXT. The primary key is the
 * message's createTime, stored in _id.
 */
package com.pelledor.taidiassistant.Model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "Msg".
 */
public class MsgDao extends AbstractDao<Msg, Long> {

    /**
     * This matches the literal table name written into the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "Msg";

    /**
     * Properties of entity Msg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's cursor offset, one less than its bind index.
         * CreateTime is the primary key and maps to _id. The payload properties are declared as
         * String because their columns hold converter output.
         */
        public final static Property CreateTime = new Property(0, long.class, "createTime", true, "_id");
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property TextRead = new Property(2, String.class, "textRead", false, "TEXT_READ");
        public final static Property ImageUrl = new Property(3, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property Url = new Property(4, String.class, "url", false, "URL");
        public final static Property Weather = new Property(5, String.class, "weather", false, "WEATHER");
        public final static Property Song = new Property(6, String.class, "song", false, "SONG");
        public final static Property Stock = new Property(7, String.class, "stock", false, "STOCK");
        public final static Property NewsList = new Property(8, String.class, "newsList", false, "NEWS_LIST");
        public final static Property RestaurantList = new Property(9, String.class, "restaurantList", false, "RESTAURANT_LIST");
        public final static Property CandiateList = new Property(10, String.class, "candiateList", false, "CANDIATE_LIST");
    }

    /**
     * There is one converter per payload column. The converter classes have no fields, so one
     * instance per DAO serves every row.
     */
    private final Msg.UrlConverter urlConverter = new Msg.UrlConverter();
    private final Msg.WeatherConverter weatherConverter = new Msg.WeatherConverter();
    private final Msg.SongConverter songConverter = new Msg.SongConverter();
    private final Msg.StockConverter stockConverter = new Msg.StockConverter();
    private final Msg.NewsListConverter newsListConverter = new Msg.NewsListConverter();
    private final Msg.RestaurantConverter restaurantListConverter = new Msg.RestaurantConverter();
    private final Msg.CandiateListConverter candiateListConverter = new Msg.CandiateListConverter();


    public MsgDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * This form also links the DAO to its DaoSession.
     */
    public MsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, the statement does nothing when the table already exists, so it can
        // run against an existing database.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite an INTEGER PRIMARY KEY column is an alias for the rowid, so each message's
        // createTime becomes its row id.
        db.execSQL("CREATE TABLE " + constraint + "\"Msg\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: createTime
                "\"TYPE\" INTEGER NOT NULL ," + // 1: type
                "\"TEXT_READ\" TEXT," + // 2: textRead
                "\"IMAGE_URL\" TEXT," + // 3: imageUrl
                "\"URL\" TEXT," + // 4: url
                "\"WEATHER\" TEXT," + // 5: weather
                "\"SONG\" TEXT," + // 6: song
                "\"STOCK\" TEXT," + // 7: stock
                "\"NEWS_LIST\" TEXT," + // 8: newsList
                "\"RESTAURANT_LIST\" TEXT," + // 9: restaurantList
                "\"CANDIATE_LIST\" TEXT);"); // 10: candiateList
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists, dropping a missing table does not raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Msg\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Msg entity) {
        // A reused statement keeps its earlier bindings. Clearing them first makes every parameter
        // skipped below for a null field default to NULL instead of carrying over a previous row's
        // value.
        stmt.clearBindings();
        // Bind indexes are 1-based and follow the CREATE column order: 1 is _id and 2 is TYPE.
        stmt.bindLong(1, entity.getCreateTime());
        stmt.bindLong(2, entity.getType());
 
        String textRead = entity.getTextRead();
        if (textRead != null) {
            stmt.bindString(3, textRead);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(4, imageUrl);
        }
 
        // Each payload is converted to text only when it is non-null; a null payload leaves its
        // parameter unbound.
        Url url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, urlConverter.convertToDatabaseValue(url));
        }
 
        Weather weather = entity.getWeather();
        if (weather != null) {
            stmt.bindString(6, weatherConverter.convertToDatabaseValue(weather));
        }
 
        Song song = entity.getSong();
        if (song != null) {
            stmt.bindString(7, songConverter.convertToDatabaseValue(song));
        }
 
        Stock stock = entity.getStock();
        if (stock != null) {
            stmt.bindString(8, stockConverter.convertToDatabaseValue(stock));
        }
 
        List<News> newsList = entity.getNewsList();
        if (newsList != null) {
            stmt.bindString(9, newsListConverter.convertToDatabaseValue(newsList));
        }
 
        List<Restaurant> restaurantList = entity.getRestaurantList();
        if (restaurantList != null) {
            stmt.bindString(10, restaurantListConverter.convertToDatabaseValue(restaurantList));
        }
 
        List<Candiate> candiateList = entity.getCandiateList();
        if (candiateList != null) {
            stmt.bindString(11, candiateListConverter.convertToDatabaseValue(candiateList));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Msg entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getCreateTime());
        stmt.bindLong(2, entity.getType());
 
        String textRead = entity.getTextRead();
        if (textRead != null) {
            stmt.bindString(3, textRead);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(4, imageUrl);
        }
 
        Url url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, urlConverter.convertToDatabaseValue(url));
        }
 
        Weather weather = entity.getWeather();
        if (weather != null) {
            stmt.bindString(6, weatherConverter.convertToDatabaseValue(weather));
        }
 
        Song song = entity.getSong();
        if (song != null) {
            stmt.bindString(7, songConverter.convertToDatabaseValue(song));
        }
 
        Stock stock = entity.getStock();
        if (stock != null) {
            stmt.bindString(8, stockConverter.convertToDatabaseValue(stock));
        }
 
        List<News> newsList = entity.getNewsList();
        if (newsList != null) {
            stmt.bindString(9, newsListConverter.convertToDatabaseValue(newsList));
        }
 
        List<Restaurant> restaurantList = entity.getRestaurantList();
        if (restaurantList != null) {
            stmt.bindString(10, restaurantListConverter.convertToDatabaseValue(restaurantList));
        }
 
        List<Candiate> candiateList = entity.getCandiateList();
        if (candiateList != null) {
            stmt.bindString(11, candiateListConverter.convertToDatabaseValue(candiateList));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row, found at the given offset.
        return cursor.getLong(offset + 0);
    }
    
    @Override
    public Msg readEntity(Cursor cursor, int offset) {
        // The no-argument constructor's defaults are all replaced by the row values read next.
        Msg entity = new Msg();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Msg entity, int offset) {
        // Column i sits at offset + i. Each nullable column is checked with isNull first, so NULL
        // yields a null field without calling a converter. The converters separately map empty
        // text to null.
        entity.setCreateTime(cursor.getLong(offset + 0));
        entity.setType(cursor.getInt(offset + 1));
        entity.setTextRead(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImageUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : urlConverter.convertToEntityProperty(cursor.getString(offset + 4)));
        entity.setWeather(cursor.isNull(offset + 5) ? null : weatherConverter.convertToEntityProperty(cursor.getString(offset + 5)));
        entity.setSong(cursor.isNull(offset + 6) ? null : songConverter.convertToEntityProperty(cursor.getString(offset + 6)));
        entity.setStock(cursor.isNull(offset + 7) ? null : stockConverter.convertToEntityProperty(cursor.getString(offset + 7)));
        entity.setNewsList(cursor.isNull(offset + 8) ? null : newsListConverter.convertToEntityProperty(cursor.getString(offset + 8)));
        entity.setRestaurantList(cursor.isNull(offset + 9) ? null : restaurantListConverter.convertToEntityProperty(cursor.getString(offset + 9)));
        entity.setCandiateList(cursor.isNull(offset + 10) ? null : candiateListConverter.convertToEntityProperty(cursor.getString(offset + 10)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Msg entity, long rowId) {
        // For an INTEGER PRIMARY KEY table, the returned row id equals the _id that was bound.
        // Inserting a message with createTime 42 returns row id 42, so createTime keeps its value.
        entity.setCreateTime(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Msg entity) {
        // Returns createTime boxed, or null when no entity is given.
        if(entity != null) {
            return entity.getCreateTime();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Msg entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

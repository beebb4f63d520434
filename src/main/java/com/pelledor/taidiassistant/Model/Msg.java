/*
 * Represents one chat message for display and storage. The type code from Type decides which
 * payload is filled: weather, song, stock or url objects, or news, restaurant or candidate lists.
 * The constructors build that payload from a server JSON object or from a restaurant list. MsgDao
 * saves instances keyed on createTime and uses the nested PropertyConverter classes to turn each
 * payload into a TEXT column and back. Single payloads are stored as their own JSON text, lists
 * are joined with a separator character, and restaurants are stored as delimited fields. On
 * reading, null or empty text gives a null payload, and malformed JSON gives placeholder objects
 * built from an empty JSON object.
 */
package com.pelledor.taidiassistant.Model;

import com.pelledor.taidiassistant.Util.LogUtil;
import com.pelledor.taidiassistant.Util.StrUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Msg {

    /**
     * 消息类型
     */
    public static class Type {
        /**
         * These values are stored as they are in the TYPE column, so changing one changes how
         * saved rows are read back. TIME_TAG is what the no-argument constructor sets.
         */
        public static final int TIME_TAG = -2;
        public static final int BORDER = -3;
        public static final int TEXT_SEND = -1;
        public static final int TEXT_REPLY = 1;
        /**
         * The two-argument constructor forces this type whenever its text is judged a picture URL,
         * whatever type was passed in.
         */
        public static final int IMAGE_REPLY = 2;
        public static final int WEATHER = 11;
        public static final int MUSIC = 12;
        public static final int NEWS = 13;
        public static final int FINANCE = 14;
        public static final int RESTAURANT = 15;
        public static final int URL = 16;
        /**
         * Only the JSON constructor fills candiateList for this type, reading it from the
         * "candidates" array.
         */
        public static final int CANDIDATES=18;
    }

    /**
     * Set to the current time in milliseconds when the message is built, and used as the primary
     * key (_id column). MsgDao overwrites it with the stored value when loading and with the row
     * id after inserting.
     */
    private long createTime = System.currentTimeMillis(); // 消息的时间，主键

    private int type; // 消息的类型，有普通文本、天气、音乐、新闻、餐馆、股票等。（还有时间戳type，对应的就没有任何内容了）

    private String textRead; // 对应的显示内容。
    private String imageUrl; // 展示的图片

    /**
     * The constructors fill at most one of the payload fields below, the one matching type. The
     * rest stay null, and MsgDao leaves their columns unbound, so they are stored as NULL.
     */
    private Url url;

    private Weather weather;

    private Song song;

    private Stock stock;

    private List<News> newsList;

    private List<Restaurant> restaurantList;

    private List<Candiate> candiateList;

    /**
     * MsgDao.readEntity calls this and then overwrites every field from the row. Used directly, it
     * gives a time-tag message with no text or payload.
     */
    public Msg() {
        type = Type.TIME_TAG;
    }

    /**
     * If StrUtil treats text as a picture URL, the given type is ignored: the message becomes
     * IMAGE_REPLY, the text moves to imageUrl and a fixed caption replaces it. Otherwise the type
     * and text are kept as passed.
     */
    public Msg(int type, String text){
        if(StrUtil.isPictureUrl(text)) {
            this.type = Type.IMAGE_REPLY;
            this.imageUrl = text;
            this.textRead = "为您找到图片";
        }else {
            this.type = type;
            textRead = text;
        }
    }

    /**
     * data must be non-null for WEATHER, MUSIC, NEWS, FINANCE, URL and CANDIDATES. Any other type
     * code skips the switch and leaves every payload null. RESTAURANT is built by the list
     * constructor instead.
     */
    public Msg (int type, String textRead, JSONObject data) {
        this.type = type;
        this.textRead = textRead;

        switch (type) {
            case Type.WEATHER:
                weather = new Weather(data);
                break;
            case Type.MUSIC:
                song = new Song(data);
                break;
            case Type.NEWS:
                // Array entries that are not JSON objects are skipped, so the list can be shorter
                // than the array. For example, [obj, 5, obj] yields two News.
                JSONArray _newsList = data.optJSONArray("news_list");
                newsList = new ArrayList<>(_newsList.length());
                for (int _i = 0; _i < _newsList.length(); _i++) {
                    JSONObject _temp = _newsList.optJSONObject(_i);
                    if(_temp != null) {
                        newsList.add(new News(_temp));
                    }
                }
                break;
            case Type.FINANCE:
                stock = new Stock(data);
                break;
            case Type.URL:
                url = new Url(data);
                break;
            case Type.CANDIDATES:
                // Same rule as the news branch: non-object entries are dropped, so [obj, null,
                // obj] yields two candidates.
                JSONArray _candiateList = data.optJSONArray("candidates");
                candiateList = new ArrayList<>(_candiateList.length());
                for (int i = 0; i < _candiateList.length(); i++) {
                    JSONObject temp = _candiateList.optJSONObject(i);
                    if(temp != null) {
                        candiateList.add(new Candiate(temp));
                    }
                }
                break;
        }
    }

    /**
     * Builds textRead from a fixed prefix followed by each name and a space. For restaurants named
     * A and B, the text is the prefix + "A B ". An empty list gives just the prefix.
     */
    public Msg(List<Restaurant> restaurantList){
        this.type = Type.RESTAURANT;
        this.restaurantList = restaurantList;
        StringBuilder _builder = new StringBuilder("为您找到以下餐馆：");
        for (Restaurant _restaurant : restaurantList) {
            _builder.append(_restaurant.getName()).append(" ");
        }
        this.textRead = _builder.toString();
    }



    public List<Candiate> getCandiateList() {
        return this.candiateList;
    }

    public void setCandiateList(List<Candiate> candiateList) {
        this.candiateList = candiateList;
    }



    public long getCreateTime() {
        return this.createTime;
    }

    /**
     * This is the boxed overload. MsgDao passes a primitive long, so Java resolves its calls to
     * the package-private overload below instead.
     */
    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getType() {
        return this.type;
    }

    /**
     * MsgDao.readEntity, in the same package, uses these package-private setters to restore a
     * loaded row.
     */
    void setType(int type) {
        this.type = type;
    }

    public String getTextRead() {
        return this.textRead;
    }

    void setTextRead(String textRead) {
        this.textRead = textRead;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    void setImageUrl(String url) {
        this.imageUrl = url;
    }

    public Url getUrl() {
        return this.url;
    }

    void setUrl(Url url) {
        this.url = url;
    }

    public Weather getWeather() {
        return weather;
    }

    void setWeather(Weather weather) {
        this.weather = weather;
    }

    public Song getSong() {
        return song;
    }

    void setSong(Song song) {
        this.song = song;
    }

    public Stock getStock() {
        return stock;
    }

    void setStock(Stock stock) {
        this.stock = stock;
    }

    public List<News> getNewsList() {
        return newsList;
    }

    void setNewsList(List<News> newsList) {
        this.newsList = newsList;
    }

    public List<Restaurant> getRestaurantList() {
        return restaurantList;
    }

    void setRestaurantList(List<Restaurant> restaurantList) {
        this.restaurantList = restaurantList;
    }

    /**
     * Stores a Weather as the JSON text it was built from, or null. On reading, null or empty text
     * gives null. Text that is not valid JSON is logged and replaced with a Weather built from an
     * empty object, so the row still loads.
     */
    static class WeatherConverter implements PropertyConverter<Weather, String> {
        public Weather convertToEntityProperty(String json) {
            Weather _weather;
            if(json == null || json.equals("")) {
                _weather = null;
            }else {
                try {
                    _weather = new Weather(new JSONObject(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e("Error happens when loading weather data from database, error=%s", e);
                    _weather = new Weather(new JSONObject());
                }
            }
            return _weather;
        }

        public String convertToDatabaseValue(Weather weather) {
            return weather == null ? null : weather.getJson();
        }
    }

    /**
     * Same storage and failure rules as WeatherConverter, applied to Song.
     */
    static class SongConverter implements PropertyConverter<Song, String> {
        public Song convertToEntityProperty(String json) {
            Song _song;
            if(json == null || json.equals("")) {
                _song = null;
            }else {
                try {
                    _song = new Song(new JSONObject(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e("Error happens when loading song data from database, error=%s", e);
                    _song = new Song(new JSONObject());
                }
            }
            return _song;
        }

        public String convertToDatabaseValue(Song song) {
            return song == null ? null : song.getJson();
        }
    }

    /**
     * Same storage and failure rules as WeatherConverter, applied to Stock.
     */
    static class StockConverter implements PropertyConverter<Stock, String> {
        public Stock convertToEntityProperty(String json) {
            Stock _stock;
            if(json == null || json.equals("")) {
                _stock = null;
            }else {
                try {
                    _stock = new Stock(new JSONObject(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e("Error happens when loading stock data from database, error=%s", e);
                    _stock = new Stock(new JSONObject());
                }
            }
            return _stock;
        }

        public String convertToDatabaseValue(Stock stock) {
            return stock == null ? null : stock.getJson();
        }
    }

    /**
     * Same storage and failure rules as WeatherConverter, applied to Url. A bad row yields a Url
     * holding its default text, address and hint.
     */
    static class UrlConverter implements PropertyConverter<Url, String> {
        public Url convertToEntityProperty(String json) {
            Url _url;
            if(json == null || json.equals("")) {
                _url = null;
            }else {
                try {
                    _url = new Url(new JSONObject(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e("Error happens when loading url data from database, error=%s", e);
                    _url = new Url(new JSONObject());
                }
            }
            return _url;
        }

        public String convertToDatabaseValue(Url url) {
            return url == null ? null : url.getJson();
        }
    }

    /**
     * Stores each News as its JSON text followed by the "▍" separator. Two items a and b are
     * written as "a▍b▍" and read back as ["a", "b"]. This relies on the JSON text itself never
     * containing the separator.
     */
    static class NewsListConverter implements PropertyConverter<List<News>, String> {
        public List<News> convertToEntityProperty(String formattedStr) {
            List<News> _newsList;
            if(formattedStr == null || formattedStr.equals("")) {
                _newsList = null;
            } else {
                // String.split drops the trailing empty piece left by the final separator, so no
                // extra item is produced.
                String[] _strList = formattedStr.split("▍");
                _newsList = new ArrayList<>(_strList.length);
                for (String _news : _strList) {
                    try {
                        _newsList.add(new News(new JSONObject(_news)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.e("Error happens when loading news data from database, error=%s", e);
                        // The placeholder keeps the loaded list the same length as the stored one.
                        // Its title falls back to News's default text.
                        _newsList.add(new News(new JSONObject()));
                    }
                }
            }
            return _newsList;
        }

        public String convertToDatabaseValue(List<News> newsList) {
            String _str;
            // An empty list is written as null, so this converter reads it back as null rather
            // than as an empty list.
            if(newsList == null || newsList.isEmpty()) {
                _str = null;
            } else {
                StringBuilder _builder = new StringBuilder();
                for (News _news : newsList) {
                    _builder.append(_news.getJson()).append("▍");
                }
                _str = _builder.toString();
            }
            return _str;
        }
    }

    /**
     * Each restaurant is eight fields joined by "▃" and ended with "。▃" wrapped as a ninth piece,
     * and records are separated by "▍". Reading accepts only records that split into exactly nine
     * pieces.
     */
    static class RestaurantConverter implements PropertyConverter<List<Restaurant>, String> {
        public List<Restaurant> convertToEntityProperty(String formattedStr) {
            List<Restaurant> _restaurantList;
            if(formattedStr == null || formattedStr.equals("")) {
                _restaurantList = null;
            } else {
                String[] _strList = formattedStr.split("▍");
                _restaurantList = new ArrayList<>(_strList.length);
                for (String s : _strList) {
                    // Example: "name▃photo▃addr▃30.5▃114.3▃200▃north▃123▃。" splits into nine
                    // pieces, the last being the "。" marker.
                    String[] _temp = s.split("▃");
                    if(_temp.length == 9) {
                        // Pieces are passed back in the order they were written, with latitude and
                        // longitude at positions 3 and 4 parsed as doubles. The marker at position
                        // 8 is discarded.
                        _restaurantList.add(new Restaurant(_temp[0], _temp[1], _temp[2], Double.valueOf(_temp[3]), Double.valueOf(_temp[4]), _temp[5], _temp[6], _temp[7]));
                    }else {
                        // A record with any other piece count becomes a placeholder with the fixed
                        // failure name and zero coordinates, keeping the list length intact.
                        _restaurantList.add(new Restaurant("加载失败", null, null, 0, 0, null, null, null));
                    }
                }
            }
            return _restaurantList;
        }

        public String convertToDatabaseValue(List<Restaurant> restaurantList) {
            String str;
            if(restaurantList == null || restaurantList.isEmpty()) {
                str = null;
            } else {
                StringBuilder _builder = new StringBuilder();
                for (Restaurant _restaurant : restaurantList) {
                    _builder.append(_restaurant.getName()).append("▃");
                    _builder.append(_restaurant.getPhoto()).append("▃");
                    _builder.append(_restaurant.getAddress()).append("▃");
                    _builder.append(_restaurant.getLatitude()).append("▃");
                    _builder.append(_restaurant.getLongitude()).append("▃");
                    _builder.append(_restaurant.getDistance()).append("▃");
                    _builder.append(_restaurant.getDirection()).append("▃");
                    _builder.append(_restaurant.getTel()).append("▃");
                    // String.split drops trailing empty strings. This non-empty marker keeps the
                    // piece count at nine even when the telephone or other final fields are empty.
                    _builder.append("。").append("▍");
                }
                str = _builder.toString();
            }
            return str;
        }
    }

    /**
     * Same scheme as NewsListConverter: candidates are JSON texts separated by "▍". An empty list
     * is stored as null, and unparsable entries become candidates built from an empty object.
     */
    static class CandiateListConverter implements PropertyConverter<List<Candiate>, String> {
        public List<Candiate> convertToEntityProperty(String formattedStr) {
            List<Candiate> _candiateList;
            if(formattedStr == null || formattedStr.equals("")) {
                _candiateList = null;
            } else {
                String[] _strList = formattedStr.split("▍");
                _candiateList = new ArrayList<>(_strList.length);
                for (String _candiate : _strList) {
                    try {
                        _candiateList.add(new Candiate(new JSONObject(_candiate)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.e("Error happens when loading news data from database, error=%s", e);
                        _candiateList.add(new Candiate(new JSONObject()));
                    }
                }
            }
            return _candiateList;
        }

        public String convertToDatabaseValue(List<Candiate> candiateList) {
            String _str;
            if(candiateList == null || candiateList.isEmpty()) {
                _str = null;
            } else {
                StringBuilder _builder = new StringBuilder();
                for (Candiate _candiate : candiateList) {
                    _builder.append(_candiate.getJson()).append("▍");
                }
                _str = _builder.toString();
            }
            return _str;
        }
    }
}

/*
 * Holds process-wide static state that the rest of the app reads directly: the application
 * context, paths under the external files directory, device and version strings, saved flags,
 * location, and help data. MyApplication calls init() once at start. Anything that reads
 * APP_CONTEXT, the directories or the settings depends on that call having happened.
 * ImageUtil.Dp2Px, which init() itself uses, needs APP_CONTEXT already set. The static block fills
 * the two lookup tables at class load, before init() runs. initHelps() fills three collections,
 * and initTips() then flattens them into TIPS.
 */
package com.pelledor.taidiassistant;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.pelledor.taidiassistant.Data.FileData;
import com.pelledor.taidiassistant.Data.SettingsData;
import com.pelledor.taidiassistant.Util.ImageUtil;
import com.pelledor.taidiassistant.Util.LogUtil;
import com.baidu.tts.client.SpeechSynthesizer;
import com.squareup.leakcanary.RefWatcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * App-wide settings and state. init() fills it at start: paths, device, the saved flags from
 * SettingsData and the help data shipped in assets/help.json.
 */
public class Configs {
    /**
     * This is the application context, not an activity's, so holding it in a static field does not
     * keep an activity alive. It is null until init() runs.
     */
    public static Context APP_CONTEXT;
    public static final List<Activity> ACTIVITIES = new ArrayList<>();
    public static final int THEME = R.style.AppTheme;
    public static String VERSION;
    public static String DEVICE_ID;
    /**
     * Starts as LeakCanary's no-op watcher, so calls on it do nothing until another watcher is
     * assigned.
     */
    public static RefWatcher REF_WATCHER = RefWatcher.DISABLED;

    /**
     * The bot backend, ending in "/"; init() reads it from the system property "taidi.backend".
     */
    public static String BACKEND_HOST;

    /**
     * Ends in "/", so subdirectories are formed by plain concatenation, as DIR_BAIDU_SPEECH and
     * DIR_HELP are below.
     */
    public static String APP_DIRECTORY;
    public static final String LOG_FILE = "log.txt";
    public static String DIR_BAIDU_SPEECH;
    public static String DIR_HELP;
    public static final String MIX_MODE = SpeechSynthesizer.MIX_MODE_DEFAULT;

    // 位置，由 LocationUtil 刷新
    public static String CITY = "";
    /**
     * Both coordinates stay at 0.0 until the first refresh.
     */
    public static double LATITUDE;
    public static double LONGITUDE;

    // 保存的设置
    public static boolean SHOULD_WAKE_UP;
    public static boolean SHOULD_UPLOAD_CONTACT;
    public static boolean SHOULD_UPLOAD_APP;
    /**
     * Unlike the other upload flags, this one defaults to true when nothing is saved (see init).
     */
    public static boolean NEED_UPLOAD_APP;
    public static boolean XF_VOICE;
    /**
     * Held in pixels, not dp; init converts its 240 dp default at the device density.
     */
    public static int SOFT_INPUT_HEIGHT;
    public static int NAVIGATION_BAR_HEIGHT;

    /**
     * Runtime gate of voice wake-up: off while a wake word is being spoken.
     */
    public static boolean SHOULD_WAKEUP = true;

    // 帮助数据
    public static ArrayList<String> HELP_GROUPS = new ArrayList<>();
    /**
     * SERVICE_MAP maps a group name to its service names, in file order. HINT_MAP (next line) maps
     * a service name to its hints. A service name that appears in two groups keeps only the hints
     * read last.
     */
    public static Map<String, ArrayList<String>> SERVICE_MAP = new HashMap<>();
    public static Map<String, ArrayList<String>> HINT_MAP = new HashMap<>();
    /**
     * Null rather than empty when the help data has no hints, so readers must check for null.
     */
    public static List<String> TIPS;

    /**
     * A LinkedHashMap keeps insertion order, so iteration yields the quick functions in the order
     * of the puts below.
     */
    public static final LinkedHashMap<String, Integer> QUICK_FUNCTIONS = new LinkedHashMap<>();
    /**
     * Keys must match exactly. A condition that is not listed gets null from get(), so callers
     * need a fallback icon.
     */
    public static final Map<String, Integer> WEATHER_ICONS = new HashMap<>();

    static {
        QUICK_FUNCTIONS.put("设置", R.drawable.quick_settings);
        QUICK_FUNCTIONS.put("帮助", R.drawable.quick_help);
        QUICK_FUNCTIONS.put("关于", R.drawable.quick_about);
        QUICK_FUNCTIONS.put("反馈", R.drawable.quick_feedback);
        QUICK_FUNCTIONS.put("清屏", R.drawable.quick_clear);
        QUICK_FUNCTIONS.put("天气", R.drawable.quick_weather);
        QUICK_FUNCTIONS.put("新闻", R.drawable.quick_news);
        QUICK_FUNCTIONS.put("音乐", R.drawable.quick_music);
        QUICK_FUNCTIONS.put("笑话", R.drawable.quick_joke);
        QUICK_FUNCTIONS.put("股票", R.drawable.quick_stock);
        QUICK_FUNCTIONS.put("餐馆", R.drawable.quick_restaurant);
        QUICK_FUNCTIONS.put("地图", R.drawable.quick_map);

        WEATHER_ICONS.put("晴", R.drawable.weather_sunny);
        WEATHER_ICONS.put("多云", R.drawable.weather_cloudy);
        WEATHER_ICONS.put("阴", R.drawable.weather_overcast);
        // Several rain names share one icon, and several snow names share another in the next
        // loop.
        for (String _rain : new String[]{"小雨", "中雨", "大雨", "暴雨", "阵雨", "雷阵雨", "雨夹雪"}) {
            WEATHER_ICONS.put(_rain, R.drawable.weather_rain);
        }
        for (String _snow : new String[]{"小雪", "中雪", "大雪", "暴雪", "阵雪"}) {
            WEATHER_ICONS.put(_snow, R.drawable.weather_snow);
        }
    }

    /**
     * Order matters. APP_CONTEXT is set first because every later line uses it.
     * SettingsData.init() must run before the saved values are read. initHelps() runs last because
     * it needs DIR_HELP.
     */
    public static void init(Context context) {
        APP_CONTEXT = context.getApplicationContext();
        BACKEND_HOST = System.getProperty("taidi.backend", "http://localhost:8000/");
        APP_DIRECTORY = APP_CONTEXT.getExternalFilesDir(null).getAbsolutePath() + "/";
        DIR_BAIDU_SPEECH = APP_DIRECTORY + "baidu_speech/";
        DIR_HELP = APP_DIRECTORY + "help/";
        DEVICE_ID = Settings.Secure.getString(APP_CONTEXT.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null, so DEVICE_ID is replaced and is never null after init.
        if (DEVICE_ID == null) DEVICE_ID = "unknown";
        try {
            VERSION = APP_CONTEXT.getPackageManager().getPackageInfo(APP_CONTEXT.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, VERSION is set rather than left null.
            VERSION = "";
        }

        SettingsData.init();
        SHOULD_WAKE_UP = SettingsData.getBoolean(SettingsData.SHOULD_WAKE_UP, false);
        SHOULD_UPLOAD_CONTACT = SettingsData.getBoolean(SettingsData.SHOULD_UPLOAD_CONTACT, false);
        SHOULD_UPLOAD_APP = SettingsData.getBoolean(SettingsData.SHOULD_UPLOAD_APP, false);
        NEED_UPLOAD_APP = SettingsData.getBoolean(SettingsData.NEED_UPLOAD_APP, true);
        XF_VOICE = SettingsData.getBoolean(SettingsData.XF_VOICE, false);
        // When nothing is saved, the default is 240 dp in pixels. For example, at density 3.0 it
        // is (int)(240 × 3 + 0.5) = 720.
        SOFT_INPUT_HEIGHT = SettingsData.getInt(SettingsData.SOFT_INPUT_HEIGHT, ImageUtil.Dp2Px(240));
        NAVIGATION_BAR_HEIGHT = SettingsData.getInt(SettingsData.NAVIGATION_BAR_HEIGHT, 0);

        initHelps();
    }

    /**
     * Reads the help groups, their services and each service's hints from assets/help.json, makes
     * the tips from them, and unpacks the services' icons (assets/help_icons.zip) to DIR_HELP +
     * "help_icons/".
     */
    private static void initHelps() {
        // Clearing first lets a second call rebuild the data instead of appending duplicate
        // groups.
        HELP_GROUPS.clear();
        SERVICE_MAP.clear();
        HINT_MAP.clear();
        FileData.ensureDirectories(DIR_HELP + "help_icons/");
        // The archive is unzipped only when the copy reports success.
        if (FileData.copyFromAssetsToSdcard("help_icons.zip", DIR_HELP, true)) {
            FileData.unzipFile(DIR_HELP + "help_icons.zip", DIR_HELP);
        }
        try {
            InputStream _in = APP_CONTEXT.getAssets().open("help.json");
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // file as one token.
            Scanner _scanner = new Scanner(_in, "UTF-8").useDelimiter("\\A");
            // Expected shape: an object with "groups", each group having "name" and "services",
            // each service having "name" and a "hints" array of strings.
            JSONArray _groups = new JSONObject(_scanner.next()).getJSONArray("groups");
            _scanner.close();
            for (int _i = 0; _i < _groups.length(); _i++) {
                JSONObject _group = _groups.getJSONObject(_i);
                JSONArray _services = _group.getJSONArray("services");
                ArrayList<String> _serviceNames = new ArrayList<>();
                for (int _j = 0; _j < _services.length(); _j++) {
                    JSONObject _service = _services.getJSONObject(_j);
                    String _name = _service.getString("name");
                    JSONArray _hints = _service.getJSONArray("hints");
                    ArrayList<String> _hintList = new ArrayList<>();
                    for (int _k = 0; _k < _hints.length(); _k++) {
                        _hintList.add(_hints.getString(_k));
                    }
                    _serviceNames.add(_name);
                    // A duplicate service name replaces the earlier entry's hints here, while both
                    // names stay in their groups' service lists.
                    HINT_MAP.put(_name, _hintList);
                }
                // A group is recorded only after all its services parse. If a JSON error occurs
                // mid-group, that group is dropped, but HINT_MAP may already hold hints for its
                // earlier services.
                HELP_GROUPS.add(_group.getString("name"));
                SERVICE_MAP.put(_group.getString("name"), _serviceNames);
            }
        } catch (IOException | JSONException e) {
            LogUtil.e("读取帮助数据出错：%s", e);
        }
        initTips();
    }

    /**
     * Every hint of the help data is a tip; TIPS stays null when there is none.
     */
    public static void initTips() {
        // Tips come out in group order, then service order, then hint order. For example, two
        // groups with services holding 2 and 3 hints give 5 tips.
        List<String> _tips = new ArrayList<>();
        for (String _group : HELP_GROUPS) {
            for (String _service : SERVICE_MAP.get(_group)) {
                _tips.addAll(HINT_MAP.get(_service));
            }
        }
        TIPS = _tips.isEmpty() ? null : _tips;
    }
}

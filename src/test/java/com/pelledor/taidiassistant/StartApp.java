/*
 * Drives the chat screen from the command line and prints what happens after each line is sent. It
 * grants permissions, enables GPS with a simulated fix, and builds MainActivity. For each input
 * line it fills the text box, clicks send and waits for a reply to appear in the static MsgData
 * list. run owns this loop. showStartedActivities builds any activities a reply launched, to read
 * their title and map markers. printScreen and describe render each MsgData entry as one text
 * line. All waiting goes through TestMyApplication, which runs the main looper that background
 * replies post to.
 */
package com.pelledor.taidiassistant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.pelledor.taidiassistant.Activity.MainActivity;
import com.pelledor.taidiassistant.Data.MsgData;
import com.pelledor.taidiassistant.Model.Candiate;
import com.pelledor.taidiassistant.Model.Msg;
import com.pelledor.taidiassistant.Model.News;
import com.pelledor.taidiassistant.Model.Restaurant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the app under Robolectric with the backend stand-in and
 * the device at 天安门, types each line of -Dtaidi.input (lines split at "|") into the chat
 * screen's input box, presses 发送, and prints what the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        Context _app = RuntimeEnvironment.getApplication();
        // Granted before MainActivity is built, so any permission check made during its setup
        // already passes.
        TestMyApplication.grantAll();
        LocationManager _locationManager = (LocationManager) _app.getSystemService(Context.LOCATION_SERVICE);
        Location _location = new Location(LocationManager.GPS_PROVIDER);
        _location.setLatitude(39.9087);
        _location.setLongitude(116.3975);
        _location.setTime(System.currentTimeMillis());
        // The provider is enabled and the fix simulated before the activity exists, so location
        // reads made at startup can already find a GPS fix.
        shadowOf(_locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(_locationManager).simulateLocation(_location);

        final MainActivity _main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Startup may fire background requests of its own; settling here lets them answer before
        // the first screen state is printed.
        TestMyApplication.settle();
        System.out.println("== 泰迪宝贝 started; backend stand-in " + TestMyApplication.backend().url()
                + " stores in " + TestMyApplication.backend().storeDir());
        // isShown is true only when the view and all its ancestors are visible, so a hidden parent
        // also prints "hidden".
        System.out.println("hint list: " + (_main.findViewById(R.id.hint_list_view).isShown() ? "shown" : "hidden"));

        // The limit of -1 keeps trailing empty strings: "a||b|" gives "a", "", "b", "", so empty
        // lines are sent as well. With no property the single line 你好 is sent.
        for (String _line : System.getProperty("taidi.input", "你好").split("\\|", -1)) {
            System.out.println("\n> " + _line);
            // Size is captured before the click so the wait below can tell new entries from the
            // history already in the list.
            final int _before = MsgData.size();
            ((EditText) _main.findViewById(R.id.input_text)).setText(_line);
            _main.findViewById(R.id.send_button).performClick();
            try {
                TestMyApplication.waitFor(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        // The user's own message is added as TEXT_SEND, so growth alone is not
                        // enough. The wait ends only once the newest entry is something other than
                        // TEXT_SEND.
                        return MsgData.size() > _before && MsgData.getLastMsg().getType() != Msg.Type.TEXT_SEND;
                    }
                });
            } catch (AssertionError e) {
                // waitFor throws AssertionError after its 10 s limit. Catching it keeps the run
                // going, and the screen is still printed for this line.
                System.out.println("(no reply)");
            }
            // A reply can post further work, such as starting an activity, after its message
            // lands. This gives that work time to run before the queue is drained.
            TestMyApplication.settle();
            showStartedActivities();
            printScreen(_main);
        }
    }

    private static void printScreen(MainActivity main) {
        System.out.println("input box: \"" + ((EditText) main.findViewById(R.id.input_text)).getText() + "\"");
        // ShadowToast keeps the last toast shown in the whole test, so the text printed here may
        // come from an earlier input line.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("message list (" + MsgData.size() + "):");
        for (Msg _msg : MsgData.getMsgList()) {
            System.out.println("  " + describe(_msg));
        }
    }

    /**
     * Screens that a reply opened: their title, and for the map its markers.
     */
    private static void showStartedActivities() throws Exception {
        Intent _intent;
        // getNextStartedActivity removes the intent it returns, so each started activity is built
        // once and the loop ends when the queue is empty.
        while ((_intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Requires an explicit component in the intent; the class is loaded by name so it can
            // be built below.
            Class<?> _class = Class.forName(_intent.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity _activity = Robolectric.buildActivity((Class<? extends Activity>) _class, _intent).setup().get();
            TestMyApplication.settle();
            // Screens without a title_text view give null here, which is printed as an empty
            // title.
            TextView _title = _activity.findViewById(R.id.title_text);
            System.out.println("opened " + _class.getSimpleName() + ": title \"" + (_title == null ? "" : _title.getText())
                    + "\"" + (_activity.isFinishing() ? " (closed)" : ""));
            MapView _mapView = _activity.findViewById(R.id.map_view);
            // Only screens with a map_view are searched for markers; others print just their title
            // line.
            if (_mapView != null) {
                AMap _map = _mapView.getMap();
                for (Marker _marker : _map.getMapScreenMarkers()) {
                    System.out.println("  marker " + _marker.getTitle() + " (" + _marker.getSnippet() + ") at "
                            + _marker.getPosition().latitude + "," + _marker.getPosition().longitude);
                }
            }
        }
    }

    /**
     * Renders one message as a tag plus its payload; unlisted types fall to the default and print
     * the raw type value with the message text.
     */
    private static String describe(Msg msg) {
        switch (msg.getType()) {
            case Msg.Type.TIME_TAG:
                return "[时间]";
            case Msg.Type.TEXT_SEND:
                return "[发送] " + msg.getTextRead();
            case Msg.Type.TEXT_REPLY:
                return "[文本] " + msg.getTextRead();
            case Msg.Type.IMAGE_REPLY:
                return "[图片] " + msg.getTextRead() + " " + msg.getImageUrl();
            case Msg.Type.WEATHER:
                return "[天气] " + msg.getWeather().getCity() + " " + msg.getWeather().getDate() + " "
                        + msg.getWeather().getWeather() + " " + msg.getWeather().getTemperature();
            case Msg.Type.MUSIC:
                return "[音乐] " + msg.getSong().getName() + " - " + msg.getSong().getArtist() + " " + msg.getSong().getUrl();
            case Msg.Type.NEWS:
                StringBuilder _news = new StringBuilder("[新闻] " + msg.getTextRead());
                // Each news item is appended as " | title url" after the summary text.
                for (News _item : msg.getNewsList()) _news.append(" | ").append(_item.getTitle()).append(" ").append(_item.getUrl());
                return _news.toString();
            case Msg.Type.FINANCE:
                return "[股票] " + msg.getStock().getName() + "(" + msg.getStock().getCode() + ") " + msg.getStock().getCurrentPrice()
                        + " " + msg.getStock().getChangeRate() + "%";
            case Msg.Type.RESTAURANT:
                StringBuilder _restaurants = new StringBuilder("[餐馆]");
                for (Restaurant _item : msg.getRestaurantList())
                    _restaurants.append(" | ").append(_item.getName()).append(" ").append(_item.getDistance()).append("米").append(_item.getDirection());
                return _restaurants.toString();
            case Msg.Type.URL:
                return "[网址] " + msg.getUrl().getText() + " " + msg.getUrl().getUrl();
            case Msg.Type.CANDIDATES:
                StringBuilder _candidates = new StringBuilder("[电话] " + msg.getTextRead());
                // The phone candidates list, one " | name phone" pair per entry, follows the
                // read-out text.
                for (Candiate _item : msg.getCandiateList()) _candidates.append(" | ").append(_item.getName()).append(" ").append(_item.getPhone());
                return _candidates.toString();
            default:
                return "[" + msg.getType() + "] " + msg.getTextRead();
        }
    }
}

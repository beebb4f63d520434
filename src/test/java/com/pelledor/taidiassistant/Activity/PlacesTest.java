/*
 * Robolectric tests of location-based replies: locating the device, map screens, restaurant lists
 * and pages, navigation and calling. start grants permissions, enables GPS and, when asked, feeds
 * one fix before building MainActivity; chat sends a line and waits for the reply. open takes
 * screens the app starts from the application's started-activity queue and rebuilds them with
 * their own intent. restaurantPage chains chat, the list and a tap to reach a restaurant page.
 * Answer collects the first callback of LocationUtil's lookups so failures can be compared by
 * error code.
 */
package com.pelledor.taidiassistant.Activity;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.baidu.tts.client.SpeechSynthesizer;
import com.pelledor.taidiassistant.Configs;
import com.pelledor.taidiassistant.Data.MsgData;
import com.pelledor.taidiassistant.Model.Msg;
import com.pelledor.taidiassistant.Model.Restaurant;
import com.pelledor.taidiassistant.R;
import com.pelledor.taidiassistant.TestMyApplication;
import com.pelledor.taidiassistant.Util.LocationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final LocationManager mLm = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
    private MainActivity mMain;

    private void start(boolean fix) {
        TestMyApplication.grantAll();
        shadowOf(mLm).setProviderEnabled(GPS_PROVIDER, true);
        // The fix is fed before MainActivity is built, so the locating it does on start finds a
        // position.
        if (fix) fix();
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void fix() {
        Location _l = new Location(GPS_PROVIDER);
        _l.setLatitude(39.9087);
        _l.setLongitude(116.3975);
        shadowOf(mLm).simulateLocation(_l);
        // Idling delivers the simulated fix to the listeners.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next() {
        return shadowOf(mApp).getNextStartedActivity();
    }

    private void chat(String text) throws Exception {
        ((EditText) mMain.findViewById(R.id.input_text)).setText(text);
        mMain.findViewById(R.id.send_button).performClick();
        TestMyApplication.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Done once the last message is no longer the user's own line, whatever kind the
                // reply is.
                return MsgData.getLastMsg().getType() != Msg.Type.TEXT_SEND;
            }
        });
    }

    private <T extends Activity> T open() throws Exception {
        Intent _i = next();
        // The class comes from the intent's component, so one helper opens any screen. The
        // unchecked cast needs the caller's type to match.
        T _a = Robolectric.buildActivity((Class<T>) Class.forName(_i.getComponent().getClassName()), _i).setup().get();
        idle();
        return _a;
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.title_text)).getText() + "";
    }

    private static AMap map(Activity a) {
        return ((MapView) a.findViewById(R.id.map_view)).getMap();
    }

    private ViewGroup listed() throws Exception {
        start(true);
        chat("餐馆");
        // Position 3 is the reply: a border row sits at 0, then the time tag at 1 and the sent
        // line at 2.
        return (ViewGroup) ((RecyclerView) mMain.findViewById(R.id.msg_list)).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.list);
    }

    private RestaurantActivity restaurantPage() throws Exception {
        // Child 0 holds the first restaurant as the header, so child 1 is the second restaurant
        // and opens page 2 of 3.
        listed().getChildAt(1).performClick();
        return open();
    }

    /** The pager adds its current page first */
    private static View page(RestaurantActivity a) {
        return a.getSupportFragmentManager().getFragments().get(0).getView();
    }

    private void install(String action, String scheme) {
        ComponentName _c = new ComponentName("app." + scheme, "app." + scheme + ".A");
        ShadowPackageManager _pm = shadowOf(mApp.getPackageManager());
        _pm.addActivityIfNotPresent(_c);
        IntentFilter _f = new IntentFilter(action);
        _f.addDataScheme(scheme);
        // Implicit activity intents carry CATEGORY_DEFAULT, so a filter without it would not
        // match.
        _f.addCategory(Intent.CATEGORY_DEFAULT);
        _pm.addIntentFilterForActivity(_c, _f);
    }

    @Test
    public void startLocates() {
        start(true);
        assertEquals("北京市", Configs.CITY);
        assertEquals(116.3975, Configs.LONGITUDE, 0);
    }

    @Test
    public void refusedOrFailedLocationToasts() {
        // No grantAll here: the permission MainActivity asks for on start is answered with a
        // denial.
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        mMain.onRequestPermissionsResult(shadowOf(mMain).getLastRequestedPermission().requestCode,
                new String[]{"x"}, new int[]{PERMISSION_DENIED});
        idle();
        assertEquals("泰迪宝贝需要定位权限以更好地为您提供天气查询等地理相关的服务", ShadowToast.getTextOfLatestToast());
        TestMyApplication.grantAll();
        // The permission is now granted but location is switched off, so a refresh fails with the
        // network toast.
        shadowOf(mLm).setLocationEnabled(false);
        LocationUtil.refreshLocation();
        idle();
        assertEquals("定位失败，请打开网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mapWithoutPlaceLocates() throws Exception {
        start(false);
        chat("我在哪");
        MapLocationActivity _a = open();
        // With no fix yet the title is a placeholder. The fix then fills in the address and adds a
        // reply message.
        assertEquals("当前位置", title(_a));
        fix();
        assertEquals("北京市东城区东长安街", title(_a));
        assertEquals("您现在正在：北京市东城区东长安街", MsgData.getLastMsg().getTextRead());
    }

    @Test
    public void placeWithNoHitCloses() throws Exception {
        start(true);
        chat("火星");
        Activity _a = open();
        // A place with no hit closes the map screen and speaks the failure instead.
        assertTrue(_a.isFinishing());
        assertTrue(SpeechSynthesizer.getInstance().getSpokenTexts().contains("地点定位失败"));
    }

    @Test
    public void mapSearchesThePlaceAndItsInfoWindowNavigates() throws Exception {
        start(true);
        chat("地图");
        MapLocationActivity _a = open();
        assertEquals("天安门", title(_a));
        Marker _marker = map(_a).getMapScreenMarkers().get(0);
        assertEquals("天安门", _marker.getTitle());
        map(_a).performInfoWindowClick(_marker);
        // The info window asks for confirmation, and button1 is the dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
        Intent _i = next();
        assertEquals(MapNavigationActivity.class.getName(), _i.getComponent().getClassName());
        assertEquals("天安门", _i.getStringExtra("name"));
        // Navigation receives the place's name and coordinates as extras.
        assertEquals(116.3975, _i.getDoubleExtra("longitude", 0), 1e-9);
    }

    @Test
    public void restaurantReplyIsListed() throws Exception {
        ViewGroup _list = listed();
        assertEquals("铜锅涮肉火锅(前门店)", ((TextView) _list.findViewById(R.id.header_title)).getText() + "");
        // Three rows, one per restaurant, with the first shown as the header.
        assertEquals(3, _list.getChildCount());
    }

    @Test
    public void tapOpensRestaurantPages() throws Exception {
        RestaurantActivity _a = restaurantPage();
        assertEquals("餐馆详情 2/3", title(_a));
        ((ViewPager) _a.findViewById(R.id.view_pager)).setCurrentItem(2);
        // Item 2 is zero-based, so it is the third restaurant, hence 3/3.
        assertEquals("餐馆详情 3/3", title(_a));
        // turned: the screen is made again and its pages with it
        _a = Robolectric.buildActivity(RestaurantActivity.class, _a.getIntent()).setup().recreate().get();
        // Rebuilt from the same intent, the first fragment is again the tapped second restaurant.
        assertEquals("红汤老灶火锅(王府井店)", ((TextView) page(_a).findViewById(R.id.title)).getText() + "");
    }

    @Test
    public void locateCentresTheMap() throws Exception {
        page(restaurantPage()).findViewById(R.id.locate).performClick();
        MapLocationActivity _a = open();
        assertEquals("红汤老灶火锅(王府井店)", title(_a));
        // All three restaurants are marked. After the 500 ms camera move, the target and zoom are
        // those of the tapped restaurant.
        assertEquals(3, map(_a).getMapScreenMarkers().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(39.914, map(_a).getCameraTarget().latitude, 1e-9);
        assertEquals(17, map(_a).getCameraZoom(), 0);
    }

    @Test
    public void navigateHandsOverTheRoute() throws Exception {
        page(restaurantPage()).findViewById(R.id.navigate).performClick();
        Intent _nav = next();
        Robolectric.buildActivity(MapNavigationActivity.class, _nav).setup();
        // With no app for geo URIs installed, a toast is shown. After the install, the same intent
        // hands over the restaurant's coordinates.
        assertEquals("您没有安装导航应用", ShadowToast.getTextOfLatestToast());
        install(Intent.ACTION_VIEW, "geo");
        Robolectric.buildActivity(MapNavigationActivity.class, _nav).setup();
        assertTrue(next().getDataString().startsWith("geo:39.914,116.4105?q="));
    }

    @Test
    public void telDials() throws Exception {
        // A handler for tel must exist, or the call intent would not resolve.
        install(Intent.ACTION_CALL, "tel");
        page(restaurantPage()).findViewById(R.id.tel).performClick();
        assertEquals("tel:010-12345603", next().getDataString());
        Msg _m = new Msg(Collections.singletonList(new Restaurant("胡同家常餐厅", null, "", 39.93, 116.41, "1", "北", "")));
        MsgData.addMsg(_m);
        // A message holding a restaurant with empty strings is stored, restart drops what is in
        // memory, and loadMore reads it back. msg_id is the creation time, and the empty phone
        // shows the placeholder.
        TestMyApplication.restart();
        MsgData.loadMore();
        RestaurantActivity _a = Robolectric.buildActivity(RestaurantActivity.class,
                new Intent().putExtra("msg_id", _m.getCreateTime())).setup().get();
        assertEquals("暂无", ((TextView) page(_a).findViewById(R.id.tel_text)).getText() + "");
    }

    /**
     * Turns the first callback into one number: the latitude for a position, 0.0 for restaurants,
     * or the error code for a failure.
     */
    private static class Answer extends ArrayList<Double>
            implements LocationUtil.OnPositionLocatedListener, LocationUtil.OnRestaurantResultListener {
        public void onLocation(double latitude, double longitude) {
            add(latitude);
        }

        public void onRestaurantResult(List<Restaurant> restaurants) {
            add(0.0);
        }

        public void onFailure(int errorCode) {
            add((double) errorCode);
        }

        double first() throws Exception {
            TestMyApplication.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !isEmpty();
                }
            });
            // Only the first callback counts, and later ones are ignored.
            return get(0);
        }
    }

    private static double ask(String name, String poi) throws Exception {
        Answer _a = new Answer();
        // A null poi asks for the position of name. Otherwise restaurants named name are searched
        // near poi.
        if (poi == null) LocationUtil.getPosition(name, "北京", _a);
        else LocationUtil.getRestaurants(name, poi, "北京", _a);
        return _a.first();
    }

    @Test
    public void genericNamesOnlyWithin10km() throws Exception {
        start(true);
        // The generic name resolves to a hit near the fix, and the proper name to its own place.
        assertEquals(39.928, ask("学校", null), 1e-9);
        assertEquals(39.999, ask("北京大学", null), 1e-9);
    }

    @Test
    public void restaurantSearchFailureCodes() throws Exception {
        shadowOf(mLm).setLocationEnabled(false);
        start(false);
        chat("餐馆");
        // With location off, the chat reply explains the problem, and a search with an empty poi
        // reports location failure.
        assertEquals("很抱歉，定位失败了，无法为您查找餐馆", MsgData.getLastMsg().getTextRead());
        assertEquals(LocationUtil.ERROR_LOCATION_FAILED, ask("火锅", ""), 0);
        shadowOf(mLm).setLocationEnabled(true);
        fix();
        // With a fix, a dish with no hit fails the POI search, whether near here or near a named
        // place. An unknown place fails location instead.
        assertEquals(LocationUtil.ERROR_POI_SEARCH_FAILED, ask("披萨", ""), 0);
        assertEquals(LocationUtil.ERROR_POI_SEARCH_FAILED, ask("披萨", "天安门"), 0);
        assertEquals(LocationUtil.ERROR_LOCATION_FAILED, ask("火锅", "火星基地"), 0);
    }

    @Test
    public void restaurantsRoundTripTheDatabase() throws Exception {
        start(true);
        chat("餐馆");
        Msg _m = MsgData.getLastMsg();
        TestMyApplication.restart();
        MsgData.loadMore();
        // restart drops what is in memory, and loadMore reads the message back from the database
        // by creation time. Every field must survive the trip.
        assertEquals(text(_m.getRestaurantList()), text(MsgData.getMsg(_m.getCreateTime()).getRestaurantList()));
    }

    private static String text(List<Restaurant> list) {
        String _s = "";
        // The '|' separates restaurants, and string concatenation writes a null field as null.
        for (Restaurant _r : list)
            _s += _r.getName() + _r.getPhoto() + _r.getAddress() + _r.getLatitude() + _r.getLongitude()
                    + _r.getDistance() + _r.getDirection() + _r.getTel() + '|';
        return _s;
    }
}

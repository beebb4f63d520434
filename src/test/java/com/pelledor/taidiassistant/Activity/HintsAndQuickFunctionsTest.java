/*
 * Robolectric tests of the main screen's hint list and quick-functions panel, and of the help and
 * about screens. main() grants permissions and builds a visible MainActivity into mMain, which
 * rows and the click helpers read. sent() waits for the three messages a tap produces and returns
 * the user's one. Several tests change shared static settings in Configs in place, and
 * TestMyApplication.restart shows which of them persist. The main looper is idled after taps so
 * that posted work runs before the asserts.
 */
package com.pelledor.taidiassistant.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelledor.taidiassistant.Configs;
import com.pelledor.taidiassistant.Data.MsgData;
import com.pelledor.taidiassistant.R;
import com.pelledor.taidiassistant.TestMyApplication;
import com.pelledor.taidiassistant.View.CustomView.QuickFunctionsPanel;
import com.pelledor.taidiassistant.View.Fragment.QuickFunctionsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;

import java.io.File;
import java.util.*;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HintsAndQuickFunctionsTest {
    private MainActivity mMain;

    private MainActivity main() {
        TestMyApplication.grantAll();
        // visible() attaches the window, which isShown and the root view height in the keyboard
        // test need.
        return mMain = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> rows() {
        ViewGroup _list = mMain.findViewById(R.id.hint_list);
        List<String> _rows = new ArrayList<>();
        for (int _i = 0; _i < _list.getChildCount(); _i++) {
            // Each row's text is a tip wrapped in quotes, which is why two characters are added or
            // stripped below.
            _rows.add(((TextView) _list.getChildAt(_i)).getText().toString());
        }
        return _rows;
    }

    private static String sent() throws Exception {
        TestMyApplication.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A tap stores a time tag, the sent text and the reply, in that order, so index 1
                // is the sent text.
                return MsgData.size() == 3;
            }
        });
        return MsgData.getMsg(1).getTextRead();
    }

    @Test
    public void hintsShowSixTipsAndATapSendsOne() throws Exception {
        main();
        Set<String> _seen = new HashSet<>(rows());
        assertEquals(6, _seen.size());
        for (int _i = 0; _i < 3; _i++) {
            mMain.findViewById(R.id.refresh).performClick();
            _seen.addAll(rows());
        }
        // Three refreshes must bring in tips beyond the first six, so each refresh draws a new
        // set.
        assertTrue(_seen.size() > 6);
        String _hint = rows().get(0);
        ((ViewGroup) mMain.findViewById(R.id.hint_list)).getChildAt(0).performClick();
        assertEquals(_hint, "\"" + sent() + "\"");
        assertFalse(mMain.findViewById(R.id.hint_list_view).isShown());
    }

    @Test
    public void drawnTipsFollowTheRankPatternAndFewTipsAllShow() {
        main();
        // Seven tips with lengths 1 to 7, so a row's length minus its two quotes tells which tip
        // it is.
        Configs.TIPS = Arrays.asList("a", "bb", "ccc", "dddd", "eeeee", "ffffff", "ggggggg");
        for (int _n = 0; _n < 10; _n++) {
            mMain.findViewById(R.id.refresh).performClick();
            List<Integer> _lengths = new ArrayList<>();
            for (String _row : rows()) _lengths.add(_row.length() - 2);
            Integer[] _s = new TreeSet<>(_lengths).toArray(new Integer[0]);
            // With the shown lengths sorted as s[0..5], the rows must read s0, s2, s4, s5, s3, s1.
            // For example, drawn lengths 1,2,3,5,6,7 must show as 1,3,6,7,5,2.
            assertEquals(Arrays.asList(_s[0], _s[2], _s[4], _s[5], _s[3], _s[1]), _lengths);
        }
        // six or fewer: all of them, from the help data
        Configs.HELP_GROUPS.retainAll(Arrays.asList("生活服务"));
        // Only one group is kept, with one of its services removed. With TIPS null the hints come
        // from that help data, and its five hints fit without a draw.
        Configs.SERVICE_MAP.get("生活服务").remove("地图");
        Configs.TIPS = null;
        mMain.findViewById(R.id.refresh).performClick();
        assertEquals(5, rows().size());
        assertEquals("\"北京今天天气怎么样\"", rows().get(0));
    }

    private static void click(GridView grid, int position) {
        // The child view is passed so listeners that read it still work, and position also serves
        // as the id.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void quickFunctionsOpenTheScreensClearAndSend() throws Exception {
        // Visibility is checked on _quick_function_panel, an id distinct from the
        // quick_functions_panel used in the keyboard test.
        View _panel = main().findViewById(R.id._quick_function_panel);
        mMain.findViewById(R.id.quick_functions_button).performClick();
        idle();
        assertEquals(View.VISIBLE, _panel.getVisibility());
        ViewPager _pager = mMain.findViewById(R.id.panel_viewpager);
        // Items 0 to 3 on page 0 open these screens in order, and item 4 clears the chat.
        GridView _page0 = (GridView) _pager.getChildAt(0);
        Class<?>[] _screens = {SettingsActivity.class, HelpActivity.class, AboutActivity.class, FeedbackActivity.class};
        for (int _i = 0; _i < _screens.length; _i++) {
            click(_page0, _i);
            assertEquals(_screens[_i].getName(), shadowOf(RuntimeEnvironment.getApplication())
                    .getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(View.GONE, _panel.getVisibility());
        assertEquals(4, ((GridView) _pager.getChildAt(1)).getCount());
        click((GridView) _pager.getChildAt(1), 0);
        assertEquals("笑话", sent());
        assertFalse(mMain.findViewById(R.id.hint_list_view).isShown());
        click(_page0, 4);
        assertEquals(0, MsgData.size());
        assertTrue(mMain.findViewById(R.id.hint_list_view).isShown());
    }

    @Test
    public void theKeyboardTakesThePanelsPlaceAndItsHeightIsKept() {
        View _panel = main().findViewById(R.id.quick_functions_panel);
        mMain.findViewById(R.id.quick_functions_button).performClick();
        // the gap under the window's visible frame: keyboard open, closed over a 50 px bar, open
        for (int _gap : new int[]{250, 50, 350}) {
            // The display height is set to the root height minus the gap, and dispatching a global
            // layout makes the panel compare the two.
            shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(_panel.getRootView().getHeight() - _gap);
            _panel.getViewTreeObserver().dispatchOnGlobalLayout();
        }
        assertEquals(View.GONE, mMain.findViewById(R.id._quick_function_panel).getVisibility());
        TestMyApplication.restart();
        // The saved keyboard height is the last open gap minus the bar, 350 − 50 = 300. The closed
        // reading of 50 is kept as the bar height.
        assertEquals(300, Configs.SOFT_INPUT_HEIGHT);
        assertEquals(50, Configs.NAVIGATION_BAR_HEIGHT);
        // closed on a screen without a navigation bar: no gap is left
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(_panel.getRootView().getHeight());
        _panel.getViewTreeObserver().dispatchOnGlobalLayout();
        assertFalse(((QuickFunctionsPanel) _panel).mSoftInputShowing);
        // A closed reading with no gap resets the bar height to 0.
        assertEquals(0, Configs.NAVIGATION_BAR_HEIGHT);
    }

    @Test
    public void quickFunctionsComeBackWhenTheKilledAppIsRestored() {
        ActivityController<MainActivity> _killed = Robolectric.buildActivity(MainActivity.class).setup();
        _killed.get().findViewById(R.id.quick_functions_button).performClick();
        idle();
        Bundle _state = new Bundle();
        // The state is saved and the activity is torn down as if the app were killed. The new
        // activity is built from that bundle.
        _killed.saveInstanceState(_state).pause().stop().destroy();
        mMain = Robolectric.buildActivity(MainActivity.class).setup(_state).get();
        mMain.findViewById(R.id.quick_functions_button).performClick();
        idle();
        ViewPager _pager = mMain.findViewById(R.id.panel_viewpager);
        // The restored panel must be refilled: the first item on page 0 and four items on page 1.
        assertEquals("设置", ((TextView) ((GridView) _pager.getChildAt(0)).getChildAt(0)).getText() + "");
        assertEquals(4, ((GridView) _pager.getChildAt(1)).getCount());
    }

    @Test
    public void aPagePastTheEndIsEmpty() {
        // Page index 2 lies past the end of QUICK_FUNCTIONS. lock_layout only hosts the fragment
        // so that it gets a view.
        QuickFunctionsFragment _fragment = QuickFunctionsFragment.newInstance(Configs.QUICK_FUNCTIONS, 2);
        main().getSupportFragmentManager().beginTransaction().add(R.id.lock_layout, _fragment).commitNow();
        assertEquals(0, ((GridView) _fragment.getView()).getCount());
    }

    private static void navIcon(Activity activity) {
        ViewGroup _toolbar = activity.findViewById(R.id.toolbar);
        for (int _i = 0; _i < _toolbar.getChildCount(); _i++) {
            // Clicks every ImageButton in the toolbar, and the navigation icon is one of them.
            if (_toolbar.getChildAt(_i) instanceof ImageButton) _toolbar.getChildAt(_i).performClick();
        }
        idle();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title_text)).getText().toString();
    }

    @Test
    public void helpShowsAGroupsServicesAndAHintTapSendsIt() throws Exception {
        HelpActivity _help = Robolectric.buildActivity(HelpActivity.class).setup().visible().get();
        RecyclerView _groups = _help.findViewById(R.id.services);
        assertEquals(Configs.HELP_GROUPS.size(), _groups.getAdapter().getItemCount());
        // Tapping group 1 shows its services with the group's name as the title, and the nav icon
        // returns to the group list.
        _groups.getChildAt(1).performClick();
        idle();
        assertEquals("娱乐休闲", title(_help));
        navIcon(_help);
        assertEquals("帮助", title(_help));
        // Back on the group list, the operations view is gone from the hierarchy.
        assertNull(_help.findViewById(R.id.operations));
        _groups.getChildAt(1).performClick();
        idle();
        ExpandableListView _operations = _help.findViewById(R.id.operations);
        assertEquals(3, _operations.getExpandableListAdapter().getGroupCount());
        for (String _service : Configs.SERVICE_MAP.get("娱乐休闲")) {
            // Every service in the group needs its icon file under DIR_HELP.
            assertTrue(new File(Configs.DIR_HELP + "help_icons/" + _service + ".png").exists());
        }
        _operations.expandGroup(0);
        idle();
        // After group 0 is expanded, the list's child 0 is the group row and child 2 is its second
        // hint, which is HINT_MAP's index 1.
        _operations.getChildAt(2).findViewById(R.id.child_title).performClick();
        // A hint tap closes help and sends the hint.
        assertTrue(_help.isFinishing());
        assertEquals(Configs.HINT_MAP.get("新闻").get(1), sent());
    }

    @Test
    public void aboutShowsNameAndVersionAndTheNavIconClosesIt() {
        AboutActivity _about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("泰迪宝贝 1.0", ((TextView) _about.findViewById(R.id.version_text)).getText().toString());
        navIcon(_about);
        assertTrue(_about.isFinishing());
    }
}

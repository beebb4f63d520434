/*
 * A panel of quick-function pages that takes the soft keyboard's place and matches its height. A
 * global layout listener watches the window's visible bottom edge to detect the keyboard opening
 * or closing. It records the keyboard and navigation bar heights in Configs and SettingsData, and
 * posts a KeyboardEvent on the EventBus. show and hide swap the panel in and out. Around them, a
 * separate lock layout is pinned to a fixed height or set back to weight 1, so the content above
 * does not jump while keyboard and panel trade places. setLockLayout must be called before show or
 * callOnSwitch.
 */
package com.pelledor.taidiassistant.View.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.makeramen.roundedimageview.RoundedImageView;
import com.pelledor.taidiassistant.Configs;
import com.pelledor.taidiassistant.Data.SettingsData;
import com.pelledor.taidiassistant.Event.KeyboardEvent;
import com.pelledor.taidiassistant.R;
import com.pelledor.taidiassistant.View.Fragment.QuickFunctionsFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * 快捷功能面板
 */
public class QuickFunctionsPanel extends FrameLayout {

    private LinearLayout vQuickFunctionPanel;
    private View vLockLayout;
    private InputMethodManager mInputMethodManager;
    /**
     * Set true by the layout listener when the keyboard opens and false when it closes;
     * isKeyboardShowed can also clear it.
     */
    public boolean mSoftInputShowing;

    public QuickFunctionsPanel(Context context) {
        this(context, null);
    }

    public QuickFunctionsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.quick_functions_panel,
                this, true);
        vQuickFunctionPanel = findViewById(R.id._quick_function_panel);
        final ViewPager _vPanelViewPager = findViewById(R.id.panel_viewpager);
        final RoundedImageView _vPanelTab1 = findViewById(R.id.panel_tab_1);
        final RoundedImageView _vPanelTab2 = findViewById(R.id.panel_tab_2);
        mInputMethodManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Theme colours are read as drawables and later set as images on the two page indicators.
        TypedArray _typedArray = context.obtainStyledAttributes(new int[]{
            R.attr.colorPrimary,
            R.attr.unchecked_color
        });
        final Drawable _checkedColor = _typedArray.getDrawable(0);
        final Drawable _uncheckedColor = _typedArray.getDrawable(1);
        _typedArray.recycle();
        // 初始化ViewPager
        _PanelViewPagerAdapter _adapter = new _PanelViewPagerAdapter(
                ((AppCompatActivity) context).getSupportFragmentManager());
        _vPanelViewPager.setAdapter(_adapter);
        _vPanelViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int position) {
                // The selected page's indicator gets the primary colour and the other gets
                // unchecked_color.
                switch (position) {
                    case 0:
                        _vPanelTab1.setImageDrawable(_checkedColor);
                        _vPanelTab2.setImageDrawable(_uncheckedColor);
                        break;
                    case 1:
                        _vPanelTab1.setImageDrawable(_uncheckedColor);
                        _vPanelTab2.setImageDrawable(_checkedColor);
                        break;
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        // 监听键盘是否展开
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int mLastHeight;
            @Override
            public void onGlobalLayout() {
                Rect _rect = new Rect();
                QuickFunctionsPanel.this.getWindowVisibleDisplayFrame(_rect);
                // The gap below the visible frame, which covers the keyboard and any navigation
                // bar.
                int _softInputHeight = QuickFunctionsPanel.this.
                        getRootView().getHeight() - _rect.bottom;
                // A gap of 0 is a closed keyboard on a screen without a navigation bar.
                if (_softInputHeight >= 0) {
                    // A smaller bottom than last time means the keyboard opened. The gap then
                    // includes the navigation bar, which is subtracted: root 2000, bottom 1100 and
                    // bar 100 give a keyboard height of 800. That height becomes the panel height
                    // and is saved.
                    if (mLastHeight > _rect.bottom) { // 键盘显示
                        Configs.SOFT_INPUT_HEIGHT = _softInputHeight - Configs.NAVIGATION_BAR_HEIGHT;
                        vQuickFunctionPanel.getLayoutParams().height = Configs.SOFT_INPUT_HEIGHT;
                        SettingsData.save("SOFT_INPUT_HEIGHT", Configs.SOFT_INPUT_HEIGHT);
                        // Opening the keyboard closes the panel, so the two are not shown
                        // together.
                        QuickFunctionsPanel.this.hide();
                        mSoftInputShowing = true;
                        EventBus.getDefault().post(KeyboardEvent.getInstance(true));
                    }
                    // 键盘隐藏
                    else if (mLastHeight < _rect.bottom) {
                        // A larger bottom means the keyboard closed, so the gap left is the
                        // navigation bar alone; for example, 2000 minus 1900 gives 100.
                        Configs.NAVIGATION_BAR_HEIGHT = _softInputHeight;
                        SettingsData.save("NAVIGATION_BAR_HEIGHT", Configs.NAVIGATION_BAR_HEIGHT);
                        mSoftInputShowing = false;
                        EventBus.getDefault().post(KeyboardEvent.getInstance(false));
                    }
                }
                // mLastHeight starts at 0, so the first pass counts as the closed state and records
                // the navigation bar height.
                mLastHeight = _rect.bottom;
            }
        });
        // Starts at the stored keyboard height, so the panel matches the keyboard before a new
        // measurement.
        setPanelHeight(Configs.SOFT_INPUT_HEIGHT);
    }

    public void setLockLayout(View lockLayout) {
        vLockLayout = lockLayout;
    }

    public boolean isVisible() {
        return vQuickFunctionPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * 判断软键盘是否弹出
     * @return 软键盘是否弹出
     */
    public boolean isKeyboardShowed() {
        // The flag can go stale. When it says showing, the visible frame is checked, and a bottom
        // equal to the root height means no keyboard and clears the flag. This check only ever
        // clears the flag and never sets it.
        if (mSoftInputShowing) {
            Rect _rect = new Rect();
            QuickFunctionsPanel.this.
                    getWindowVisibleDisplayFrame(_rect);
            if (QuickFunctionsPanel.this.
                    getRootView().getHeight() == _rect.bottom) {
                mSoftInputShowing = false;
            }
        }
        return mSoftInputShowing;
    }

    public void setPanelHeight(int height) {
        vQuickFunctionPanel.getLayoutParams().height = height;
        vQuickFunctionPanel.setLayoutParams(vQuickFunctionPanel.getLayoutParams());
    }

    public void show() {
        if (!isVisible()) {
            // Keyboard open: the lock layout is frozen at its current height at once, then the
            // keyboard is closed, so the freed space goes to the panel rather than the content.
            if (isKeyboardShowed()) {
                _lock_height(false);
                mInputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            }
            else {
                // No keyboard: the lock layout is freed, and a KeyboardEvent of true is posted as
                // the listener does when the keyboard opens.
                _unlock_height();
                EventBus.getDefault().post(KeyboardEvent.getInstance(true));
            }
            vQuickFunctionPanel.setVisibility(VISIBLE);
            // Freezes the lock layout again from a 10 ms delayed post instead of immediately, so
            // its height is read after the panel has been made visible.
            _lock_height(true);
        }
    }

    public void hide() {
        if (isVisible()) {
            // Freeing the lock layout first lets it take back the space the panel gives up.
            _unlock_height();
            vQuickFunctionPanel.setVisibility(GONE);
        }
    }

    /**
     * Swaps weight for the view's current pixel height, so other changes in its LinearLayout leave
     * it the same size. vLockLayout must be set and must use LinearLayout.LayoutParams.
     */
    public void _lock_height(boolean delay) {
        if (delay) {
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams _layoutParams = (LinearLayout.LayoutParams) vLockLayout.getLayoutParams();
                    _layoutParams.height = vLockLayout.getHeight();
                    _layoutParams.weight = 0;
                    vLockLayout.setLayoutParams(_layoutParams);
                }
            }, 10);
        }
        else {
            LinearLayout.LayoutParams _layoutParams = (LinearLayout.LayoutParams) vLockLayout.getLayoutParams();
            _layoutParams.height = vLockLayout.getHeight();
            _layoutParams.weight = 0;
            vLockLayout.setLayoutParams(_layoutParams);
        }
    }

    public void _unlock_height() {
        // Height 0 with weight 1 lets the lock layout fill whatever space its LinearLayout has
        // left.
        LinearLayout.LayoutParams _layoutParams = (LinearLayout.LayoutParams) vLockLayout.getLayoutParams();
        _layoutParams.height = 0;
        _layoutParams.weight = 1;
        vLockLayout.setLayoutParams(_layoutParams);
    }

    public void callOnSwitch() {
        if (isVisible()) {
            hide();
        }
        else {
            show();
        }
    }

    /**
     * Two pages over the same Configs.QUICK_FUNCTIONS, told apart by the index passed to the
     * fragment. getCount returns 2, so the pager never asks for the default branch.
     */
    private static class _PanelViewPagerAdapter extends FragmentPagerAdapter {

        _PanelViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment _fragment;
            switch (position) {
                case 0:
                    _fragment = QuickFunctionsFragment.newInstance(Configs.QUICK_FUNCTIONS, 0);
                    break;
                case 1:
                    _fragment = QuickFunctionsFragment.newInstance(Configs.QUICK_FUNCTIONS, 1);
                    break;
                default:
                    _fragment = null;
                    break;
            }
            return _fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}

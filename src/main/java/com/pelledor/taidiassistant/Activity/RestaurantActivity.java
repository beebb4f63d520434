/*
 * Shows the restaurant list of a stored message as swipeable pages, one RestaurantFragment per
 * restaurant, starting at the given index. The title bar shows the current page as "n/total" and
 * is updated on every page change. If the message or its list is missing, a toast is shown and the
 * screen finishes before any views are built.
 */
package com.pelledor.taidiassistant.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.pelledor.taidiassistant.Data.MsgData;
import com.pelledor.taidiassistant.Model.Msg;
import com.pelledor.taidiassistant.Model.Restaurant;
import com.pelledor.taidiassistant.R;
import com.pelledor.taidiassistant.Speech.MySpeechSynthesizer;
import com.pelledor.taidiassistant.View.CustomView.MyTitleBar;
import com.pelledor.taidiassistant.View.Fragment.RestaurantFragment;

import java.util.List;

public class RestaurantActivity extends BaseActivity {

    private long mMsgId;
    private List<Restaurant> mRestaurants;

    private MyTitleBar vTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant);
        initFields();
        // finish() in initFields does not stop onCreate, so this return keeps initViews from using
        // a null list.
        if (mRestaurants == null) return;
        initViews();
    }

    @Override
    protected void initFields() {
        // Defaults to 0 when the extra is absent; that id is then looked up like any other.
        mMsgId = getIntent().getLongExtra("msg_id", 0);
        Msg _msg = MsgData.getMsg(mMsgId);
        if (_msg != null) mRestaurants = _msg.getRestaurantList();

        if (mRestaurants == null) {
            Toast.makeText(this, "很抱歉，餐馆查询服务出错了", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void initViews() {
        vTitleBar = findViewById(R.id.title_bar);

        vTitleBar.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        int _position = getIntent().getIntExtra("item_position", 0);
        // The page index is 0-based and the title is 1-based: index 2 of a 5-item list shows
        // "3/5".
        vTitleBar.setTitle("餐馆详情 " + (_position + 1) + "/" + mRestaurants.size());

        ViewPager _viewPager = findViewById(R.id.view_pager);
        _viewPager.setAdapter(new MyViewPagerAdapter(
                getSupportFragmentManager(), mMsgId, mRestaurants));
        // The adapter is set before the start page, so the requested page exists when it is
        // selected.
        _viewPager.setCurrentItem(_position);

        _viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                vTitleBar.setTitle("餐馆详情 " + (position + 1) + "/" + mRestaurants.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    public static void launch(Context context, long msgId, int itemPosition) {
        Intent _intent = new Intent(context, RestaurantActivity.class)
                .putExtra("msg_id", msgId)
                .putExtra("item_position", itemPosition);
        context.startActivity(_intent);

        // Speech is stopped right after the screen is requested.
        MySpeechSynthesizer.getInstance().stop();
    }

    /**
     * Each page gets a new fragment built from the message id, the shared list and its index. The
     * page count is the list size.
     */
    private static class MyViewPagerAdapter extends FragmentStatePagerAdapter {

        private long mMsgId;
        private List<Restaurant> mRestaurants;

        public MyViewPagerAdapter(FragmentManager fm, long msgId, List<Restaurant> restaurants) {
            super(fm);
            mMsgId = msgId;
            mRestaurants = restaurants;
        }

        @Override
        public Fragment getItem(int position) {
            return new RestaurantFragment(mMsgId, mRestaurants, position);
        }

        @Override
        public int getCount() {
            return mRestaurants.size();
        }

    }

}

package com.pelledor.taidiassistant.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.pelledor.taidiassistant.Util.ApplicationUtil;

/**
 * Hands a route to the place to a navigation app on the device, or says that none is installed,
 * and closes.
 */
public class MapNavigationActivity extends BaseActivity {

    private String mName;
    private double mLatitude;
    private double mLongitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFields();
        initViews();
        finish();
    }

    @Override
    protected void initFields() {
        Intent _intent = getIntent();
        mName = _intent.getStringExtra("name");
        mLatitude = _intent.getDoubleExtra("latitude", 0);
        mLongitude = _intent.getDoubleExtra("longitude", 0);
    }

    @Override
    protected void initViews() {
        Intent _intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + mLatitude + "," + mLongitude
                + "?q=" + mLatitude + "," + mLongitude + "(" + Uri.encode(mName) + ")"));
        if (!ApplicationUtil.startActivity(_intent)) {
            Toast.makeText(this, "您没有安装导航应用", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
    }

    public static void launch(Context context, String name, double latitude, double longitude) {
        Intent _intent = new Intent(context, MapNavigationActivity.class)
                .putExtra("name", name)
                .putExtra("latitude", latitude)
                .putExtra("longitude", longitude);
        context.startActivity(_intent);
    }
}

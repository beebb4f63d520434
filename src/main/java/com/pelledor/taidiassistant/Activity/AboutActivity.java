package com.pelledor.taidiassistant.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelledor.taidiassistant.Configs;
import com.pelledor.taidiassistant.R;
import com.pelledor.taidiassistant.View.CustomView.MyTitleBar;

/**
 * Static "About" page showing the app name and version, with a title-bar back icon that closes it.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initFields();
        initViews();
    }

    @Override
    protected void initFields() {

    }

    @Override
    protected void initViews() {
        MyTitleBar vTitleBar = findViewById(R.id.title_bar);
        vTitleBar.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView vVersionText;
        vVersionText = findViewById(R.id.version_text);
        // Joins the name and version with one space, so name "X" and version "1.0" show as "X
        // 1.0".
        vVersionText.setText(getString(R.string.app_name) + " " + Configs.VERSION);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Starts a plain activity from the caller's context; no intent flags are added.
     */
    public static void launch(Context context) {
        Intent _intent = new Intent(context, AboutActivity.class);
        context.startActivity(_intent);
    }
}

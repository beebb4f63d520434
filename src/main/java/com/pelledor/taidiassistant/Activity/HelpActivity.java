package com.pelledor.taidiassistant.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.pelledor.taidiassistant.Configs;
import com.pelledor.taidiassistant.R;
import com.pelledor.taidiassistant.View.CustomView.MyTitleBar;
import com.pelledor.taidiassistant.View.Fragment.HelpGroupFragment;
import com.pelledor.taidiassistant.View.Fragment.HelpOperationFragment;

/**
 * Help screen: a group list fragment, with each group's operations shown in a fragment stacked
 * above it.
 */
public class HelpActivity extends BaseActivity {

    private FrameLayout vContainer;
    private MyTitleBar vTitleBar;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initFields();
        initViews();
    }

    @Override
    public void initFields() {
        mFragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void initViews() {
        vTitleBar = findViewById(R.id.title_bar);
        vTitleBar.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One back-stack entry means an operations page is open, so back returns to the
                // group list; otherwise the screen closes.
                if (mFragmentManager.getBackStackEntryCount() == 1) {
                    mFragmentManager.popBackStack();
                } else {
                    finish();
                }
            }
        });
        vContainer = findViewById(R.id.container);
        final HelpGroupFragment _helpGroupFragment = new HelpGroupFragment();
        mFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Zero entries means only the group list remains, so the title goes back to the
                // default.
                if (mFragmentManager.getBackStackEntryCount() == 0) {
                    vTitleBar.setTitle("帮助");
                }
            }
        });
        _helpGroupFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HelpOperationFragment _operationFragment = new HelpOperationFragment();
                // The list position indexes Configs.HELP_GROUPS directly, so row order must match
                // that list.
                _operationFragment.setArguments(Configs.HELP_GROUPS.get(position));
                // Added over the group list rather than replacing it, and placed on the back stack
                // so popping reveals the list.
                mFragmentManager.beginTransaction()
                        .add(R.id.container, _operationFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });
        // The group list is not on the back stack, so it never counts toward the checks above.
        mFragmentManager.beginTransaction()
                .add(R.id.container, _helpGroupFragment)
                .commit();
    }

    /**
     * A String overload, separate from Activity.setTitle(CharSequence), that writes to the custom
     * title bar.
     */
    public void setTitle(String title) {
        vTitleBar.setTitle(title);
    }

    @Override
    public void onClick(View view) {

    }

    public static void launch(Context context) {
        Intent _intent = new Intent(context, HelpActivity.class);
        context.startActivity(_intent);
    }
}

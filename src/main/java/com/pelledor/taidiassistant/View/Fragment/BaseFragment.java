package com.pelledor.taidiassistant.View.Fragment;

import android.support.v4.app.Fragment;

import com.pelledor.taidiassistant.Configs;

/**
 * BaseFragment: 基本Fragment
 */

public class BaseFragment extends Fragment {
    /**
     * Hands each fragment to Configs.REF_WATCHER once it is destroyed, so every subclass is
     * watched. A fragment that only loses its view, when retained or on the back stack, lives on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Configs.REF_WATCHER.watch(this);
    }
}

package com.pelledor.taidiassistant.View.Fragment;

import android.support.v4.app.Fragment;

import com.pelledor.taidiassistant.Configs;

/**
 * BaseFragment: 基本Fragment
 */

public class BaseFragment extends Fragment {
    /**
     * Hands each fragment to Configs.REF_WATCHER once its view is destroyed, so every subclass is
     * watched.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Configs.REF_WATCHER.watch(this);
    }
}

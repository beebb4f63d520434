package com.pelledor.taidiassistant.Activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pelledor.taidiassistant.Configs;
import com.pelledor.taidiassistant.Util.LogUtil;
import com.pelledor.taidiassistant.Util.MemoryLeakUtil;
import com.pelledor.taidiassistant.Util.PermissionUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * Common base for the app's activities: tracks live instances, applies the shared theme, and
 * routes permission results to registered callbacks.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so Configs.ACTIVITIES holds only activities
        // not yet destroyed.
        Configs.ACTIVITIES.add(this);
        // Set before subclasses call setContentView, so their layouts inflate with this theme.
        setTheme(Configs.THEME);
        LogUtil.w("%s onCreate", getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause paired on every screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MemoryLeakUtil.fixFocusedViewLeak(getApplication());
        LogUtil.w("%s onDestroy", getClass().getSimpleName());
        Configs.ACTIVITIES.remove(this);
    }

    protected abstract void initFields();
    protected abstract void initViews();

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Callbacks are keyed by request code; an unknown code is only logged.
        PermissionUtil.OnResult _onResult = PermissionUtil.sOnResults.get(requestCode);
        if (_onResult != null) {
            // Only the first permission is checked; an empty result array, as from a cancelled
            // request, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                _onResult.onSuccess();
            } else {
                _onResult.onFailed(PermissionUtil.ERROR_DENIED);
                LogUtil.e("权限请求失败——用户拒绝权限, permission=%s", permissions.length > 0 ? permissions[0] : "null");
            }
            // Removed after dispatch, so each request code fires its callback at most once.
            PermissionUtil.sOnResults.delete(requestCode);
        } else {
            LogUtil.w("Unknown permission request: requestCode=%s, permission=%s, result=%s",
                    requestCode, permissions.length > 0 ? permissions[0] : "null",
                    grantResults.length > 0 ? grantResults[0] : "null");
        }
    }
}

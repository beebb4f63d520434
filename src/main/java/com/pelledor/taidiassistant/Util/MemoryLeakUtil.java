/*
 * Uses reflection on InputMethodManager's private fields and nulls any that still point at a view
 * whose activity is finishing. Each field name is tried separately, so a platform that lacks one
 * field still has the other checked.
 */
package com.pelledor.taidiassistant.Util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public class MemoryLeakUtil {
    /**
     * InputMethodManager keeps the last focused views; those of a finishing activity are cleared so
     * that the activity can be collected.
     */
    public static void fixFocusedViewLeak(Application application) {
        InputMethodManager _manager = (InputMethodManager) application.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (String _name : new String[]{"mServedView", "mNextServedView"}) {
            try {
                // Looks the field up on InputMethodManager itself; these names are private
                // platform details.
                Field _field = InputMethodManager.class.getDeclaredField(_name);
                _field.setAccessible(true);
                Object _view = _field.get(_manager);
                // Only a View whose unwrapped context is a finishing Activity is cleared. A view
                // of a live activity stays, so input in that activity is not disturbed.
                if (_view instanceof View && isFinishing(((View) _view).getContext())) {
                    _field.set(_manager, null);
                }
            } catch (NoSuchFieldException | IllegalAccessException ignored) {
                // 该系统版本没有这个字段
            }
        }
    }

    private static boolean isFinishing(Context context) {
        // Unwraps the ContextWrapper chain, such as a ContextThemeWrapper around an Activity,
        // until it reaches an Activity or a non-wrapper. An application context therefore yields
        // false.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity && ((Activity) context).isFinishing();
    }
}

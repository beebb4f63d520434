package com.pelledor.taidiassistant.View.CustomView;

import android.app.Dialog;
import android.content.Context;

import com.pelledor.taidiassistant.R;

public class VoiceDialog extends Dialog {

    private static VoiceDialog dialog = null;

    private VoiceDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * One shared dialog is kept. The context from the first call is used, and contexts from later
     * calls are ignored. The double check creates it only once.
     */
    public static VoiceDialog getInstance(Context context) {
        if (dialog == null) {
            synchronized (VoiceDialog.class) {
                if (dialog == null) {
                    dialog = new VoiceDialog(context, R.style.Dialog);
                }
            }
        }
        return dialog;
    }

    public static class Builder {

        private Context context;
        private int volume;

        public Builder(Context context) {
            this.context = context;
        }
    }
}

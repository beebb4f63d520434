package com.pelledor.taidiassistant.View.CustomView;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

import com.pelledor.taidiassistant.R;

public class VoiceDialog extends Dialog {

    private static VoiceDialog dialog = null;

    private VoiceDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * One shared dialog is kept for the context of the latest call. A dialog made with another
     * context, such as an activity that was destroyed and made again, can't show any more and is
     * replaced. The double check creates it only once per context.
     */
    public static VoiceDialog getInstance(Context context) {
        if (dialog != null && ((ContextWrapper) dialog.getContext()).getBaseContext() != context) {
            dialog = null;
        }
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

/*
 * Holder for the empty spacer rows at both ends of the message list; binding does nothing.
 */
package com.pelledor.taidiassistant.View.Adapter;

import android.view.View;

import com.pelledor.taidiassistant.Model.Msg;

/**
 * 边界占位
 */

public class BorderViewHolder extends MsgViewHolder {
    public BorderViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindMsg(Msg msg) {

    }
}

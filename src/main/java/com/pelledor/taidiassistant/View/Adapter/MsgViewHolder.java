/*
 * Base for every chat row holder; MsgListAdapter calls bindMsg with the row's Msg, or with null
 * for border rows.
 */
package com.pelledor.taidiassistant.View.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelledor.taidiassistant.Model.Msg;

/**
 * the parent class of various MsgViewHolder
 */

abstract class MsgViewHolder extends RecyclerView.ViewHolder {

    public MsgViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindMsg(Msg msg);
}

/*
 * Shows a time separator row whose only content is the message's create time, formatted by
 * TimeUtil.formatDate; it sets no listeners.
 */
package com.pelledor.taidiassistant.View.Adapter;

import android.view.View;
import android.widget.TextView;

import com.pelledor.taidiassistant.Model.Msg;
import com.pelledor.taidiassistant.R;
import com.pelledor.taidiassistant.Util.TimeUtil;

public class TimeTagViewHolder extends MsgViewHolder {
    private TextView mTextView;

    public TimeTagViewHolder(View itemView) {
        super(itemView);
        mTextView = itemView.findViewById(R.id.time_tag);
    }

    @Override
    public void bindMsg(Msg msg) {
        mTextView.setText(TimeUtil.formatDate(msg.getCreateTime()));
    }

}

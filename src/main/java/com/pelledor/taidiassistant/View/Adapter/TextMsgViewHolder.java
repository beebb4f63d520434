/*
 * Shows a plain text message: the holder finds the message_text view once when it is built, and
 * each bind writes the message's read text into that view.
 */
package com.pelledor.taidiassistant.View.Adapter;

import android.view.View;
import android.widget.TextView;

import com.pelledor.taidiassistant.Model.Msg;
import com.pelledor.taidiassistant.R;

/**
 * Plain text bubble, for sent (-1) and replied (1) text alike.
 */
public class TextMsgViewHolder extends MsgViewHolder {
    private TextView mText;

    public TextMsgViewHolder(View itemView) {
        super(itemView);
        mText = itemView.findViewById(R.id.message_text);
    }

    @Override
    public void bindMsg(Msg msg) {
        mText.setText(msg.getTextRead());
    }
}

/*
 * Shows a link message as its text and hint, and makes the message area open the link's URL in
 * WebActivity when tapped.
 */
package com.pelledor.taidiassistant.View.Adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelledor.taidiassistant.Activity.WebActivity;
import com.pelledor.taidiassistant.Model.Msg;
import com.pelledor.taidiassistant.Model.Url;
import com.pelledor.taidiassistant.R;

public class UrlMsgViewHolder extends MsgViewHolder {
    private LinearLayout mMessage;
    private TextView mText;
    private TextView mHint;

    public UrlMsgViewHolder(View itemView) {
        super(itemView);

        mMessage = itemView.findViewById(R.id.message);
        mText = itemView.findViewById(R.id.message_text);
        mHint = itemView.findViewById(R.id.hint);
    }

    @Override
    public void bindMsg(Msg msg) {
        final Url url = msg.getUrl();
        mText.setText(url.getText());
        mHint.setText(url.getHint());

        // Only mMessage takes the tap, not the whole item view; the listener is replaced on every
        // bind so it captures the current Url.
        mMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.launch(itemView.getContext(), url.getUrl(), true);
            }
        });
    }
}

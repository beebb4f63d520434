/*
 * Shows a reply image loaded by Picasso from the message URL, with a default drawable while
 * loading and on error; a tap opens ImageActivity with that image view and URL.
 */
package com.pelledor.taidiassistant.View.Adapter;

import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.pelledor.taidiassistant.Activity.ImageActivity;
import com.pelledor.taidiassistant.Model.Msg;
import com.pelledor.taidiassistant.R;

public class ImageMsgViewHolder extends MsgViewHolder {
    private ImageView mImageView;

    public ImageMsgViewHolder(View itemView) {
        super(itemView);
        mImageView = itemView.findViewById(R.id.image);
    }

    @Override
    public void bindMsg(final Msg msg) {
        Picasso.with(itemView.getContext()).load(msg.getImageUrl()).placeholder(R.drawable.ic_default_small).error(R.drawable.ic_default_small).into(mImageView);
        // The listener is replaced on each bind, so a tap always uses the currently bound
        // message's URL.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageActivity.launch(itemView.getContext(), mImageView, msg.getImageUrl());
            }
        });
    }
}

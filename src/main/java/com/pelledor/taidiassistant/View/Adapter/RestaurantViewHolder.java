/*
 * Shows a restaurant list message as a header for the first restaurant, followed by one inflated
 * row for each further restaurant, all inside vList. The header and every row open
 * RestaurantActivity with the message's create time and the restaurant's index, so the header
 * passes 0 and rows pass 1 upward. With no restaurants, the header shows a default picture and a
 * failure text instead.
 */
package com.pelledor.taidiassistant.View.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelledor.taidiassistant.Activity.RestaurantActivity;
import com.pelledor.taidiassistant.Model.Msg;
import com.pelledor.taidiassistant.Model.Restaurant;
import com.pelledor.taidiassistant.R;
import com.pelledor.taidiassistant.Util.StrUtil;

import java.util.List;

public class RestaurantViewHolder extends MsgViewHolder {
    private ImageView vHeaderView;
    private TextView vHeaderTitle;
    private LinearLayout vList;

    private List<Restaurant> mRestaurants;
    /**
     * Create time of the bound message, used as the message key handed to RestaurantActivity.
     */
    private long mMsgId;

    public RestaurantViewHolder(View itemView) {
        super(itemView);
        vList = itemView.findViewById(R.id.list);
        vHeaderView = itemView.findViewById(R.id.header_view);
        vHeaderTitle = itemView.findViewById(R.id.header_title);
    }

    @Override
    public void bindMsg(Msg msg) {
        mMsgId = msg.getCreateTime();
        mRestaurants = msg.getRestaurantList();

        // Keeps the first child of vList and removes the rows added by a previous bind.
        vList.removeViews(1, vList.getChildCount() - 1);

        if (mRestaurants == null || mRestaurants.isEmpty()) {
            vHeaderView.setImageResource(R.drawable.ic_default_large);
            // Shows a load-failed notice in the header title.
            vHeaderTitle.setText("加载失败");
            // A recycled holder drops the header listener of the list it showed before.
            vHeaderView.setOnClickListener(null);
        } else {
            vHeaderTitle.setText(mRestaurants.get(0).getName());
            if (!StrUtil.isEmptyString(mRestaurants.get(0).getPhoto())) {
                Picasso.with(itemView.getContext()).load(mRestaurants.get(0).getPhoto())
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.ic_default_large)
                        .error(R.drawable.ic_default_large)
                        .into(vHeaderView);
            } else {
                vHeaderView.setImageResource(R.drawable.ic_default_large);
            }
            setOnClickListener(vHeaderView, 0);

            LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
            // Starts at 1 because index 0 is already shown in the header; each row keeps its index
            // for the click.
            for (int i = 1; i < mRestaurants.size(); ++i) {
                vList.addView(createItemView(i, mRestaurants.get(i), inflater));
            }
        }
    }

    private View createItemView(int position, Restaurant restaurant, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.item_list_restaurant_item, vList, false);

        TextView title = view.findViewById(R.id.title);
        title.setText(restaurant.getName());

        // Rows without a photo get the small default drawable, unlike the header, which uses the
        // large one.
        if (!StrUtil.isEmptyString(restaurant.getPhoto())) {
            Picasso.with(view.getContext()).load(restaurant.getPhoto())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.ic_default_large)
                    .error(R.drawable.ic_default_large)
                    .into((ImageView)view.findViewById(R.id.picture));
        } else {
            ((ImageView) view.findViewById(R.id.picture))
                    .setImageResource(R.drawable.ic_default_small);
        }

        setOnClickListener(view, position);

        return view;
    }

    /**
     * The listener reads mMsgId when clicked, not when created, so it uses whichever message was
     * bound last.
     */
    private void setOnClickListener(final View view, final int itemPosition) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RestaurantActivity.launch(view.getContext(), mMsgId, itemPosition);
            }
        });
    }
}

/*
 * Renders a message holding a list of news items as rows built by hand inside one LinearLayout.
 * bindMsg clears old rows, inflates one row per item through createItemView, and hides the divider
 * of the last row. Each row opens its link in WebActivity or, with no link, shows a short toast.
 */
package com.pelledor.taidiassistant.View.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.pelledor.taidiassistant.Activity.WebActivity;
import com.pelledor.taidiassistant.Model.Msg;
import com.pelledor.taidiassistant.Model.News;
import com.pelledor.taidiassistant.R;
import com.pelledor.taidiassistant.Util.StrUtil;

import java.util.List;

import org.json.JSONObject;

public class NewsMsgViewHolder extends MsgViewHolder {
    private LinearLayout vList;

    public NewsMsgViewHolder(View itemView) {
        super(itemView);

        vList = itemView.findViewById(R.id.list);
    }

    @Override
    public void bindMsg(Msg msg) {
        List<News> newsList = msg.getNewsList();

        // Rows from a previous bind are dropped because holders are recycled.
        vList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(itemView.getContext());

        // A null or empty list still gets one row from a blank News, so the last-child lookup
        // below always finds a view.
        if (newsList == null || newsList.isEmpty()) {
            vList.addView(createItemView(new News(new JSONObject()), inflater));
        } else {
            for (int i = 0; i < newsList.size(); ++i) {
                vList.addView(createItemView(newsList.get(i), inflater));
            }
        }

        vList.getChildAt(vList.getChildCount() - 1).findViewById(R.id.divider)
                .setVisibility(View.GONE);
    }

    private View createItemView(News news, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.item_list_news_item, vList, false);

        TextView title = view.findViewById(R.id.title);
        title.setText(news.getTitle());

        // With no picture, resource 0 leaves the picture view empty.
        if (!StrUtil.isEmptyString(news.getPicture())) {
            Picasso.with(view.getContext()).load(news.getPicture())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.ic_default_large)
                    .error(R.drawable.ic_default_large)
                    .into((ImageView)view.findViewById(R.id.picture));
        } else {
            ((ImageView) view.findViewById(R.id.picture)).setImageResource(0);
        }

        setOnClickListener(view, news.getUrl());

        return view;
    }

    /**
     * Chooses the listener at bind time: a non-empty URL opens WebActivity, otherwise the tap only
     * shows a toast saying the item has no link.
     */
    private void setOnClickListener(final View view, final String url) {
        if (!StrUtil.isEmptyString(url)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebActivity.launch(view.getContext(), url, true);
                }
            });
        } else {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(v.getContext(), "很抱歉，该新闻没有链接", Toast.LENGTH_SHORT)
                            .show();
                }
            });
        }
    }
}

/*
 * Shows help group titles in a RecyclerView and reports taps through an
 * AdapterView.OnItemClickListener. Each bind sets the title text and a new click listener; if a
 * listener is set, it receives the row position.
 */
package com.pelledor.taidiassistant.View.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelledor.taidiassistant.R;

import java.util.ArrayList;

/**
 * 帮助页面
 */

public class HelpGroupsAdapter extends RecyclerView.Adapter<HelpGroupsAdapter.HelpGroupHolder> {
    private ArrayList<String> mGroups;
    private AdapterView.OnItemClickListener mListener;

    public HelpGroupsAdapter(ArrayList<String> groups) {
        mGroups = groups;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Clearing the listener on detach drops the adapter's reference to it; taps then do
        // nothing until a new one is set.
        mListener = null;
    }

    @Override
    public HelpGroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HelpGroupHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help_group, parent, false));
    }

    @Override
    public void onBindViewHolder(HelpGroupHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public int getItemCount() {
        return mGroups.size();
    }

    class HelpGroupHolder extends RecyclerView.ViewHolder {
        private TextView vGroupTitle;

        HelpGroupHolder(View itemView) {
            super(itemView);
            vGroupTitle = itemView.findViewById(R.id.group_title);
        }

        public void bindData(final int position) {
            vGroupTitle.setText(mGroups.get(position));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // RecyclerView is not an AdapterView, so the parent argument is null; the
                        // id is RecyclerView.NO_ID because this adapter has no stable ids, and
                        // position is the value captured at bind time.
                        mListener.onItemClick(null, itemView, position, getItemId());
                    }
                }
            });
        }
    }
}

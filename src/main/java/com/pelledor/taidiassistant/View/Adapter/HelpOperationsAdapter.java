/*
 * Backs a two-level help list. Group rows show a title, an expand or collapse indicator and an
 * icon file named after the title, and child rows show the strings stored for that title. Children
 * are looked up as mDataMap.get(mGroups.get(groupPosition)), so both collections have to stay in
 * step. Child taps go to a single optional listener held in slot 0 of mOnChildClickListeners.
 */
package com.pelledor.taidiassistant.View.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelledor.taidiassistant.Configs;
import com.pelledor.taidiassistant.R;
import com.pelledor.taidiassistant.Util.ImageUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 语音帮助二级列表
 */
public class HelpOperationsAdapter extends BaseExpandableListAdapter {
    private ArrayList<String>               mGroups;
    /**
     * Every title in mGroups needs an entry here; a missing key makes getChildrenCount, getChild
     * and getChildView throw NullPointerException.
     */
    private Map<String, ArrayList<String>>  mDataMap;
    /**
     * Six dp converted to pixels once; used as top padding for a group's first child and bottom
     * padding for its last.
     */
    private int                             mPadding;
    private ArrayList<ExpandableListView.OnChildClickListener> mOnChildClickListeners;

    public HelpOperationsAdapter(ArrayList<String> groups, Map<String, ArrayList<String>> dataMap) {
        mGroups = groups;
        mDataMap = dataMap;
        mPadding = ImageUtil.Dp2Px(6);
        // Seeded with a single null so that setOnChildClickListener can always set index 0 without
        // IndexOutOfBoundsException.
        mOnChildClickListeners = new ArrayList<>(1);
        mOnChildClickListeners.add(null);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder _groupViewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help_operation, parent, false);
            _groupViewHolder = new GroupViewHolder();
            _groupViewHolder.mGroupIcon = convertView.findViewById(R.id.group_icon);
            _groupViewHolder.mStatusIndicator = convertView.findViewById(R.id.status_indicator);
            _groupViewHolder.mGroupTitle = convertView.findViewById(R.id.group_title);
            convertView.setTag(_groupViewHolder);
        } else {
            // A recycled row carries the holder that was stored in its tag when it was inflated.
            _groupViewHolder = (GroupViewHolder) convertView.getTag();
        }

        // Both branches set the image because a recycled row may still show the other state.
        if (isExpanded)
            _groupViewHolder.mStatusIndicator.setImageResource(R.drawable.help_collapse);
        else
            _groupViewHolder.mStatusIndicator.setImageResource(R.drawable.help_expand);

        String _groupTitle = mGroups.get(groupPosition);
        _groupViewHolder.mGroupTitle.setText(_groupTitle);
        // The regex drops / \ " : | * ? < >, so the title "A/B?" loads DIR_HELP +
        // "help_icons/AB.png".
        Picasso.with(parent.getContext()).load("file:///" + Configs.DIR_HELP + "help_icons/" + _groupTitle.replaceAll("[/\\\\\":|*?<>]", "") + ".png")
                .fit().centerInside().into(_groupViewHolder.mGroupIcon);

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder _childViewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help_child, parent, false);
            _childViewHolder = new ChildViewHolder();
            _childViewHolder.mChildTitle = convertView.findViewById(R.id.child_title);
            _childViewHolder.mContainer = (LinearLayout) convertView;
            convertView.setTag(_childViewHolder);
        } else {
            _childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        // The first-child check wins, so a group with a single child gets only top padding; other
        // rows are reset to zero because recycled views keep their old padding.
        if (childPosition == 0)
            _childViewHolder.mContainer.setPadding(0, mPadding, 0, 0);
        else if (isLastChild)
            _childViewHolder.mContainer.setPadding(0, 0, 0, mPadding);
        else
            _childViewHolder.mContainer.setPadding(0, 0, 0, 0);

        _childViewHolder.mChildTitle.setText(mDataMap.get(mGroups.get(groupPosition)).get(childPosition));
        // The listener sits on the title TextView, not the whole row, and is called with a null
        // parent and id 0.
        _childViewHolder.mChildTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnChildClickListeners.get(0) != null) {
                    mOnChildClickListeners.get(0).onChildClick(null, v, groupPosition, childPosition, 0);
                }
            }
        });

        return convertView;
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mDataMap.get(mGroups.get(groupPosition)).size();
    }

    /**
     * Returns the group's child list from the map rather than its title.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return mDataMap.get(mGroups.get(groupPosition));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mDataMap.get(mGroups.get(groupPosition)).get(childPosition);
    }

    /**
     * Ids are plain positions: the group index, or the child index within its group.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setOnChildClickListener(ExpandableListView.OnChildClickListener onChildClickListener) {
        mOnChildClickListeners.set(0, onChildClickListener);
    }

    private static class GroupViewHolder {
        TextView  mGroupTitle;
        ImageView mStatusIndicator;
        ImageView mGroupIcon;
    }

    private static class ChildViewHolder {
        TextView       mChildTitle;
        LinearLayout   mContainer;
    }
}

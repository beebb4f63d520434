/*
 * Shows the help group names from Configs.HELP_GROUPS as a vertical list with dividers and passes
 * item clicks on to a listener the host sets.
 */
package com.pelledor.taidiassistant.View.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pelledor.taidiassistant.Configs;
import com.pelledor.taidiassistant.R;
import com.pelledor.taidiassistant.View.Adapter.HelpGroupsAdapter;

/**
 * HelpGroupFragment: 帮助组Fragment, 用于呈现服务组名
 * Note:
 * - 派生自{@link BaseFragment}
 */

public class HelpGroupFragment extends BaseFragment {
    // 适配器
    private HelpGroupsAdapter mAdapter;


    public HelpGroupFragment() {
        // The adapter lives as long as the fragment, so a listener given to setOnItemClickListener
        // before onCreateView is already on the adapter that the list receives.
        mAdapter = new HelpGroupsAdapter(Configs.HELP_GROUPS);
    }

    /**
     * 生命周期函数：创建
     * @param savedInstanceState 状态
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 生命周期函数：创建视图
     * @param inflater 渲染器
     * @param container 容器
     * @param savedInstanceState 保存状态
     * @return 视图实例
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View _root = inflater.inflate(R.layout.fragment_help_group, container, false);

        RecyclerView _helpGroups = _root.findViewById(R.id.services);
        _helpGroups.setLayoutManager(new LinearLayoutManager(getContext()));
        _helpGroups.setAdapter(mAdapter);
        // Each onCreateView inflates a new RecyclerView, so the divider is added once per list and
        // does not pile up when the view is rebuilt.
        _helpGroups.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        return _root;
    }

    /**
     * 给适配器挂载Item Click Listener
     * @param listener 监听器
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // Only forwards the listener; the host can call this at any time after construction
        // because mAdapter is never null.
        mAdapter.setOnItemClickListener(listener);
    }
}

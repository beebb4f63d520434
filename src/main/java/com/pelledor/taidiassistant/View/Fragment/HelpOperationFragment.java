/*
 * Shows the operations of one help group as an expandable list and sends the chosen hint to the
 * bot. The group name travels in the arguments under "group_name": setArguments(String) writes it,
 * and onCreate reads it, sets the activity title and keeps it in mGroupName for onCreateView and
 * the click handler. A child click resolves the hint text through SERVICE_MAP and HINT_MAP, hands
 * it to BotAI.sendMsg and closes the host activity.
 */
package com.pelledor.taidiassistant.View.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.pelledor.taidiassistant.Activity.HelpActivity;
import com.pelledor.taidiassistant.BotBackend.BotAI;
import com.pelledor.taidiassistant.Configs;
import com.pelledor.taidiassistant.R;
import com.pelledor.taidiassistant.View.Adapter.HelpOperationsAdapter;

/**
 * HelpOperationFragment: 帮助操作Fragment, 用于呈现操作列表
 * Note:
 * - 该Fragment必须通过{@link #setArguments}方法传递正确的服务名
 * - 派生自{@link BaseFragment}
 */

public class HelpOperationFragment extends BaseFragment {
    private String mGroupName;

    public HelpOperationFragment() {
        // Required empty public constructor
    }

    /**
     * 将组名作为参数传递到Fragment中
     * @param groupName 组名
     */
    public void setArguments(String groupName) {
        // Capacity 1, since the bundle holds only the group name.
        Bundle _bundle = new Bundle(1);
        _bundle.putString("group_name", groupName);
        // Stored as arguments rather than only in a field, so the name is still there when the
        // system recreates the fragment.
        setArguments(_bundle);
    }

    /**
     * 生命周期函数: 创建
     * @param savedInstanceState 保存状态
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGroupName = getArguments().getString("group_name");
        // Without a name it falls back to the first help group, or to "" when there are no groups.
        if(mGroupName == null) {
            if(Configs.HELP_GROUPS.isEmpty()) {
                mGroupName = "";
            }
            else {
                mGroupName = Configs.HELP_GROUPS.get(0);
            }
        }
        ((HelpActivity) getActivity()).setTitle(mGroupName);
    }

    /**
     * 生命周期函数: 创建视图
     * @param inflater 渲染器
     * @param container 容器
     * @param savedInstanceState 保存状态
     * @return 创建的Fragment实例
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View _root = inflater.inflate(R.layout.fragment_help_operation, container, false);

        ExpandableListView _operations = _root.findViewById(R.id.operations);
        HelpOperationsAdapter _adapter =
                new HelpOperationsAdapter(Configs.SERVICE_MAP.get(mGroupName), Configs.HINT_MAP);
        _operations.setAdapter(_adapter);
        _adapter.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The group position picks a service key from the group's list in SERVICE_MAP, and
                // the child position picks a hint from that key's list in HINT_MAP; for example,
                // group 1 and child 2 give the third hint of the group's second service.
                String _hint = Configs.HINT_MAP.get(Configs.SERVICE_MAP.get(mGroupName).get(groupPosition)).get(childPosition);
                BotAI.sendMsg(_hint);
                getActivity().finish();
                // Returning true marks the click as handled.
                return true;
            }
        });
        return _root;
    }
}

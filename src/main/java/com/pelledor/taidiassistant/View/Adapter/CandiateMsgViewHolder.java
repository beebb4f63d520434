/*
 * Shows a Msg's dial candidates as rows in a LinearLayout, one inflated item per Candiate. bindMsg
 * clears and refills the container on every bind, and createItemView fills each row.
 * setOnClickListener then makes a tap either dial through BotAI.Actions.call or show a toast when
 * the row has no usable number.
 */
package com.pelledor.taidiassistant.View.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelledor.taidiassistant.BotBackend.BotAI;
import com.pelledor.taidiassistant.Model.Candiate;
import com.pelledor.taidiassistant.Model.Msg;
import com.pelledor.taidiassistant.R;
import com.pelledor.taidiassistant.Util.StrUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 拨号候选联系人
 */

public class CandiateMsgViewHolder extends MsgViewHolder {
    private LinearLayout vList;
    private TextView name, phone;

    public CandiateMsgViewHolder(View itemView) {
        super(itemView);
        vList = itemView.findViewById(R.id.list_candiate);
        name = itemView.findViewById(R.id.tv_name);
        phone = itemView.findViewById(R.id.tv_phone);
    }

    @Override
    public void bindMsg(Msg msg) {
        List<Candiate> _candiateList = msg.getCandiateList();
        // Holders are recycled, so rows left from the previously bound message must go before new
        // ones are added.
        vList.removeAllViews();

        LayoutInflater _inflater = LayoutInflater.from(itemView.getContext());
        if (_candiateList != null && !_candiateList.isEmpty()) {
            for (int _i = 0; _i < _candiateList.size(); ++_i) {
                vList.addView(createItemView(_candiateList.get(_i), _inflater));
            }
        } else {
            // A null or empty list still gets one row built from an empty JSONObject, so the
            // container always has a last child for the divider step below.
            vList.addView(createItemView(new Candiate(new JSONObject()), _inflater));
        }

        // 移除最下面的 divider
        vList.getChildAt(vList.getChildCount() - 1).findViewById(R.id.divider).setVisibility(View.GONE);
    }

    private View createItemView(Candiate candiate, LayoutInflater inflater) {
        // With attachToRoot false, the row takes vList's layout params but is added only by the
        // caller's addView.
        View _view = inflater.inflate(R.layout.item_candidates, vList, false);

        ((TextView) _view.findViewById(R.id.tv_name)).setText(candiate.getName());
        ((TextView) _view.findViewById(R.id.tv_phone)).setText(candiate.getPhone());

        // phone and name are captured per row, so each listener dials its own candidate.
        setOnClickListener(_view, candiate.getPhone(), candiate.getName());

        return _view;
    }

    /**
     * Every row gets a listener. A row without a phone number (empty, or Candiate's placeholder
     * "无") only shows a toast instead of dialing.
     */
    private void setOnClickListener(View view, final String phone, final String name) {
        if (!StrUtil.isEmptyString(phone) && !"无".equals(phone)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BotAI.Actions.call(phone, name);
                }
            });
        } else {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(v.getContext(), "很抱歉，无法拨打该号码", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }
}

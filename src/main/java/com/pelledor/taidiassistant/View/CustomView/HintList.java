/*
 * Shows a heading and a list of quoted hint rows, and tapping a row sends its hint through
 * BotAI.sendMsg. refreshHintList picks entries from Configs.TIPS, orders them and passes them to
 * the array form of setHintList, which clears the rows and builds them again. The refresh runs
 * once when the view is built and again each time the refresh button is tapped. The List form of
 * setHintList builds the same rows straight from a list.
 */
package com.pelledor.taidiassistant.View.CustomView;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelledor.taidiassistant.BotBackend.BotAI;
import com.pelledor.taidiassistant.Configs;
import com.pelledor.taidiassistant.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * 显示提示
 */
public class HintList extends FrameLayout {

    private TextView vHeadMessage;
    private LinearLayout vHintList;

    public HintList(Context context) {
        this(context, null);
    }

    public HintList(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HintList(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is attached to this view, so the three lookups below depend on hint_head,
        // hint_list and refresh being present in hint_list.
        LayoutInflater.from(context).inflate(R.layout.hint_list, this, true);
        vHeadMessage = findViewById(R.id.hint_head);
        vHintList = findViewById(R.id.hint_list);
        findViewById(R.id.refresh).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshHintList();
            }
        });
        // Runs a refresh during construction, so a newly inflated HintList already shows hints.
        refreshHintList();
    }

    @TargetApi(21)
    public HintList(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, attrs, defStyleAttr);
    }

    /**
     * 设置头部文字
     * @param headMessage
     */
    public void setHeadMessage(String headMessage) {
        vHeadMessage.setText(headMessage);
    }

    /**
     * 设置提示列表
     * @param hintList 提示列表数组
     */
    public void setHintList(String[] hintList) {
        // Old rows are dropped first, so each call replaces the list rather than appending to it.
        vHintList.removeAllViews();
        for (final String hint : hintList) {
            // Inflating with this as parent but attachToRoot false gives the row its layout params
            // without adding it here; it is added to vHintList below.
            TextView _textView = (TextView)
                    LayoutInflater
                            .from(getContext())
                            .inflate(R.layout.item_hint_list, this, false);
            _textView.setText("\"" + hint + "\"");
            // hint is final and captured per row, so each listener sends its own unquoted text
            // rather than the quoted label.
            _textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BotAI.sendMsg(hint);
                }
            });
            vHintList.addView(_textView);
        }
    }

    /**
     * 设置提示列表
     * @param hintList 提示列表
     */
    public void setHintList(List<String> hintList) {
        // Like the array overload, this replaces all rows, and tapping a row sends its hint.
        vHintList.removeAllViews();
        for (final String hint : hintList) {
            TextView _textView = (TextView)
                    LayoutInflater
                            .from(getContext())
                            .inflate(R.layout.item_hint_list, this, false);
            _textView.setText("\"" + hint + "\"");
            _textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BotAI.sendMsg(hint);
                }
            });
            vHintList.addView(_textView);
        }
    }

    /**
     * 刷新提示列表
     */
    public void refreshHintList() {
        List<String> hints;
        // With more than six tips, six distinct ones are drawn at random. With six or fewer, the
        // else branch shows the whole list unshuffled.
        if (Configs.TIPS != null && Configs.TIPS.size() > 6) {
            Random _random = new Random();
            hints = new ArrayList<>(6);
            for (int _i=0; _i<6; _i++) {
                String _temp = Configs.TIPS.get(_random.nextInt(Configs.TIPS.size()));
                if (!hints.contains(_temp)) {
                    hints.add(_temp);
                }
                else {
                    // A repeated draw undoes the step, so the loop ends only once six different
                    // tips are held.
                    _i--;
                }
            }
            // 排序
            Collections.sort(hints, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.length() - o2.length();
                }
            });
            // 混乱
            Collections.swap(hints, 1, 5);
            Collections.swap(hints, 1, 2);
            Collections.swap(hints, 3, 4);
            Collections.swap(hints, 2, 3);
        }
        else {
            // TIPS is read after initTips runs, and the null check below covers the case where it
            // is still null.
            Configs.initTips();
            hints = Configs.TIPS;
        }
        if (hints != null) {
            // Goes through the array overload, which clears the old rows before adding the new
            // ones.
            setHintList(hints.toArray(new String[hints.size()]));
        }
    }

}

/*
 * Feeds the chat RecyclerView from a list of Msg, with one border row before the first message and
 * one after the last. Every message position is shifted by one: getItemViewType and
 * onBindViewHolder read mMsgList at position - 1, and both ends use type BORDER with a null Msg.
 * Music holders are registered with EventBus while attached to the window and are tracked in
 * mMusicHolders so unregisterAllHolders can release them.
 */
package com.pelledor.taidiassistant.View.Adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pelledor.taidiassistant.Model.Msg;
import com.pelledor.taidiassistant.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * the adapter of Msg RecyclerView in MainActivity
 */

public class MsgListAdapter extends RecyclerView.Adapter<MsgViewHolder> {
    private List<Msg>              mMsgList;
    /**
     * Music holders currently registered with EventBus; one is added on attach and removed on
     * detach.
     */
    private List<MsgViewHolder>    mMusicHolders;

    public MsgListAdapter(@NonNull List<Msg> msgList) {
        // The list is kept by reference, so the owner's changes show up here once the adapter is
        // notified.
        mMsgList = msgList;
        mMusicHolders = new ArrayList<>();
    }

    /**
     * Each Msg type needs a case here; any other type leaves the holder null. Type BORDER is reserved
     * for the border rows.
     */
    @Override
    public MsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MsgViewHolder _msgViewHolder = null;
        LayoutInflater _inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case Msg.Type.TIME_TAG:
                _msgViewHolder = new TimeTagViewHolder(
                        _inflater.inflate(R.layout.item_time_tag, parent, false));
                break;
            case Msg.Type.BORDER:
                _msgViewHolder = new BorderViewHolder(_inflater.inflate(R.layout.item_border, parent, false));
                break;
            case Msg.Type.TEXT_SEND:
                _msgViewHolder = new TextMsgViewHolder(
                        _inflater.inflate(R.layout.item_text_send, parent, false));
                break;
            case Msg.Type.TEXT_REPLY:
                _msgViewHolder = new TextMsgViewHolder(
                        _inflater.inflate(R.layout.item_text_reply, parent, false));
                break;
            case Msg.Type.IMAGE_REPLY:
                _msgViewHolder = new ImageMsgViewHolder(
                        _inflater.inflate(R.layout.item_image_reply, parent, false));
                break;
            case Msg.Type.WEATHER:
                _msgViewHolder = new WeatherViewHolder(
                        _inflater.inflate(R.layout.item_weather, parent, false));
                break;
            case Msg.Type.MUSIC:
                _msgViewHolder = new MusicViewHolder(
                        _inflater.inflate(R.layout.item_music, parent, false));
                break;
            case Msg.Type.NEWS:
                _msgViewHolder = new NewsMsgViewHolder(
                        _inflater.inflate(R.layout.item_news_list, parent, false));
                break;
            case Msg.Type.FINANCE:
                _msgViewHolder = new StockViewHolder(
                        _inflater.inflate(R.layout.item_stock, parent, false));
                break;
            case Msg.Type.RESTAURANT:
                _msgViewHolder = new RestaurantViewHolder(
                        _inflater.inflate(R.layout.item_list, parent, false));
                break;
            case Msg.Type.URL:
                _msgViewHolder = new UrlMsgViewHolder(
                        _inflater.inflate(R.layout.item_url_reply, parent, false));
                break;
            case Msg.Type.CANDIDATES:
                _msgViewHolder = new CandiateMsgViewHolder(
                        _inflater.inflate(R.layout.item_list_candiate, parent, false));
                break;
        }

        return _msgViewHolder;
    }

    @Override
    public void onBindViewHolder(MsgViewHolder msgViewHolder, int position) {
        // With three messages the count is 5: positions 0 and 4 are borders bound with null, and
        // positions 1 to 3 show messages 0 to 2.
        if (position == 0 || position == getItemCount() - 1)   // border
            msgViewHolder.bindMsg(null);
        else
            msgViewHolder.bindMsg(mMsgList.get(position - 1));
    }

    /**
     * An empty message list still gives two rows, both borders.
     */
    @Override
    public int getItemCount() {
        // at front and tail add a marginHelper
        return mMsgList.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Must match onBindViewHolder; reading mMsgList at a border position would go one past
        // either end.
        if (position == 0 || position == getItemCount() - 1)   // border
            return Msg.Type.BORDER;
        return mMsgList.get(position - 1).getType();
    }

    @Override
    public void onViewAttachedToWindow(MsgViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof MusicViewHolder) {
            // Only attached music holders receive EventBus events; a recycled holder is registered
            // again when it is reattached.
            EventBus.getDefault().register(holder);
            mMusicHolders.add(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(MsgViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof MusicViewHolder) {
            EventBus.getDefault().unregister(holder);
            mMusicHolders.remove(holder);
        }
    }

    public void unregisterAllHolders() {
        // Unregisters every holder still tracked but leaves mMusicHolders as it is.
        for (MsgViewHolder _holder : mMusicHolders) {
            EventBus.getDefault().unregister(_holder);
        }
    }
}

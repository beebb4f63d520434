/*
 * Fills a stock quote card from the message's Stock and makes the whole item open the stock's URL
 * in WebActivity.
 */
package com.pelledor.taidiassistant.View.Adapter;

import android.view.View;
import android.widget.TextView;

import com.pelledor.taidiassistant.Activity.WebActivity;
import com.pelledor.taidiassistant.Model.Msg;
import com.pelledor.taidiassistant.Model.Stock;
import com.pelledor.taidiassistant.R;
import com.pelledor.taidiassistant.Util.StrUtil;

public class StockViewHolder extends MsgViewHolder {
    private TextView mName;
    private TextView mCode;
    private TextView mCurrentPrice;
    private TextView mChangeAmount;
    private TextView mChangeRate;
    private TextView mTime;

    public StockViewHolder(View itemView) {
        super(itemView);

        mName = itemView.findViewById(R.id.name);
        mCode = itemView.findViewById(R.id.code);
        mCurrentPrice = itemView.findViewById(R.id.current_price);
        mChangeAmount = itemView.findViewById(R.id.change_amount);
        mChangeRate = itemView.findViewById(R.id.change_rate);
        mTime = itemView.findViewById(R.id.time);
    }

    @Override
    public void bindMsg(Msg msg) {
        final Stock stock = msg.getStock();

        mName.setText(stock.getName());
        // An empty code clears the text so a recycled card shows no stale code; otherwise it is
        // wrapped in parentheses, so code 600000 shows as (600000).
        if (StrUtil.isEmptyString(stock.getCode())) {
            mCode.setText("");
        } else {
            mCode.setText("(" + stock.getCode() + ")");
        }

        // Price, change and rate are each formatted by StrUtil.formatFloat with 2 as the precision
        // argument; only the rate gets a percent sign.
        mCurrentPrice.setText(StrUtil.formatFloat(stock.getCurrentPrice(), 2));
        mChangeAmount.setText(StrUtil.formatFloat(stock.getChangeAmount(), 2));
        mChangeRate.setText(StrUtil.formatFloat(stock.getChangeRate(), 2) + "%");
        mTime.setText(stock.getTime());

        // Each bind replaces the listener, so the click always uses the stock captured at the
        // latest bind.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.launch(itemView.getContext(), stock.getUrl(), true);
            }
        });
    }
}

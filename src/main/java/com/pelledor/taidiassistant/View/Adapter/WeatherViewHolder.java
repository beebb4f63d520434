/*
 * Fills a weather card with temperature, description, city, date and an icon looked up from
 * Configs.WEATHER_ICONS, and makes the card open the weather URL in WebActivity.
 */
package com.pelledor.taidiassistant.View.Adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelledor.taidiassistant.Activity.WebActivity;
import com.pelledor.taidiassistant.Configs;
import com.pelledor.taidiassistant.Model.Msg;
import com.pelledor.taidiassistant.Model.Weather;
import com.pelledor.taidiassistant.R;

public class WeatherViewHolder extends MsgViewHolder {
    private LinearLayout mContainer;
    private TextView mTemperature;
    private TextView mWeather;
    private ImageView mWeatherIcon;
    private TextView mCity;
    private TextView mDate;

    public WeatherViewHolder(View itemView) {
        super(itemView);

        // The item's root view is cast directly, so the layout's root must be a LinearLayout.
        mContainer = (LinearLayout) itemView;
        mTemperature = itemView.findViewById(R.id.temperature);
        mWeather = itemView.findViewById(R.id.weather);
        mWeatherIcon = itemView.findViewById(R.id.weather_icon);
        mCity = itemView.findViewById(R.id.city);
        mDate = itemView.findViewById(R.id.date);
    }

    @Override
    public void bindMsg(Msg msg) {
        final Weather weather = msg.getWeather();

        mTemperature.setText(weather.getTemperature());

        String weatherInfo = weather.getWeather();
        mWeather.setText(weatherInfo);
        // Keeps the text before the first 转 so a changing forecast maps to its first state: 小雨转晴
        // gives 小雨, and 晴 becomes 晴转, which still splits to 晴.
        weatherInfo = (weatherInfo+"转").split("转")[0];
        Integer res = Configs.WEATHER_ICONS.get(weatherInfo);
        // An unmapped description gets resource 0, which clears any icon from a previous bind.
        mWeatherIcon.setImageResource(res != null ? res : 0);

        String city = weather.getCity();
        mCity.setText(city);

        mDate.setText(weather.getDate());

        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.launch(itemView.getContext(), weather.getUrl(), true);
            }
        });
    }
}

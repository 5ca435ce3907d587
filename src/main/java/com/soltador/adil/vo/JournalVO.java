/*
 * Holds one journal entry: timestamps in epoch milliseconds, weather, note, place, photo and map
 * settings. Dates become Date objects built on demand, the weather code maps through WeatherEnum,
 * and the temperature is formatted for the configured unit.
 */
package com.soltador.adil.vo;

import android.text.TextUtils;

import com.soltador.adil.AppConstants;
import com.soltador.adil.enums.WeatherEnum;
import com.soltador.adil.util.CommonUtil;

import java.util.Date;

public class JournalVO {

    public long id;
    public long date;
    public long createdAt;
    public long updatedAt;
    public float temp;
    public int wCode;
    public String note;
    public String place;
    public String photo;
    public String latLng;
    public String ip;
    public long revId = 0;
    public String mapType;
    public float mapZoom = 16.0F;
    public boolean isFav;
    public boolean showW;
    public boolean showP;
    public String jsonData;

    /**
     * Starts a new entry at the current time with default temperature 32 and weather code 113, and
     * turns on both showW and showP.
     */
    public JournalVO() {
        this.date = new Date().getTime();
        this.temp = 32;
        this.wCode = 113;

        showW=true;
        showP=true;
    }

    /**
     * Unlike the no-argument constructor, this leaves showW and showP false and createdAt and
     * updatedAt at 0.
     */
    public JournalVO(long id, long date, float temp, int wCode, String note,
            String place, String photo, String latLng, String ip) {
        this.id = id;
        this.date = date;
        this.temp = temp;
        this.wCode = wCode;
        this.note = note;
        this.place = place;
        this.latLng = latLng;
        this.ip = ip;
        this.photo = photo;
    }

    public Date getCreatedDate() {
        return new Date(createdAt);
    }

    public Date getUpdatedDate() {
        return new Date(updatedAt);
    }

    public Date getDate() {
        return new Date(date);
    }

    public WeatherEnum getWeatherEnum() {
        return WeatherEnum.getType(wCode);
    }

    /**
     * The stored temp is rounded to a whole number, e.g. 21.6 gives "22"; when Fahrenheit is
     * selected it first goes through CommonUtil.getFahrenheit.
     */
    public String tempString() {
        if (AppConstants.WEATHER_UNIT == AppConstants.WeatherUnit.FARENHEIT) {
            return "" + Math.round(CommonUtil.getFahrenheit(temp));
        } else {
            return "" + Math.round(temp);
        }
    }

    public boolean hasPhoto() {
        return !TextUtils.isEmpty(photo);
    }
}

/*
 * Holds one event's fields and renders them as a JSON object string for the single-event post in
 * AnalyticsManager.appOpen. setTime takes epoch milliseconds as text and stores a formatted local
 * date-time instead, so getTime returns the formatted form rather than the value passed in.
 */
package com.oblemex.mark.analytics;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DataJson {
    private String even_id;
    private String even_description;
    private String gps;
    private String params;
    private String time;
    
    public DataJson() {
    }
    
    /**
     * This constructor assigns time directly, bypassing setTime's formatting, and leaves gps null.
     */
    public DataJson(String even_id, String even_description,String params,String time) {
        super();
        this.even_id = even_id;
        this.even_description = even_description;
        this.params = params;
        this.time = time;
    }
    public String getEven_id() {
        return even_id;
    }
    public void setEven_id(String even_id) {
        this.even_id = even_id;
    }
    public String getEven_description() {
        return even_description;
    }
    public void setEven_description(String even_description) {
        this.even_description = even_description;
    }
    public String getParams() {
        return params;
    }
    public void setParams(String params) {
        this.params = params;
    }
    public String getTime() {
        return time;
    }
    @SuppressLint("SimpleDateFormat")
    public void setTime(String time) {
        // Long.parseLong throws NumberFormatException for null or non-numeric text; "0" formats as
        // 1970-01-01 00:00:00 only when the device time zone is UTC, otherwise it is shifted by
        // the zone offset.
        Date nowTime = new Date(Long.parseLong(time));
        SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.time = sdFormatter.format(nowTime);
    }
    
    public String getGps() {
        return gps;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    @Override
    public String toString() {
        // params is inserted without quotes, so it must already be a JSON value; a null params
        // renders as JSON null, while a null gps renders as the string "null".
        return "{\"even_id\":\""+even_id+"\", \"even_description\":\""+even_description+"\", \"params\":" +params + ", \"gps\":\""+gps+"\", \"time\":\""+time+"\"}";
    }
}

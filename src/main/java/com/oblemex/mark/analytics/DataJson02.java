/*
 * Adds type and name to a DataJson event, and toString writes the whole event as one JSON object
 * by plain concatenation. Each value goes between quotes as it stands, and a null field comes out
 * as the text null.
 */
package com.oblemex.mark.analytics;

/**
 * An event as DataJson has it, with the type and name of what it concerns; params is sent as a
 * JSON string, as AnalyticsManager escapes it.
 */
public class DataJson02 extends DataJson {
    private String type;
    private String name;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "{\"even_id\":\""+getEven_id()+"\", \"even_description\":\""+getEven_description()+"\", \"params\":\"" +getParams() + "\", \"gps\":\""+getGps()+"\", \"time\":\""+getTime()+"\", \"type\":\""+type+"\", \"name\":\""+name+"\"}";
    }
}

package com.meldatra.movistarmoto.entity;

/**
 * App entity class to contain one alert of the history: its text, time stamp and type (1-22)
 */
public class HistoricInfo {

    private String text;
    private long ts;
    private int type;

    public HistoricInfo(String text, long ts, int type){
        this.text = text;
        this.ts = ts;
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public long getTs() {
        return ts;
    }

    public int getType() {
        return type;
    }
}

/*
 * Holds one recorded track: an integer id, a timestamp ts, and travel distance and time kept as
 * strings. The travel date is a separate value that only setTravelDate fills in.
 */
package com.meldatra.movistarmoto.entity;

/**
 * App entity class to contain Track Info
 */
public class TracksInfo {

    private long ts;
    /**
     * Boxed Long, so getTravelDate returns null until setTravelDate is called, because the
     * constructor never sets it.
     */
    private Long date;
    private int id;
    /**
     * Stored as strings, so any formatting or unit is whatever the caller passes in.
     */
    private String travelDist, travelTime;

    public TracksInfo(int id, long ts, String travelDist, String travelTime){
        this.ts = ts;
        this.id = id;
        this.travelDist = travelDist;
        this.travelTime = travelTime;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTravelDist() {
        return travelDist;
    }

    public void setTravelDist(String value) {
        this.travelDist = value;
    }

    public String getTravelTime() {
        return travelTime;
    }

    public void setTravelTime(String value) {
        this.travelTime = value;
    }

    public Long getTravelDate() {
        return date;
    }

    public void setTravelDate(long travelDate) {
        this.date = travelDate;
    }

}

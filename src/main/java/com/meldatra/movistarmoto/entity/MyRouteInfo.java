/*
 * A mutable holder for one saved route: the no-argument constructor leaves every field null, and
 * the setters fill them one at a time.
 */
package com.meldatra.movistarmoto.entity;

import java.io.Serializable;

/**
 * App entity class to contain a saved route. Serializable, because the list of routes travels to
 * MyRoutes as an intent extra.
 */
public class MyRouteInfo implements Serializable {

    private String rand;
    private String name;
    private String description;
    private String distance;
    private String info;
    /**
     * This is a boxed Long, so getTs answers null until setTs runs. String and Long are both
     * Serializable, which lets the whole object be written into an intent.
     */
    private Long ts;
    private String duration;

    public MyRouteInfo(){

    }

    public String getRand() {
        return rand;
    }

    public void setRand(String rand) {
        this.rand = rand;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public Long getTs() {
        return ts;
    }

    /**
     * The setter takes a primitive long, so once the time stamp is set it cannot be put back to
     * null through here.
     */
    public void setTs(long ts) {
        this.ts = ts;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}

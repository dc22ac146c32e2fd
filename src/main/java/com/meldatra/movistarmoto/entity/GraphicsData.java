package com.meldatra.movistarmoto.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * App entity class to contain Graphics info
 */
public class GraphicsData implements Serializable {
    /**
     * Null until setTime is called, because neither constructor assigns it. travelDist behaves the
     * same way.
     */
    private Long traveltime;
    private int avgSpeed;
    private int maxSpeed;

    /**
     * Revolutions are held as text. The list-taking constructor starts both at "0".
     */
    private String rpm_avg;
    private String rpm_max;
    private Long travelDist;

    private ArrayList<Long> times;
    private ArrayList<Integer> totalSpeeds;

    private ArrayList<String> speeds;
    private ArrayList<String> lats;
    private ArrayList<String> lons;

    /**
     * Keeps the caller's lists, not copies. Adds made through this object and lists returned by
     * the array getters are those same lists. Speed figures start at 0.
     */
    public GraphicsData(ArrayList<Long> times, ArrayList<String> speeds, ArrayList<String> lats, ArrayList<String> lons , ArrayList<Integer> totalSpeeds){
        this.lats = lats;
        this.lons = lons;

        this.times = times;
        this.speeds = speeds;

        this.totalSpeeds = totalSpeeds;
        this.avgSpeed = 0;
        this.maxSpeed = 0;

        this.rpm_avg = "0";
        this.rpm_max = "0";
    }

    /**
     * Leaves every field at its Java default. The five lists stay null, so the add methods throw
     * NullPointerException and the array getters return null unless the other constructor was
     * used.
     */
    public GraphicsData(){

    }

    /**
     * Set the required time
     *
     * @param traveltime required time
     */
    public void setTime(Long traveltime) {
        this.traveltime = traveltime;
    }

    /**
     * Gets the required time
     *
     * @return Long
     */
    public Long getTime() {
        return traveltime;
    }

    /**
     * Set average speed
     *
     * @param avgSpeed average speed
     */
    public void setAvgSpeed(int avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    /**
     * Gets average speed
     *
     * @return int
     */
    public int getAvgSpeed() {
        return this.avgSpeed;
    }


    /**
     * Sets maximum speed
     *
     * @param maxSpeed maximum speed
     */
    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    /**
     * Gets maximum speed
     *
     * @return int
     */
    public int getMaxSpeed() {
        return this.maxSpeed;
    }



    /**
     * Set average revolutions
     *
     * @param avgRev average revolutions (rpm)
     */
    public void setAvgRev(String avgRev) {
        this.rpm_avg = avgRev;
    }

    /**
     * Gets average revolutions
     *
     * @return String
     */
    public String getAvgRev() {
        return rpm_avg;
    }


    /**
     * Sets maximum revolutions
     *
     * @param maxRev maximum revolutions (rpm)
     */
    public void setMaxRev(String maxRev) {
        this.rpm_max = maxRev;
    }

    /**
     * Gets maximum revolutions
     *
     * @return String
     */
    public String getMaxRev() {
        return rpm_max;
    }

    /**
     * Sets travel distance
     *
     * @param travelDist travel distance
     */
    public void setTravelDist(Long travelDist) {
        this.travelDist = travelDist;
    }

    /**
     * Gets travel distance
     *
     * @return Long
     */
    public Long getTravelDist() {
        return this.travelDist;
    }

    /**
     * Add a time interval to the array
     *
     * @param time time
     */
    public void addTimestoArray(Long time){
        this.times.add(time);
    }

    /**
     * Add a speed interval to the array
     *
     * @param speed speed
     */
    public void addSpeedstoArray(String speed){
        this.speeds.add(speed);
    }

    /**
     * Add a latitude interval to the array
     *
     * @param lat latitude
     */
    public void addLatstoArray(String lat){
        this.lats.add(lat);
    }

    /**
     * Add a longitude interval to the array
     *
     * @param lon longitude
     */
    public void addLonstoArray(String lon){
        this.lons.add(lon);
    }

    /**
     * Add a total speed interval to the array
     *
     * @param totalSpeed total speed
     */
    public void addTotalSpeedstoArray(Integer totalSpeed){
        this.totalSpeeds.add(totalSpeed);
    }


    /**
     * Gets the array of times
     *
     * @return ArrayList<Long>
     */
    public ArrayList<Long> getArrayOfTimes(){
        // Returns the stored list itself, so any change the caller makes is seen here.
        return this.times;
    }

    /**
     * Gets the array of speeds
     *
     * @return ArrayList<String>
     */
    public ArrayList<String> getArrayOfSpeeds(){
        return this.speeds;
    }

    /**
     * Gets the array of latitudes
     *
     * @return ArrayList<String>
     */
    public ArrayList<String> getArrayOfLats(){
        return this.lats;
    }

    /**
     * Gets the array of longitudes
     *
     * @return ArrayList<String>
     */
    public ArrayList<String> getArrayOfLons(){
        return this.lons;
    }


    /**
     * Gets the array of total speeds
     *
     * @return ArrayList<Integer>
     */
    public ArrayList<Integer> getArrayOfTotalSpeeds(){
        return this.totalSpeeds;
    }

}

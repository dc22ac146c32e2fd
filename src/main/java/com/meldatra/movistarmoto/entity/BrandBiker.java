package com.meldatra.movistarmoto.entity;

/**
 * App entity class to contain a bike brand: its name and the server's code for it
 */
public class BrandBiker {

    private String name;
    private String code;

    public BrandBiker(){

    }

    public BrandBiker(String name, String code){
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }
}

package com.meldatra.movistarmoto.entity;

/**
 * App entity class to contain a country of CountryCodes.json: names in Spanish and English, dial
 * code and ISO code
 */
public class CountryCode {

    private String name;
    private String name_en;
    private String dial_code;
    private String code;

    public CountryCode(){

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName_en() {
        return name_en;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public String getDial_code() {
        return dial_code;
    }

    public void setDial_code(String dial_code) {
        this.dial_code = dial_code;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}

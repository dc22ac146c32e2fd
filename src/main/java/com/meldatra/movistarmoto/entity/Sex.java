/*
 * Holds a code together with an unordered map of parameters, filled one string value at a time
 * through addHashMap and read back by key through getSex.
 */
package com.meldatra.movistarmoto.entity;

import java.util.HashMap;

/**
 * App entity class to contain Sex of the user
 */
public class Sex {

    private String code;
    /**
     * A duplicate key passed to addHashMap overwrites the earlier value.
     */
    private HashMap<String, Object> parametros = new HashMap<>();

    public Sex(){

    }

    public Sex(String code, HashMap<String, Object> parametros) {
        this.code = code;
        this.parametros = parametros;
    }

    public String getCode() {
        return code;
    }

    public HashMap<String, Object> getParametros() {
        return parametros;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setParametros(HashMap<String, Object> parametros) {
        this.parametros = parametros;
    }

    public void addHashMap (String key, String value){
        this.parametros.put(key, value);
    }

    public String getSex(String key){
        // The cast expects a String value, as addHashMap stores it; a key that was never added
        // returns null.
        return (String)this.parametros.get(key);
    }
}

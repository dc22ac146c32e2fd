/*
 * Holds a code together with a key-sorted map of parameters. String values are added one key at a
 * time through addHashMap and read back by key through getRelationship.
 */
package com.meldatra.movistarmoto.entity;

import java.util.TreeMap;

public class Relationship {

    private String code;
    /**
     * TreeMap keeps the keys in sorted order; a duplicate key passed to addHashMap replaces the
     * earlier value.
     */
    private TreeMap<String, Object> parametros = new TreeMap<>();

    public Relationship(){

    }

    public Relationship(String code, TreeMap<String, Object> parametros){
        this.code = code;
        this.parametros = parametros;
    }

    public String getCode() {
        return code;
    }

    public TreeMap<String, Object> getParametros() {
        return parametros;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setParametros(TreeMap<String, Object> parametros) {
        this.parametros = parametros;
    }

    public void addHashMap (String key, String value){
        this.parametros.put(key, value);
    }

    public String getRelationship(String key){
        // The cast expects the stored value to be a String, as addHashMap stores it; a missing key
        // returns null.
        return (String)this.parametros.get(key);
    }
}

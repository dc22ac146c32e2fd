/*
 * Converts a JSONObject recursively. toMap and toList both hand each value to fromJson, which
 * recurses into nested objects and arrays and returns every other value unchanged.
 */
package com.meldatra.movistarmoto.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns JSON into plain collections: objects become HashMaps and arrays become ArrayLists, at
 * every depth. A nested object's toString is therefore "{key=value, ...}".
 */
public class JsonHelper {

    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // The result is a HashMap, so the JSON key order is not kept.
            map.put(key, fromJson(object.get(key)));
        }
        return map;
    }

    private static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.get(i)));
        }
        return list;
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        // Strings, numbers, booleans and JSONObject.NULL are returned as org.json gave them.
        return value;
    }
}

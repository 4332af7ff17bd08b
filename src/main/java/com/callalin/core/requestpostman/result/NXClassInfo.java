/*
 * Gives result models a toMap that writes the object to JSON and parses it back into a new map,
 * detached from the model.
 */
package com.callalin.core.requestpostman.result;

import com.google.gson.reflect.TypeToken;
import com.callalin.core.util.NXJsonUtil;

import java.util.Map;

/**
 * Base of the ResultSet models in results. Loggers read a model as a map of its JSON fields.
 */
public class NXClassInfo {

    public Map<String, Object> toMap() {
        return NXJsonUtil.fromObject(NXJsonUtil.toJsonString(this), new TypeToken<Map<String, Object>>() {}.getType());
    }
}

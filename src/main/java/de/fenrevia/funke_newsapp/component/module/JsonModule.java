/*
 * One shared Gson instance turns objects into JSON and reads JSON back into a given class.
 */
package de.fenrevia.funke_newsapp.component.module;

import com.google.gson.Gson;

/**
 * Converts models to and from JSON with one Gson instance.
 */
public class JsonModule {

    private final Gson gson = new Gson();

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}

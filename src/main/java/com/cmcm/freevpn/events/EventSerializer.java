package com.cmcm.freevpn.events;

import com.google.gson.Gson;

/**
 * Turns events and connection records into JSON and back, for intents and copies.
 */
public class EventSerializer {
    private static final Gson GSON = new Gson();

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static String serialize(ConnectionEvent event) {
        return toJson(event);
    }
}

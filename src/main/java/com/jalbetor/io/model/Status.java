package com.jalbetor.io.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;

/**
 * Status used to identify errors in server responses
 */
public class Status {
    /**
     * One adapter is built once and shared by every deserializeStatus call.
     */
    public static transient TypeAdapter<Status> gsonTypeAdapter = new Gson().getAdapter(Status.class);
    public JsonElement data;
    public String msg;
    public String version;
    public int status;

    /**
     * Used to deserialize object model.
     *
     * @param serializedString Serialized object
     * @return Object model
     */
    public static Status deserializeStatus(String serializedString) {
        // Returns null instead of throwing when the string cannot be parsed, so callers must check
        // for null.
        Status status = null;
        try {
            status = gsonTypeAdapter.fromJson(serializedString);
        } catch (Exception ignored) {
        }

        return status;
    }
}

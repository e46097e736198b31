package com.zendevio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One {"key": ..., "value": ...} pair of a WebEngage push's "custom" list.
 */
public class KeyValuePojo implements Serializable {

    @SerializedName("key")
    private String key;
    @SerializedName("value")
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

package com.zendevio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The "message_data" JSON of a WebEngage push; only its "custom" key/value list is read.
 */
public class NotificationWebEngage implements Serializable {

    @SerializedName("custom")
    private List<KeyValuePojo> custom;

    public List<KeyValuePojo> getCustom() {
        return custom;
    }
}

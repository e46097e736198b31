package com.zendevio.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The languages setting of a reply: data is the comma-separated list of languages, enable is
 * "1" when the language choice is on.
 */
public class Language implements Serializable {

    @SerializedName("data")
    private String data;
    @SerializedName("enable")
    private String enable;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getEnable() {
        return enable;
    }
}

/*
 * Holds a Gson-parsed category response. It carries most of NewsArticle's string fields under the
 * same JSON keys, but not epath, adtype or a_count. It adds one CategoryDetails list under
 * "clist", and each field has a plain getter and setter.
 */
package com.zendevio.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable so the response can be passed between screens. Every CategoryDetails in clist must
 * also be serializable, or writing the object throws.
 */
public class NewsCategory implements Serializable {
    @SerializedName("normal_msg")
    private String normalMsg;
    @SerializedName("update_msg")
    private String updateMsg;
    @SerializedName("ads_lotame")
    private String adsLotame;
    /**
     * Gson reads each field from the key in its annotation, so renaming a Java field is harmless
     * while changing the key string breaks parsing.
     */
    @SerializedName("uc")
    private String uc;
    @SerializedName("fint")
    private String fint;
    @SerializedName("fnat")
    private String fnat;
    @SerializedName("fnatc")
    private String fnatc;
    @SerializedName("fintc")
    private String fintc;
    @SerializedName("vbeat")
    private String vbeat;
    @SerializedName("vbpath")
    private String vbpath;
    @SerializedName("bpath")
    private String bpath;

    /**
     * Returns the stored list itself rather than a copy, so caller edits change this object.
     */
    public ArrayList<CategoryDetails> getClist() {
        return clist;
    }

    public void setClist(ArrayList<CategoryDetails> clist) {
        this.clist = clist;
    }

    /**
     * Declared after its accessors; Gson maps it by annotation regardless. It stays null when
     * "clist" is absent from the JSON.
     */
    @SerializedName("clist")
    private ArrayList<CategoryDetails> clist;

    /**
     * Also present in NewsArticle under the same "wpath" key.
     */
    @SerializedName("wpath")
    private String wpath;

    public String getWpath() {
        return wpath;
    }

    public void setWpath(String wpath) {
        this.wpath = wpath;
    }

    public String getBpath() {
        return bpath;
    }

    public void setBpath(String bpath) {
        this.bpath = bpath;
    }


    public String getNormalMsg() {
        return normalMsg;
    }

    public void setNormalMsg(String normalMsg) {
        this.normalMsg = normalMsg;
    }

    public String getUpdateMsg() {
        return updateMsg;
    }

    public void setUpdateMsg(String updateMsg) {
        this.updateMsg = updateMsg;
    }

    public String getAdsLotame() {
        return adsLotame;
    }

    public void setAdsLotame(String adsLotame) {
        this.adsLotame = adsLotame;
    }

    public String getUc() {
        return uc;
    }

    public void setUc(String uc) {
        this.uc = uc;
    }

    public String getFnat() {
        return fnat;
    }

    public void setFnat(String fnat) {
        this.fnat = fnat;
    }

    public String getFint() {
        return fint;
    }

    public void setFint(String fint) {
        this.fint = fint;
    }

    public String getFnatc() {
        return fnatc;
    }

    public void setFnatc(String fnatc) {
        this.fnatc = fnatc;
    }

    public String getFintc() {
        return fintc;
    }

    public void setFintc(String fintc) {
        this.fintc = fintc;
    }

    public String getVbeat() {
        return vbeat;
    }

    public void setVbeat(String vbeat) {
        this.vbeat = vbeat;
    }

    public String getVbpath() {
        return vbpath;
    }

    public void setVbpath(String vbpath) {
        this.vbpath = vbpath;
    }
}

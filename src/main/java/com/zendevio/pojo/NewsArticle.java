/*
 * Holds one Gson-parsed response for article listings. Its string fields and its ArticleDetails
 * and Language lists are mapped from JSON keys by @SerializedName, and each has a plain getter and
 * setter. The class is Serializable so an instance can travel in an Intent extra or Bundle. That
 * only works at run time if ArticleDetails and Language are serializable too, since Java
 * serialization throws on any list element that is not.
 */
package com.zendevio.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape, and adding or
 * removing fields changes it for any stored serialized form.
 */
public class NewsArticle implements Serializable {
    /**
     * Gson matches the JSON key in the annotation, not the Java field name.
     */
    @SerializedName("bpath")
    private String bpath;
    @SerializedName("uc")
    private String uc;
    /**
     * The key "normal_msg" fills normalMsg. Renaming the Java field keeps the mapping, but editing
     * the annotation string breaks it.
     */
    @SerializedName("normal_msg")
    private String normalMsg;
    @SerializedName("ads_lotame")
    private String adsLotame;
    @SerializedName("epath")
    private String epath;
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
    @SerializedName("adtype")
    private String adtype;


    public String getBpath() {
        return bpath;
    }

    public void setBpath(String bpath) {
        this.bpath = bpath;
    }

    /**
     * Declared after some accessors; Gson maps fields by annotation, so where they are declared
     * does not matter.
     */
    @SerializedName("update_msg")
    private String updateMsg;
    /**
     * Kept as a String, so Gson accepts either a JSON number or a string here, and callers must
     * parse it themselves.
     */
    @SerializedName("a_count")
    private String acount;


    /**
     * A key missing from the JSON leaves its list null rather than empty, so callers need a null
     * check before iterating.
     */
    @SerializedName("a_list")
    private ArrayList<ArticleDetails> alist;
    @SerializedName("u_list")
    private ArrayList<ArticleDetails> ulist;
    @SerializedName("d_list")
    private ArrayList<ArticleDetails> dlist;

    @SerializedName("wpath")
    private String wpath;

    public String getAcount() {
        return acount;
    }

    public void setAcount(String acount) {
        this.acount = acount;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object.
     */
    public ArrayList<ArticleDetails> getAlist() {
        return alist;
    }

    public void setAlist(ArrayList<ArticleDetails> alist) {
        this.alist = alist;
    }


    /**
     * Filled from the "language" array; it stays null when the key is absent.
     */
    @SerializedName("language")
    private ArrayList<Language> language;

    public ArrayList<Language> getLanguage() {
        return language;
    }

    public void setLanguage(ArrayList<Language> language) {
        this.language = language;
    }

    public ArrayList<ArticleDetails> getUlist() {
        return ulist;
    }

    public void setUlist(ArrayList<ArticleDetails> ulist) {
        this.ulist = ulist;
    }

    public ArrayList<ArticleDetails> getDlist() {
        return dlist;
    }

    public void setDlist(ArrayList<ArticleDetails> dlist) {
        this.dlist = dlist;
    }

    public String getWpath() {
        return wpath;
    }

    public void setWpath(String wpath) {
        this.wpath = wpath;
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





    public String getAdtype() {
        return adtype;
    }

    public void setAdtype(String adtype) {
        this.adtype = adtype;
    }


    public String getEpath() {
        return epath;
    }

    public void setEpath(String epath) {
        this.epath = epath;
    }
}

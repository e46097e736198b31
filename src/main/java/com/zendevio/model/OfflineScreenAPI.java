/*
 * Stores one screen visit as a database row and turns it into a JSON object for sending. The
 * setters fill the fields, the database assigns screenId, and toJSONObject maps each column to its
 * short request key.
 */
package com.zendevio.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen view recorded while offline (table offlineScreenAPI), sent later as one element of
 * the "data" array of a type2 tracking request. Its JSON keys are the type1 parameter names.
 */
@DatabaseTable(tableName = "offlineScreenAPI")
public class OfflineScreenAPI {

    /**
     * Generated on insert. It identifies only the stored row and is never put into the JSON.
     */
    @DatabaseField(generatedId = true, columnName = "screenId")
    private Integer screenId;
    @DatabaseField(columnName = "screenName")
    private String screenName;
    /**
     * The column name articalId is kept as spelled; renaming the field's column would change the
     * table.
     */
    @DatabaseField(columnName = "articalId")
    private String articalId;
    @DatabaseField(columnName = "articleTitle")
    private String articleTitle;
    @DatabaseField(columnName = "articleTag")
    private String articleTag;
    @DatabaseField(columnName = "ssId")
    private String ssId;
    @DatabaseField(columnName = "cssId")
    private String cssId;
    @DatabaseField(columnName = "cts")
    private String cts;
    @DatabaseField(columnName = "pssId")
    private String pssId;
    @DatabaseField(columnName = "pts")
    private String pts;
    @DatabaseField(columnName = "status")
    private String status;

    public OfflineScreenAPI() {
    }

    /**
     * Keys differ from the column names: screenName is sent as "sname", articleTag as "keys" and
     * status as "s". Putting a null value removes the key, so unset fields are left out of the
     * JSON rather than sent as null.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("sname", screenName);
        json.put("aid", articalId);
        json.put("title", articleTitle);
        json.put("keys", articleTag);
        json.put("ssid", ssId);
        json.put("cssid", cssId);
        json.put("cts", cts);
        json.put("pssid", pssId);
        json.put("pts", pts);
        json.put("s", status);
        return json;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setArticalId(String articalId) {
        this.articalId = articalId;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public void setArticleTag(String articleTag) {
        this.articleTag = articleTag;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    public void setCssId(String cssId) {
        this.cssId = cssId;
    }

    public void setCts(String cts) {
        this.cts = cts;
    }

    public void setPssId(String pssId) {
        this.pssId = pssId;
    }

    public void setPts(String pts) {
        this.pts = pts;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

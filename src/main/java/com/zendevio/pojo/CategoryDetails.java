/*
 * Maps one category entry through Gson. The keys cid, cname and icon fill categoryId, categoryName
 * and icon, all as Strings, and any key missing from the reply leaves its field null.
 */
package com.zendevio.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One category of the category_list reply (clist). Its Gson JSON is read back by
 * Category.fromJSON.
 */
public class CategoryDetails implements Serializable {

    @SerializedName("cid")
    private String categoryId;
    @SerializedName("cname")
    private String categoryName;
    /**
     * Holds the icon value exactly as sent, and this class neither loads nor checks it.
     */
    @SerializedName("icon")
    private String icon;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}

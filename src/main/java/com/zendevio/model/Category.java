package com.zendevio.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A news category (table category). categoryId is a decimal string ("1000" = all categories);
 * icon is "0" (none) or "1".."25", a one-based index into the category menu's icons.
 */
@DatabaseTable(tableName = "category")
public class Category {

    @DatabaseField(id = true, columnName = "categoryId")
    private String categoryId;
    @DatabaseField(columnName = "categoryName")
    private String categoryName;
    @DatabaseField(columnName = "icon")
    private String icon;

    public Category() {
    }

    /**
     * Fills this row from a category of the server (the Gson JSON of CategoryDetails). A missing
     * cid throws JSONException; a missing icon gives "0".
     */
    public Category fromJSON(JSONObject json) throws JSONException {
        categoryId = json.getString("cid");
        categoryName = json.optString("cname", "");
        icon = json.optString("icon", "0");
        return this;
    }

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

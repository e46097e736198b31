package com.zendevio.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One article as stored (table updatedArticle; the id is the server's article id). Also kept in
 * Bundles (Serializable) and in preferences as Gson JSON. insert_type is "0" for downloaded rows
 * and "1" for rows that came with a push.
 */
@DatabaseTable(tableName = "updatedArticle")
public class UpdatedArticleTable extends ArticleColumns {

    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true, columnName = "articleId")
    Integer articleId;
    @DatabaseField(columnName = "emoji_id")
    String emoji_id;
    @DatabaseField(columnName = "fblike_id")
    String fblike_id;
    @DatabaseField(columnName = "insert_type")
    String insert_type;

    public UpdatedArticleTable() {
    }

    /**
     * Fills this row from an article of the server (the Gson JSON of ArticleDetails). A missing
     * or non-numeric article_id throws JSONException; other missing keys give "". An article
     * without a language is taken as Tamil, as on the push path.
     */
    public UpdatedArticleTable fromJSON(JSONObject json) throws JSONException {
        articleId = json.getInt("article_id");
        articleDate = json.optString("adate", "");
        cdate = json.optString("cdate", "");
        articleUpdatedDate = json.optString("udate", "");
        categoryId = json.optString("cid", "");
        categoryName = json.optString("cname", "");
        articleTitle = json.optString("article_title", "");
        articleTag = json.optString("atag", "");
        articleDesc = json.optString("adesc", "");
        articleImg = json.optString("aimg", "");
        articleUrl = json.optString("wurl", "");
        articleType = json.optString("atype", "");
        data = json.optString("data", "");
        scloud = json.optString("scloud", "");
        image_album = json.optString("image_album", "");
        ref_source = json.optString("ref_source", "");
        ref_url = json.optString("ref_url", "");
        language = json.optString("language", "");
        author = json.optString("author", "");
        authorDetails = json.optString("author_details", "");
        if (language.isEmpty()) {
            language = "Tamil";
        }
        return this;
    }

    /**
     * Copies a row of the old article table. Those rows were downloaded (insert_type "0") and
     * predate reactions (emoji_id "1").
     */
    public UpdatedArticleTable fromArticle(Article from) {
        articleId = from.articleId;
        copyColumns(from);
        insert_type = "0";
        emoji_id = "1";
        return this;
    }

    public UpdatedArticleTable fromBookmark(Bookmark from) {
        articleId = from.articleId;
        copyColumns(from);
        emoji_id = from.emoji_id;
        fblike_id = from.fblike_id;
        return this;
    }

    public UpdatedArticleTable fromLike(UpdatedLikeTable from) {
        articleId = from.articleId;
        copyColumns(from);
        emoji_id = from.emoji_id;
        fblike_id = from.fblike_id;
        return this;
    }

    public Integer getArticleId() {
        return articleId;
    }

    public void setArticleId(Integer articleId) {
        this.articleId = articleId;
    }

    public String getEmoji_id() {
        return emoji_id;
    }

    public void setEmoji_id(String emoji_id) {
        this.emoji_id = emoji_id;
    }

    public String getFblike_id() {
        return fblike_id;
    }

    public void setFblike_id(String fblike_id) {
        this.fblike_id = fblike_id;
    }

    public String getInsert_type() {
        return insert_type;
    }

    public void setInsert_type(String insert_type) {
        this.insert_type = insert_type;
    }
}

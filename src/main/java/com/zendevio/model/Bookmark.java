/*
 * Stores a bookmark as its own row: the shared article columns plus the article's id, emoji_id and
 * fblike_id. UpdatedArticleTable.fromBookmark copies all of these back into an article row.
 */
package com.zendevio.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A bookmarked article (table bookmark): a copy of the article's data under its own generated id.
 */
@DatabaseTable(tableName = "bookmark")
public class Bookmark extends ArticleColumns {

    private static final long serialVersionUID = 1L;

    /**
     * ORMLite generates bookmarkId on insert. articleId is a plain column with no unique
     * constraint, so the same article can have more than one bookmark row.
     */
    @DatabaseField(generatedId = true, columnName = "bookmarkId")
    Integer bookmarkId;
    @DatabaseField(columnName = "articleId")
    Integer articleId;
    @DatabaseField(columnName = "emoji_id")
    String emoji_id;
    @DatabaseField(columnName = "fblike_id")
    String fblike_id;

    public Bookmark() {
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
}

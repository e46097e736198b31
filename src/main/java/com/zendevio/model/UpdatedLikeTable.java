package com.zendevio.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A liked article (table updatedLike): a copy of the article's data under its own generated id.
 */
@DatabaseTable(tableName = "updatedLike")
public class UpdatedLikeTable extends ArticleColumns {

    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true, columnName = "likeId")
    Integer likeId;
    @DatabaseField(columnName = "articleId")
    Integer articleId;
    @DatabaseField(columnName = "emoji_id")
    String emoji_id;
    @DatabaseField(columnName = "fblike_id")
    String fblike_id;

    public UpdatedLikeTable() {
    }

    /**
     * Copies an old like row; the new row gets its own id. Old likes predate reactions
     * (emoji_id "1").
     */
    public UpdatedLikeTable fromLike(Like from) {
        articleId = from.articleId;
        copyColumns(from);
        emoji_id = "1";
        return this;
    }

    public Integer getLikeId() {
        return likeId;
    }

    public void setLikeId(Integer likeId) {
        this.likeId = likeId;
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

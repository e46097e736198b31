package com.zendevio.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Liked article of the old schema (table like; the upgrade adds likeId, then moves the rows to
 * updatedLike).
 */
@DatabaseTable(tableName = "like")
public class Like extends ArticleColumns {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "articleId")
    Integer articleId;
    @DatabaseField(columnName = "likeId")
    Integer likeId;

    public Like() {
    }

    public Integer getArticleId() {
        return articleId;
    }

    public void setArticleId(Integer articleId) {
        this.articleId = articleId;
    }

    public Integer getLikeId() {
        return likeId;
    }

    public void setLikeId(Integer likeId) {
        this.likeId = likeId;
    }
}

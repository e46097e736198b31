package com.zendevio.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Article row of the old schema (table article, database versions 1 and 2; the upgrade moves its
 * rows to updatedArticle). Also a plain holder for a pushed article.
 */
@DatabaseTable(tableName = "article")
public class Article extends ArticleColumns {

    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true, columnName = "articleId")
    Integer articleId;

    public Article() {
    }

    public Integer getArticleId() {
        return articleId;
    }

    public void setArticleId(Integer articleId) {
        this.articleId = articleId;
    }

}

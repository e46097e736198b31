/*
 * Holds the columns shared by several stored article tables. ORMLite maps each annotated field to
 * a column of whichever subclass table inherits it, so each subclass declares only its key and
 * extra columns. The fields are package-private so that row conversions in this package can read
 * them directly, and copyColumns moves every shared value from one row type to another. The rows
 * are Serializable, so they can travel in Bundles.
 */
package com.zendevio.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * The article columns that the article, like and bookmark tables share; each table's class adds
 * its own id and extra columns.
 */
public abstract class ArticleColumns implements Serializable {

    /**
     * Kept fixed so that serialized instances of the subclasses stay readable while their fields
     * remain compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Every value, dates and ids included, is stored as a String; nothing here parses or checks
     * it.
     */
    @DatabaseField(columnName = "articleDate")
    String articleDate;
    @DatabaseField(columnName = "cdate")
    String cdate;
    @DatabaseField(columnName = "articleUpdatedDate")
    String articleUpdatedDate;
    @DatabaseField(columnName = "categoryId")
    String categoryId;
    @DatabaseField(columnName = "categoryName")
    String categoryName;
    /**
     * The Java name differs from the column name: articleTitle is stored as atitle, so queries
     * must use the column name.
     */
    @DatabaseField(columnName = "atitle")
    String articleTitle;
    @DatabaseField(columnName = "articleTag")
    String articleTag;
    @DatabaseField(columnName = "articleDesc")
    String articleDesc;
    @DatabaseField(columnName = "articleImg")
    String articleImg;
    @DatabaseField(columnName = "articleUrl")
    String articleUrl;
    @DatabaseField(columnName = "articleType")
    String articleType;
    @DatabaseField(columnName = "data")
    String data;
    @DatabaseField(columnName = "scloud")
    String scloud;
    /**
     * These fields use their column names as Java names, underscores included, and their getters
     * follow the same spelling.
     */
    @DatabaseField(columnName = "image_album")
    String image_album;
    @DatabaseField(columnName = "ref_source")
    String ref_source;
    @DatabaseField(columnName = "ref_url")
    String ref_url;
    @DatabaseField(columnName = "language")
    String language;
    @DatabaseField(columnName = "author")
    String author;
    @DatabaseField(columnName = "authorDetails")
    String authorDetails;

    /** Copies the shared columns of another row. */
    void copyColumns(ArticleColumns from) {
        // Assigns every shared field, nulls included, so the target ends up with exactly the
        // source's values; ids and subclass columns are left to the caller. A field added above
        // must also be added here, or conversions between row types will drop it.
        articleDate = from.articleDate;
        cdate = from.cdate;
        articleUpdatedDate = from.articleUpdatedDate;
        categoryId = from.categoryId;
        categoryName = from.categoryName;
        articleTitle = from.articleTitle;
        articleTag = from.articleTag;
        articleDesc = from.articleDesc;
        articleImg = from.articleImg;
        articleUrl = from.articleUrl;
        articleType = from.articleType;
        data = from.data;
        scloud = from.scloud;
        image_album = from.image_album;
        ref_source = from.ref_source;
        ref_url = from.ref_url;
        language = from.language;
        author = from.author;
        authorDetails = from.authorDetails;
    }

    /**
     * Plain accessors that read and write the fields directly with no conversion, so a null column
     * stays null.
     */
    public String getArticleDate() {
        return articleDate;
    }

    public void setArticleDate(String articleDate) {
        this.articleDate = articleDate;
    }

    public String getCdate() {
        return cdate;
    }

    public void setCdate(String cdate) {
        this.cdate = cdate;
    }

    public String getArticleUpdatedDate() {
        return articleUpdatedDate;
    }

    public void setArticleUpdatedDate(String articleUpdatedDate) {
        this.articleUpdatedDate = articleUpdatedDate;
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

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public String getArticleTag() {
        return articleTag;
    }

    public void setArticleTag(String articleTag) {
        this.articleTag = articleTag;
    }

    public String getArticleDesc() {
        return articleDesc;
    }

    public void setArticleDesc(String articleDesc) {
        this.articleDesc = articleDesc;
    }

    public String getArticleImg() {
        return articleImg;
    }

    public void setArticleImg(String articleImg) {
        this.articleImg = articleImg;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public void setArticleUrl(String articleUrl) {
        this.articleUrl = articleUrl;
    }

    public String getArticleType() {
        return articleType;
    }

    public void setArticleType(String articleType) {
        this.articleType = articleType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getScloud() {
        return scloud;
    }

    public void setScloud(String scloud) {
        this.scloud = scloud;
    }

    public String getImage_album() {
        return image_album;
    }

    public void setImage_album(String image_album) {
        this.image_album = image_album;
    }

    public String getRef_source() {
        return ref_source;
    }

    public void setRef_source(String ref_source) {
        this.ref_source = ref_source;
    }

    public String getRef_url() {
        return ref_url;
    }

    public void setRef_url(String ref_url) {
        this.ref_url = ref_url;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorDetails() {
        return authorDetails;
    }

    public void setAuthorDetails(String authorDetails) {
        this.authorDetails = authorDetails;
    }
}

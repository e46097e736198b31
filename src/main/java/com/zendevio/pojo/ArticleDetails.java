/*
 * Carries one article in the shape Gson maps it. Each field is bound by @SerializedName to a short
 * server key, so Java names such as articleDesc, articleUrl and categoryId differ from the JSON
 * keys adesc, wurl and cid. Renaming a Java field therefore leaves the JSON unchanged. Every field
 * is a String, ids and dates included, and this class does no parsing of them. Fields whose key is
 * absent from a reply stay null. It is Serializable, so an instance can go through Java
 * serialization whole.
 */
package com.zendevio.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One article of a server reply (a_list, u_list, d_list). Its Gson JSON uses the server's keys,
 * which UpdatedArticleTable.fromJSON reads back; d_list rows need only article_id.
 */
public class ArticleDetails implements Serializable {

    /**
     * A String even when the server sends a number, because Gson reads a JSON number into a String
     * field as its text: 42 becomes "42".
     */
    @SerializedName("article_id")
    private String articleId;
    @SerializedName("cid")
    private String categoryId;
    @SerializedName("cname")
    private String categoryName;
    @SerializedName("language")
    private String language;
    @SerializedName("atype")
    private String articleType;
    @SerializedName("article_title")
    private String articleTitle;
    @SerializedName("adesc")
    private String articleDesc;
    @SerializedName("atag")
    private String articleTag;
    @SerializedName("aimg")
    private String articleImg;
    @SerializedName("wurl")
    private String articleUrl;
    /**
     * cdate, udate and adate hold the server's text as received, and nothing in this class parses
     * or compares them.
     */
    @SerializedName("cdate")
    private String cdate;
    @SerializedName("udate")
    private String udate;
    @SerializedName("adate")
    private String adate;
    /**
     * A String field, so Gson accepts a JSON string or number under "data", but a JSON object or
     * array under this key makes the whole read fail instead of being converted.
     */
    @SerializedName("data")
    private String data;
    @SerializedName("scloud")
    private String scloud;
    @SerializedName("image_album")
    private String imageAlbum;
    @SerializedName("ref_source")
    private String refSource;
    @SerializedName("ref_url")
    private String refUrl;
    @SerializedName("author")
    private String author;
    @SerializedName("author_details")
    private String authorDetails;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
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

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getArticleType() {
        return articleType;
    }

    public void setArticleType(String articleType) {
        this.articleType = articleType;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public String getArticleDesc() {
        return articleDesc;
    }

    public void setArticleDesc(String articleDesc) {
        this.articleDesc = articleDesc;
    }

    public String getArticleTag() {
        return articleTag;
    }

    public void setArticleTag(String articleTag) {
        this.articleTag = articleTag;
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

    public String getCdate() {
        return cdate;
    }

    public void setCdate(String cdate) {
        this.cdate = cdate;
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

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * Returns the author_details text as received. Like every getter here, it returns null when
     * that key was missing from the reply.
     */
    public String getAuthorDetails() {
        return authorDetails;
    }

    public void setAuthorDetails(String authorDetails) {
        this.authorDetails = authorDetails;
    }
}

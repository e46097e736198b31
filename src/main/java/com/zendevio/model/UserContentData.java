/*
 * Holds one reader submission as plain mutable state, filled through setters and read back through
 * getters. The title, description, app version and platform setters store "" for a null argument,
 * so those four getters do not return null after such a call. Title, description and app version
 * also start as "". The other String fields and the image list stay null until they are set.
 * Latitude and longitude stay 0.0 when no place is set.
 */
package com.zendevio.model;

import java.util.ArrayList;

/**
 * What a reader sends from the compose screen: the text, the chosen image files, one audio ("2") or
 * video ("3") file, an optional YouTube link, the place and the app details, plus the name, email
 * and mobile that the credentials dialog adds.
 */
public class UserContentData {

    private String username;
    private String userMail;
    private String userPhone;
    private String articleTitle = "";
    private String description = "";
    private String youtubeUrl;
    /**
     * setImageFile stores the list reference it is given, so later changes the caller makes to
     * that list also show through getImageFile.
     */
    private ArrayList<String> imageFile;
    private String mediaType;
    private String mediaFile;
    private double latitude;
    private double longitude;
    private String appVersion = "";
    /**
     * Starts as "android", but setPlatform(null) stores "" rather than restoring this default, so
     * after that call getPlatform returns an empty string.
     */
    private String platform = "android";

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserMail() {
        return userMail;
    }

    public void setUserMail(String userMail) {
        this.userMail = userMail;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle == null ? "" : articleTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    public String getYoutubeUrl() {
        return youtubeUrl;
    }

    public void setYoutubeUrl(String youtubeUrl) {
        this.youtubeUrl = youtubeUrl;
    }

    public ArrayList<String> getImageFile() {
        return imageFile;
    }

    public void setImageFile(ArrayList<String> imageFile) {
        this.imageFile = imageFile;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaFile() {
        return mediaFile;
    }

    public void setMediaFile(String mediaFile) {
        this.mediaFile = mediaFile;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion == null ? "" : appVersion;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform == null ? "" : platform;
    }
}

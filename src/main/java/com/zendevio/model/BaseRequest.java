package com.zendevio.model;

/**
 * Values every server request carries.
 */
public class BaseRequest {

    /**
     * The installed package's version name, set by NewsApp.onCreate; sent as "version".
     */
    public static String APP_VERSION = "";
}

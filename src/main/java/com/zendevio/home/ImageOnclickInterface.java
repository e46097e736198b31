/*
 * Single-method callback contract that passes an integer count to its implementer.
 */
package com.zendevio.home;

public interface ImageOnclickInterface {
    void onDeleteImage(int deleteImageCount);
}

/*
 * No-argument callback contract that ImageAlbumActivity implements to refresh its page caption.
 */
package com.zendevio.home;

public interface PageCountInterface {
    void pageCount();

}

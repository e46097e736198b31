package com.zendevio.util;

/**
 * A pager page that is told when the pager has swiped to it.
 */
public interface IPageSwipe {
    void onPageSwipe();
}

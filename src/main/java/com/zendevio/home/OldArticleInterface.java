/*
 * Three-method callback contract taking an article or trend-word id, plus a category name or trend
 * word.
 */
package com.zendevio.home;

public interface OldArticleInterface {
    void getOldArticlesBasedOnAllNews(Integer lastArticleId);

    void getOldArticlesBasedOnCategory(String categoryName, Integer lastArticleId);

    void getOldArticlesBasedOnTrendWord(Integer finalTrendWordId, String finalTrendWord);
}

/*
 * Holds one shared database helper and the per-table repositories built on it, and getInstance
 * hands it out as a single process-wide object. buildDao must run before the public repository
 * fields or the table-clearing methods are used, because until then db and those fields are null.
 * closeDb closes the helper and drops it, and a later getDatabaseHelper or buildDao opens a new
 * one.
 */
package com.zendevio.dbhelpers;

import android.content.Context;

import com.zendevio.model.Category;
import com.zendevio.model.UpdatedArticleTable;
import com.zendevio.util.NewsAppUtil;

public class Repo {

    private static Repo instance = null;
    DatabaseHelper db;
    private Context mContext;
    public RepoArticles repoArticles;
    public RepoCategories repoCategories;

    public RepoBookmarks repoBookmarks;
    public RepoLike repoLike;
    public RepoOffllineScreen repoOffllineScreen;

    public Repo(Context context) {
        this.mContext = context;
    }

    /**
     * The context given on the first call is the one kept; later calls return that same object and
     * ignore their argument.
     */
    public static Repo getInstance(Context context) {
        if (instance == null) {
            instance = new Repo(context);
        }
        return instance;
    }

    public void buildDao() {
        db = new DatabaseHelper(mContext);
        repoCategories = new RepoCategories(db);
        repoArticles = new RepoArticles(db);
        repoBookmarks = new RepoBookmarks(db);
        repoLike = new RepoLike(db);
        repoOffllineScreen = new RepoOffllineScreen(db);
    }

    /**
     * Opens a helper lazily without building the repositories, so the repository fields stay as
     * they were.
     */
    public DatabaseHelper getDatabaseHelper() {
        if (db == null) {
            db = new DatabaseHelper(mContext);
        }
        return db;
    }

    public <T> void clearTable(Class<T> className) {
        NewsAppUtil.logMessage("updatemaster", "onmagazineupdate-cleartable");
        db.clearTable(className);
    }


    /**
     * Clears only the category and article tables; bookmarks, likes and offline-screen rows
     * remain.
     */
    public void clearAllTables() {
        db.clearTable(Category.class);
        db.clearTable(UpdatedArticleTable.class);
    }

    public void closeDb() {
        if (db != null) {
            db.close();
        }
        db = null;
    }

}

/*
 * Checks that opening an older grocery.db through Repo upgrades it to version 7 and keeps its
 * rows. upgradeFrom builds an old schema by hand at the application's database path, inserts one
 * article, bookmark and like for article 501 in category 1, stamps the schema version and closes
 * the file. It then gets Repo and builds its DAOs. assertMigrated reads through those repos, so
 * the helper opens the old file and upgrades it. Each test passes in the extra columns its
 * starting version already had, so the same assertions cover every starting version.
 */
package com.zendevio.dbhelpers;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zendevio.AppTest;
import com.zendevio.model.OfflineScreenAPI;
import com.zendevio.model.UpdatedArticleTable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Each branch of DatabaseHelper.onUpgrade: a grocery.db written with the older version's tables (the current
 * columns less those that branch adds) and one article, bookmark and like, then opened as NewsApp opens it.
 */
public class DatabaseHelperTest extends AppTest {

    /**
     * Columns that the article, bookmark and like tables share in every old version. Each test
     * appends the columns its version already had, each string starting with a comma, so an empty
     * string gives the smallest schema.
     */
    private static final String BASE = "articleDate VARCHAR, cdate VARCHAR, articleUpdatedDate VARCHAR, categoryId VARCHAR,"
            + " categoryName VARCHAR, atitle VARCHAR, articleTag VARCHAR, articleDesc VARCHAR, articleImg VARCHAR,"
            + " articleUrl VARCHAR, articleType VARCHAR, data VARCHAR, ref_source VARCHAR, ref_url VARCHAR";

    /** Writes the old database, then builds the repos as NewsApp does; the first query runs the upgrade. */
    private static Repo upgradeFrom(int version, String article, String bookmark, String like, boolean offline) {
        Context app = RuntimeEnvironment.getApplication();
        app.deleteDatabase("grocery.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("grocery.db"), null);
        // Versions 2 and below keep articles in article and likes in 'like', quoted because LIKE
        // is an SQL keyword. From version 3 the tables are updatedArticle and updatedLike, and the
        // like table gains its own likeId key.
        String articles = version <= 2 ? "article" : "updatedArticle", likes = version <= 2 ? "'like'" : "updatedLike";
        db.execSQL("CREATE TABLE category (categoryId VARCHAR PRIMARY KEY, categoryName VARCHAR, icon VARCHAR)");
        db.execSQL("CREATE TABLE " + articles + " (articleId INTEGER PRIMARY KEY, " + BASE + article + ")");
        db.execSQL("CREATE TABLE bookmark (bookmarkId INTEGER PRIMARY KEY AUTOINCREMENT, articleId INTEGER, " + BASE + bookmark + ")");
        db.execSQL("CREATE TABLE " + likes + " (" + (version <= 2 ? "" : "likeId INTEGER PRIMARY KEY AUTOINCREMENT, ")
                + "articleId INTEGER, " + BASE + like + ")");
        // Only the version 5 test creates offlineScreenAPI up front. In the others the insert in
        // assertMigrated only returns 1 if the upgrade created the table.
        if (offline) db.execSQL("CREATE TABLE offlineScreenAPI (screenId INTEGER PRIMARY KEY AUTOINCREMENT, screenName VARCHAR,"
                + " articalId VARCHAR, articleTitle VARCHAR, articleTag VARCHAR, ssId VARCHAR, cssId VARCHAR, cts VARCHAR,"
                + " pssId VARCHAR, pts VARCHAR, status VARCHAR)");
        for (String t : new String[]{articles, "bookmark", likes}) {
            // The same row goes into all three tables: article 501 in category "1" titled Old,
            // with the other columns left null.
            db.execSQL("INSERT INTO " + t + " (articleId, cdate, categoryId, atitle) VALUES (?, ?, ?, ?)",
                    new Object[]{501, "2024-01-01 09:00:00", "1", "Old"});
            // language exists only from version 4 and emoji_id only from version 5. For older
            // schemas, the Tamil and emoji "1" asserted later have to come from the upgrade for
            // carried-over rows.
            if (version >= 4) db.execSQL("UPDATE " + t + " SET language = ?", new Object[]{"Tamil"});
            if (version >= 5) db.execSQL("UPDATE " + t + " SET emoji_id = ?", new Object[]{"1"});
        }
        // SQLiteOpenHelper compares this stamp with its own version and calls onUpgrade with this
        // number as the old version.
        db.setVersion(version);
        db.close();
        Repo repo = Repo.getInstance(app);
        repo.buildDao();
        return repo;
    }

    /** What every upgraded database must give the app: the old rows in the Tamil feed, bookmarks, likes, and the tables. */
    private static void assertMigrated(Repo repo) {
        List<UpdatedArticleTable> feed = repo.repoArticles.getAllArticlesByDescenDateTime("Tamil");
        assertEquals(1, feed.size());
        assertEquals("Old", feed.get(0).getArticleTitle());
        assertEquals("1", feed.get(0).getEmoji_id());
        assertEquals(1, repo.repoArticles.getAllArticlesByDateTime().size()); // insert_type "0": base of u_time
        assertEquals(1, repo.repoBookmarks.getAll("Tamil").size());
        assertEquals("1", repo.repoBookmarks.getAll("Tamil").get(0).getEmoji_id());
        assertEquals(1, repo.repoLike.getAll("Tamil").size());
        // Category "1" and article "501" are the keys of the inserted like, so this checks those
        // columns survived the move.
        assertEquals(1, repo.repoLike.getArticleBycIDandaID("1", "501").size());
        // Expecting 1 from the first insert requires offlineScreenAPI to exist and be empty,
        // whether the test or the upgrade created it.
        assertEquals(1, repo.repoOffllineScreen.insert(new OfflineScreenAPI()));
        // SQLiteOpenHelper writes the new version only after onUpgrade returns, so reading 7 back
        // shows the upgrade completed.
        assertEquals(7, repo.getDatabaseHelper().getReadableDatabase().getVersion());
    }

    @Test
    public void upgradeFromVersion2MovesArticlesAndLikesToTheNewTables() {
        // In version 2 only the bookmark table carries the author columns.
        assertMigrated(upgradeFrom(2, "", ", author VARCHAR, authorDetails VARCHAR", "", false));
    }

    @Test
    public void upgradeFromVersion3AddsLanguageAndLaterColumns() {
        String album = ", scloud VARCHAR, image_album VARCHAR";
        // Version 3 adds scloud and image_album to all three tables, and again only bookmark has
        // the author columns.
        assertMigrated(upgradeFrom(3, album, album + ", author VARCHAR, authorDetails VARCHAR", album, false));
    }

    @Test
    public void upgradeFromVersion4AddsEmojiFbLikeAndInsertType() {
        String langAuthor = ", scloud VARCHAR, image_album VARCHAR, language VARCHAR, author VARCHAR, authorDetails VARCHAR";
        // From version 4 all three tables share the language and author columns, so one string
        // serves for each.
        assertMigrated(upgradeFrom(4, langAuthor, langAuthor, langAuthor, false));
    }

    @Test
    public void upgradeFromVersion5KeepsExistingColumnsAndAddsTheRest() {
        String emoji = ", scloud VARCHAR, image_album VARCHAR, language VARCHAR, author VARCHAR, authorDetails VARCHAR, emoji_id VARCHAR";
        // Version 5 already has emoji_id and offlineScreenAPI, so the upgrade only adds what came
        // after.
        assertMigrated(upgradeFrom(5, emoji, emoji, emoji, true));
    }
}

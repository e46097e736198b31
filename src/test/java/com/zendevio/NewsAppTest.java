/*
 * Checks that starting the application leaves a device id in shared preferences, a version-7
 * database with an empty article table and the five expected tables, and initialized analytics and
 * tracking singletons.
 */
package com.zendevio;

import static org.junit.Assert.*;

import android.database.DatabaseUtils;

import org.robolectric.RuntimeEnvironment;

import com.webengage.sdk.android.WebEngage;
import com.zendevio.dbhelpers.Repo;
import com.zendevio.sessionmanager.Sharedpreference;

import org.junit.Test;

public class NewsAppTest extends AppTest {

    @Test
    public void appStartsWithDatabaseAndAnalytics() {
        NewsApp app = (NewsApp) RuntimeEnvironment.getApplication();
        assertNotNull(new Sharedpreference(app).getDeviceId());
        Repo repo = Repo.getInstance(app);
        // The schema version and the file name grocery.db are pinned, so a change to either fails
        // here.
        assertEquals(7, repo.getDatabaseHelper().getReadableDatabase().getVersion());
        assertEquals("grocery.db", repo.getDatabaseHelper().getDatabaseName());
        assertEquals(0, repo.repoArticles.getCount());
        // Each table must appear exactly once in sqlite_master; the table name is the assertion
        // message, so a failure names it.
        for (String table : new String[]{"category", "updatedArticle", "bookmark", "updatedLike", "offlineScreenAPI"}) {
            assertEquals(table, 1, DatabaseUtils.queryNumEntries(repo.getDatabaseHelper().getReadableDatabase(),
                    "sqlite_master", "type = 'table' AND name = ?", new String[]{table}));
        }
        assertNotNull(NewsApp.getFirebaseInstance());
        assertNotNull(NewsApp.tracker());
        assertNotNull(WebEngage.get().getConfig());
    }
}

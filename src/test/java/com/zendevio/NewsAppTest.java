package com.zendevio;

import static org.junit.Assert.*;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.analytics.GoogleAnalytics;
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
        assertEquals(7, repo.getDatabaseHelper().getReadableDatabase().getVersion());
        assertEquals("grocery.db", repo.getDatabaseHelper().getDatabaseName());
        assertEquals(0, repo.repoArticles.getCount());
        assertNotNull(NewsApp.getFirebaseInstance());
        assertNotNull(NewsApp.tracker());
        assertNotNull(WebEngage.get().getConfig());
    }
}

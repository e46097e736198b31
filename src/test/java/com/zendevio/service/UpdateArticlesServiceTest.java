/*
 * Tests the background poller that the home screen starts. The stub server's articles are first
 * downloaded and stored, then edited, deleted and added to on the server along with some settings.
 * The service is built from the intent the home screen sent. The test waits for its first poll to
 * apply the changes to the repository, the stories count and preferences. It then advances the
 * main looper to show the next poll comes at thirty seconds, not twenty-nine. Last, it runs the
 * service's UpdateArticles task directly on a reply that includes an unreadable article.
 */
package com.zendevio.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendevio.AppTest;
import com.zendevio.R;
import com.zendevio.dbhelpers.Repo;
import com.zendevio.dbhelpers.RepoArticles;
import com.zendevio.home.HomeActivity;
import com.zendevio.model.BaseRequest;
import com.zendevio.model.UpdatedArticleTable;
import com.zendevio.pojo.ArticleDetails;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.CommonUtills;
import com.zendevio.util.NewsAppUtil;
import com.zendevio.util.network.ApiInterface;
import com.zendevio.util.network.RetrofitAPIClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import stubserver.Store;

public class UpdateArticlesServiceTest extends AppTest {

    @Test
    public void homeStartsThePollerWhichAppliesServerChangesEveryThirtySeconds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Store store = server();
        Sharedpreference prefs = new Sharedpreference(app);
        prefs.putBoolean(CommonUtills.TUTORIAL_COMPLETED, true);
        prefs.putBoolean(CommonUtills.TUTORIAL_COMPLETED_NEW, true);
        // addArticle returns the stored fields, with article_id as a string that is parsed here.
        int edited = Integer.parseInt(store.addArticle(Map.of("cid", "3", "article_title", "Before edit")).get("article_id"));
        int deleted = Integer.parseInt(store.addArticle(Map.of("cid", "3", "article_title", "To delete")).get("article_id"));

        // The full download, stored as the download screen stores it.
        NewsAppUtil.getInstance(app);
        ApiInterface api = RetrofitAPIClient.getClient(app).create(ApiInterface.class);
        RepoArticles repo = Repo.getInstance(app).repoArticles;
        // Each downloaded article goes through Gson JSON into a table row, gets its category id
        // and insert type "0", and is written with update.
        for (ArticleDetails d : api.getLatestArticle(NewsAppUtil.getDeviceId(), BaseRequest.APP_VERSION).execute().body().getAlist()) {
            UpdatedArticleTable row = new UpdatedArticleTable().fromJSON(new JSONObject(new Gson().toJson(d)));
            row.setCategoryId(d.getCategoryId());
            row.setInsert_type("0");
            repo.update(row);
        }
        assertTrue(repo.isArticleExist(deleted));

        // The server's changes since then.
        store.editArticle(edited, Map.of("article_title", "After edit"));
        store.deleteArticle(deleted);
        int added = Integer.parseInt(store.addArticle(Map.of("cid", "3", "article_title", "Added")).get("article_id"));
        store.setSetting("normal_msg", "Server notice");
        store.setSetting("update_msg", "");
        store.setSetting("fnatc", "5");

        // The home screen starts the poller; the system creates it, and its first poll runs at once.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The home screen may start several services, so the loop skips ahead to the
        // UpdateArticlesService intent and ends at null if there is none.
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !UpdateArticlesService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
        // Robolectric does not create started services by itself, so the service is built from
        // that intent and given one start command (flags 0, startId 1).
        ServiceController<UpdateArticlesService> service = Robolectric.buildService(UpdateArticlesService.class, started).create().startCommand(0, 1);
        TextView count = home.findViewById(R.id.stories_count);
        waitFor(() -> repo.isArticleExist(added) && !repo.isArticleExist(deleted) && "1 new".contentEquals(count.getText()));
        assertEquals("After edit", repo.getAllArticlesByArticleid(edited).get(0).getArticleTitle());
        assertEquals("Server notice", prefs.getPrefString(CommonUtills.NORMAL_MESSAGE));
        // An empty update_msg is stored as the word "empty".
        assertEquals("empty", prefs.getPrefString(CommonUtills.UPDATE_MESSAGE));
        assertEquals("5", prefs.getPrefString(CommonUtills.FNATC));
        assertTrue(prefs.getBoolean(CommonUtills.ENABLE)); // the server's language entry has enable "1"

        // Thirty seconds later it asks again, from the newest stored article on.
        int later = Integer.parseInt(store.addArticle(Map.of("cid", "3", "article_title", "Later")).get("article_id"));
        // Comparing this count before and after 29 idle seconds shows that no poll went out early.
        long polls = polls(store);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        Thread.sleep(300); // time for a request, had one been sent
        assertEquals(polls, polls(store));
        // The thirtieth second triggers the next poll, which fetches the later article.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> repo.isArticleExist(later));

        // A new article that can't be read (no id) is skipped; the ones after it are still stored.
        ArrayList<ArticleDetails> reply = new Gson().fromJson("[{'article_id':''},{'article_id':'951','cid':'3'}]".replace('\'', '"'),
                new TypeToken<ArrayList<ArticleDetails>>() { }.getType());
        // The reply's single quotes were swapped for double quotes to form JSON, and its first
        // entry has an empty id. get() waits for the task to finish, so article 951 is checked
        // only after the task has run.
        service.get().new UpdateArticles().execute(reply).get();
        assertTrue(repo.isArticleExist(951));
        service.destroy();
    }

    static long polls(Store store) {
        // Counts recorded requests whose URI holds both module=newarticle and a u_time parameter,
        // the form that the repeated polls use.
        return store.requests().stream().filter(r -> r.get("uri").contains("module=newarticle") && r.get("uri").contains("u_time=")).count();
    }
}

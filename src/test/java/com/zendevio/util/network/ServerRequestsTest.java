/*
 * Checks each request the app makes against the server Store. The requests go through the Retrofit
 * ApiInterface from RetrofitAPIClient, the Elastic suggest client, VolleyRequester, the feedback
 * AsyncTask, the ServiceGenerator upload service and CommonUtills.loadImage. Tests first seed or
 * read the Store, then compare replies with Store data or with what the Store recorded. send()
 * waits for an enqueued Retrofit call, so each test runs in order like a blocking call. setUp sets
 * ANDROID_ID before NewsAppUtil is built, so getDeviceId returns that fixed id.
 */
package com.zendevio.util.network;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zendevio.AppTest;
import com.zendevio.R;
import com.zendevio.model.BaseRequest;
import com.zendevio.model.VolleyJsonObjectResponder;
import com.zendevio.pojo.ArticleDetails;
import com.zendevio.pojo.NewsArticle;
import com.zendevio.pojo.NewsCategory;
import com.zendevio.settings.FeedbackFragment;
import com.zendevio.util.CommonUtills;
import com.zendevio.util.NewsAppUtil;
import com.zendevio.util.UploadFileService;
import com.zendevio.util.ui.ServiceGenerator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import stubserver.Store;

/** Each kind of request, sent by the app's own clients, reaches the stand-in server and gets the store's answer. */
public class ServerRequestsTest extends AppTest {

    private Context app;
    private Store store;
    private ApiInterface api;
    private String id, ver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        store = server();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5eed7da7a0000002"); // a device has one
        new NewsAppUtil(app);
        // NewsAppUtil is set up before the static getDeviceId is read below.
        NewsAppUtil.getInstance(app);
        api = RetrofitAPIClient.getClient(app).create(ApiInterface.class);
        id = NewsAppUtil.getDeviceId();
        ver = BaseRequest.APP_VERSION;
    }

    /** Enqueues the call as the app does; the callback runs on the main looper. */
    @SuppressWarnings("unchecked")
    private static <T> Response<T> send(Call<T> call) {
        AtomicReference<Object> out = new AtomicReference<>();
        call.enqueue(new Callback<T>() {
            @Override public void onResponse(Call<T> c, Response<T> r) { out.set(r); }
            @Override public void onFailure(Call<T> c, Throwable t) { out.set(t); }
        });
        waitFor(() -> out.get() != null);
        // A failed call is rethrown with its URL; a non-2xx reply is still returned as a Response.
        if (out.get() instanceof Throwable) throw new AssertionError(call.request().url().toString(), (Throwable) out.get());
        return (Response<T>) out.get();
    }

    private static List<String> ids(List<ArticleDetails> list) {
        List<String> out = new ArrayList<>();
        for (ArticleDetails a : list) out.add(a.getArticleId());
        return out;
    }

    @Test
    public void newarticleAndPusharticleReplies() {
        // kept and gone are added before the 'since' stamp; added comes after it, then kept is
        // edited and gone deleted.
        int kept = store.addArticle("2", "Tamil", "1", "tdata kept", "d", "#tdata");
        int gone = store.addArticle("2", "Tamil", "1", "tdata gone", "d", "#tdata");
        String since = store.lastStamp();
        int added = store.addArticle("2", "English", "1", "tdata added", "d", "#tdata");
        store.editArticle(kept, Map.of("article_title", "tdata edited"));
        store.deleteArticle(gone);

        NewsArticle all = send(api.getAllArticle(id, ver)).body();
        assertEquals(store.settings().get("bpath"), all.getBpath());
        // The full download is capped at FULL_DOWNLOAD_MAX articles and starts with the store's
        // first article.
        assertEquals(Math.min(Store.FULL_DOWNLOAD_MAX, store.articles().size()), all.getAlist().size());
        assertEquals(store.articles().get(0).get("article_id"), all.getAlist().get(0).getArticleId());

        NewsArticle changes = send(api.getUpdatedArticles(id, since, ver)).body();
        // Only the article added after 'since' is new; the edit and the delete come back in ulist
        // and dlist.
        assertEquals(Collections.singletonList("" + added), ids(changes.getAlist()));
        assertEquals("tdata edited", changes.getUlist().get(ids(changes.getUlist()).indexOf("" + kept)).getArticleTitle());
        assertTrue(ids(changes.getDlist()).contains("" + gone));
        assertEquals(ids(changes.getAlist()), ids(send(api.getUpdatedPushArticles(id, since, ver)).body().getAlist()));

        // Paging from added's id returns PAGE_SIZE older articles; gone is deleted, so the one
        // just before added is kept.
        List<ArticleDetails> archive = send(api.getLatestNewsBasedonLID(id, "" + added, ver)).body().getAlist();
        assertEquals(Store.PAGE_SIZE, archive.size());
        assertEquals("" + kept, archive.get(0).getArticleId());
        List<ArticleDetails> inCategory = send(api.newsModuleCategoryCIDAndLID(id, "archive", "" + added, "2", ver)).body().getAlist();
        assertEquals("" + kept, inCategory.get(0).getArticleId());
        // Every article in the category reply has cid "2", the category asked for.
        for (ArticleDetails a : inCategory) assertEquals("2", a.getCategoryId());

        NewsCategory categories = send(api.getArticleCategory(id, "category_list", ver)).body();
        assertEquals(store.categories().size(), categories.getClist().size());
        assertEquals(store.categories().get(0).get("cname"), categories.getClist().get(0).getCategoryName());
    }

    @Test
    public void settingsTrendingAndSuggestReplies() {
        String epath = store.settings().get("epath");
        store.setSetting("epath", "http://www.portal.example/epaper/tdata");
        try {
            assertEquals("http://www.portal.example/epaper/tdata", send(api.getSettingsInfo(id, ver)).body().getEpath());
        } finally {
            // The epath setting is restored even when the check fails.
            store.setSetting("epath", epath);
        }
        for (JsonElement word : send(api.getTrendingWords()).body().getAsJsonArray("trend_words")) {
            // Each trending word must appear as a "#word" tag on at least one stored article.
            assertTrue(word.getAsString(), store.articles().stream().anyMatch(a -> a.get("atag").contains("#" + word.getAsString())));
        }
        // Twelve articles share one tag, so the newest, "tdata paged 12", comes first.
        for (int i = 1; i <= 12; i++) store.addArticle("4", "English", "1", "tdata paged " + i, "d", "#tdatapaged");
        List<ArticleDetails> first = send(api.getTrendingArticlesByPage("#tdatapaged", null)).body().getAlist();
        assertEquals("tdata paged 12", first.get(0).getArticleTitle());
        assertEquals(ids(first), ids(send(api.getTrendingArticles("#tdatapaged")).body().getAlist()));
        // Page 1 holds 2 of the 12, which means a first page of 10 when only these articles carry
        // the tag.
        assertEquals(2, send(api.getTrendingArticlesByPage("#tdatapaged", 1)).body().getAlist().size());

        JsonObject completion = new JsonObject(), text = new JsonObject(), body = new JsonObject();
        completion.addProperty("field", "main_keywords_suggest");
        completion.addProperty("size", 10);
        text.addProperty("text", "tdata pag");
        text.add("completion", completion);
        body.add("article", text);
        JsonObject suggest = send(RetrofitAPIClient.getElasticClient(app).create(ApiInterface.class).getSuggestWords(body)).body();
        // The first suggestion entry must hold 10 options, the size asked for in the completion
        // request.
        assertEquals(10, suggest.getAsJsonArray("article").get(0).getAsJsonObject().getAsJsonArray("options").size());
    }

    @Test
    public void addtokenOverHttpsStoresTheToken() {
        String token = "tdata-" + System.nanoTime();
        AtomicReference<Object> reply = new AtomicReference<>();
        // The addtoken request goes over https through Volley; the store then holds the token
        // under this device id.
        VolleyRequester.getInstance(app).sendVolleyJsonObjectRequest("registerIntent", "https://www.news.example/api?module=addtoken&version="
                + ver + "&platform=android&udid=" + id + "&device_token=" + token, new VolleyJsonObjectResponder() {
            @Override public void onJsonObjectResponseSuccess(JSONObject r) { reply.set(r); }
            @Override public void onJsonObjectResponseFailure(VolleyError e) { reply.set(e); }
        });
        waitFor(() -> reply.get() != null);
        // If Volley reported an error, this cast fails instead of the equality check.
        assertEquals("success", ((JSONObject) reply.get()).optString("rstatus"));
        assertEquals(token, store.tokens().get(id));
    }

    @Test
    public void feedbackIsSentEncoded() {
        // & and = must be encoded to arrive intact; nanoTime makes the comment unique in the
        // store.
        String comment = "tdata a&b c=" + System.nanoTime();
        ContentValues values = new ContentValues();
        values.put("name", "T Data");
        values.put("email", "t@data.example");
        values.put("comment", comment);
        AtomicReference<String> result = new AtomicReference<>();
        // onPostExecute is overridden only to capture the result string.
        new FeedbackFragment().new SendFeedback() {
            @Override protected void onPostExecute(String r) { result.set(r); }
        }.execute(values);
        waitFor(() -> result.get() != null);
        assertTrue(result.get(), result.get().contains("Success"));
        // The store keeps the comment under the key "comments".
        assertTrue(store.feedback().stream().anyMatch(f -> comment.equals(f.get("comments")) && "T Data".equals(f.get("name"))));
    }

    private static RequestBody text(String s) { return RequestBody.create(MediaType.parse("text/plain"), s); }

    @Test
    public void uploadSendsEveryPart() throws Exception {
        File image = new File(app.getCacheDir(), "tdata.png");
        // Writes a 4-byte file, so the stored file's size must be 4.
        Files.write(image.toPath(), new byte[]{1, 2, 3, 4});
        String title = "tdata upload " + System.nanoTime();
        MultipartBody.Part part = MultipartBody.Part.createFormData("image_file1", image.getName(),
                RequestBody.create(MediaType.parse("image/*"), image));
        // Arguments are positional; one is null and the image list holds the single part.
        Response<String> r = send(ServiceGenerator.createService(UploadFileService.class).upload(text("T Data"), text("t@data.example"),
                text("9000000000"), text(title), text("desc"), Collections.singletonList(part), text(""), null, text("13.08,80.27"),
                text(id), text(ver), text("android"), text("")));
        assertNotEquals("Error", r.message());
        // The upload is found by its unique title.
        Store.Upload u = store.uploads().stream().filter(x -> title.equals(x.fields().get("title"))).findFirst().get();
        assertEquals("13.08,80.27", u.fields().get("geo_tag"));
        assertEquals(4, u.files().get(0).size());
        assertEquals("image_file1", u.files().get(0).name());
    }

    @Test
    public void imageLoadReachesTheImageServer() {
        String name = "tdata" + System.nanoTime() + ".png";
        ImageView view = new ImageView(app);
        view.setLayoutParams(new ViewGroup.LayoutParams(48, 48));
        CommonUtills.loadImage(app, store.settings().get("bpath") + "/" + name, R.drawable.ic_launcher, view);
        // bpath + "/" + name must reach the server as the request /images/<name>.
        waitFor(() -> store.requests().stream().anyMatch(q -> q.get("uri").equals("/images/" + name)));
    }
}

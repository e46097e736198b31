/*
 * Exercises the repos of Repo against the app database, using rows built the way the app builds
 * them from server JSON. article() writes one article in the reply's shape. store() parses a whole
 * reply with Gson, turns each ArticleDetails back into JSON for UpdatedArticleTable.fromJSON, and
 * upserts it. The tests then query by language, category, trend word and id. The bookmark, like
 * and category test inserts model objects directly, and repo() returns the shared Repo instance
 * each time.
 */
package com.zendevio.dbhelpers;

import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.zendevio.AppTest;
import com.zendevio.model.Bookmark;
import com.zendevio.model.Category;
import com.zendevio.model.UpdatedArticleTable;
import com.zendevio.model.UpdatedLikeTable;
import com.zendevio.pojo.ArticleDetails;
import com.zendevio.pojo.CategoryDetails;
import com.zendevio.pojo.NewsArticle;
import com.zendevio.pojo.NewsCategory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The article, bookmark, like and category tables, filled and read through the app's repos. */
public class RepoTest extends AppTest {

    private static Repo repo() { return Repo.getInstance(RuntimeEnvironment.getApplication()); }

    /**
     * Uses single quotes, which store() turns into double quotes. A null language leaves the key
     * out. The description and image come from the id, so 901 gets d901 and a901.png, and cdate
     * doubles as udate.
     */
    private static String article(int id, String cid, String lang, String title, String tag, String cdate) {
        return "{'article_id':'" + id + "','cid':'" + cid + "'," + (lang == null ? "" : "'language':'" + lang + "',")
                + "'article_title':'" + title + "','adesc':'d" + id + "','atag':'" + tag + "','aimg':'a" + id
                + ".png','cdate':'" + cdate + "','udate':'" + cdate + "'}";
    }

    /** As DownloadingArticles stores a reply: each ArticleDetails through Gson into fromJSON, then update. */
    private static void store(String... articles) throws Exception {
        // Quotes are swapped only after joining, so no title or tag here may contain an
        // apostrophe.
        NewsArticle reply = new Gson().fromJson(("{'bpath':'http://www.portal.example/images','a_list':["
                + String.join(",", articles) + "]}").replace('\'', '"'), NewsArticle.class);
        for (ArticleDetails d : reply.getAlist()) {
            UpdatedArticleTable row = new UpdatedArticleTable().fromJSON(new JSONObject(new Gson().toJson(d)));
            // The category id and insert type "0" are set after fromJSON, as in the download path.
            row.setCategoryId(d.getCategoryId());
            row.setInsert_type("0");
            // update replaces a row with the same article id, which the edited 902 below relies
            // on.
            repo().repoArticles.update(row);
        }
    }

    private static List<Integer> ids(List<UpdatedArticleTable> rows) {
        List<Integer> out = new ArrayList<>();
        for (UpdatedArticleTable r : rows) out.add(r.getArticleId());
        return out;
    }

    @Test
    public void articlesFromServerReplyAreStoredAndReadBack() throws Exception {
        store(article(901, "1", "Tamil", "Rain in the city", "#rain,#city", "2024-01-01 09:00:00"),
                article(902, "2", "Tamil", "Markets", "#markets", "2024-01-02 09:00:00"),
                article(903, "1", "English", "Rain", "#rain", "2024-01-03 09:00:00"),
                article(904, "3", null, "Cup final", "#cup", "2024-01-04 09:00:00"));
        // Storing 902 again with a new title must still leave four rows and change only the title.
        store(article(902, "2", "Tamil", "Markets close higher", "#markets", "2024-01-02 09:00:00")); // edited
        RepoArticles articles = repo().repoArticles;
        assertEquals(4, articles.getCount());
        // This query ignores language and orders oldest first by cdate, so English 903 and
        // language-less 904 both appear, in date order.
        assertEquals(Arrays.asList(901, 902, 903, 904), ids(articles.getAllArticlesByDateTime()));
        // Tamil, newest first: 903 is English and dropped, while 904, stored with no language,
        // still appears, so a missing language is read as Tamil.
        assertEquals(Arrays.asList(904, 902, 901), ids(articles.getAllArticlesByDescenDateTime("Tamil")));
        assertEquals(Arrays.asList(901), ids(articles.getArticleByID("1", "Tamil")));
        // Categories 1 and 3 in Tamil give 904 and then 901, newest first; 903 is in category 1
        // but English.
        assertEquals(Arrays.asList(904, 901), ids(articles.getSelectedCategoryArticleByID(Arrays.asList("1", "3"), "Tamil")));
        // The word rain matches 901 in Tamil; 903 also carries #rain but is English.
        assertEquals(Arrays.asList(901), ids(articles.getTrendingArticles("Tamil", "rain")));
        UpdatedArticleTable edited = articles.getAllArticlesByArticleid(902).get(0);
        assertEquals("Markets close higher", edited.getArticleTitle());
        assertEquals("d902", edited.getArticleDesc());
        assertEquals("a902.png", edited.getArticleImg());
        assertEquals("2", edited.getCategoryId());
        assertTrue(articles.isArticleExist(902));
        articles.deleteArticle(902);
        assertFalse(articles.isArticleExist(902));
        assertEquals(3, articles.getCount());
    }

    @Test
    public void bookmarksLikesAndCategoriesAreStoredAndReadBack() throws Exception {
        NewsCategory reply = new Gson().fromJson("{'clist':[{'cid':'1000','cname':'All News','icon':'18'},{'cid':'3','cname':'Sports'}]}"
                .replace('\'', '"'), NewsCategory.class);
        for (CategoryDetails c : reply.getClist()) {
            repo().repoCategories.insert(new Category().fromJSON(new JSONObject(new Gson().toJson(c))));
        }
        // The second category in the reply has no icon.
        List<Category> categories = repo().repoCategories.getAll();
        assertEquals(2, repo().repoCategories.getCount());
        assertEquals("All News", categories.get(0).getCategoryName());
        assertEquals("18", categories.get(0).getIcon());
        // A category stored without an icon reads back as "0".
        assertEquals("0", categories.get(1).getIcon());

        // Three articles, two Tamil in categories 1 and 2 and one English in category 1, each
        // stored as both a bookmark and a like.
        String[][] rows = {{"901", "1", "Tamil", "Rain"}, {"902", "2", "Tamil", "Markets"}, {"903", "1", "English", "Rain"}};
        for (String[] r : rows) {
            Bookmark b = new Bookmark();
            UpdatedLikeTable l = new UpdatedLikeTable();
            b.setArticleId(Integer.valueOf(r[0]));
            l.setArticleId(Integer.valueOf(r[0]));
            b.setCategoryId(r[1]);
            l.setCategoryId(r[1]);
            b.setLanguage(r[2]);
            l.setLanguage(r[2]);
            b.setArticleTitle(r[3]);
            l.setArticleTitle(r[3]);
            repo().repoBookmarks.insert(b);
            repo().repoLike.insert(l);
        }
        List<Bookmark> marks = repo().repoBookmarks.getAll("Tamil");
        List<UpdatedLikeTable> likes = repo().repoLike.getAll("Tamil");
        assertEquals(2, marks.size());
        assertEquals(2, likes.size());
        // The first Tamil bookmark is 902, the later insert, so getAll lists newer rows first.
        // fromBookmark and fromLike turn the rows back into articles.
        assertEquals("Markets", new UpdatedArticleTable().fromBookmark(marks.get(0)).getArticleTitle());
        assertEquals(Integer.valueOf(902), new UpdatedArticleTable().fromLike(likes.get(0)).getArticleId());
        assertEquals(1, repo().repoBookmarks.getArticleBycIDandaID("1", "901").size());
        assertEquals(1, repo().repoLike.getArticleBycIDandaID("1", "901").size());
        // Unlike getAll, this returns all three like rows, the English one included.
        assertEquals(3, repo().repoLike.getNotLikedArticle().size());
        // deleteById takes the article id as a string and removes that article's row from each
        // table.
        repo().repoBookmarks.deleteById("901");
        repo().repoLike.deleteById("901");
        assertTrue(repo().repoBookmarks.getArticleBycIDandaID("1", "901").isEmpty());
        assertTrue(repo().repoLike.getArticleBycIDandaID("1", "901").isEmpty());
        // Deleting 901 leaves the 902 and 903 bookmarks, and the count includes the English one.
        assertEquals(2, repo().repoBookmarks.getCount());
    }

    /** Every case (0 to 10 ids) of selectedCatgeoryWhereQuery: (categoryId = any id) AND language. */
    @Test
    public void multiCategoryClauseKeepsCategoriesAndLanguage() throws Exception {
        List<String> rows = new ArrayList<>();
        // Articles 911 to 920 are Tamil in categories 1 to 10, dated the 11th to the 20th. English
        // 930 in category 1 must never appear.
        for (int c = 1; c <= 10; c++) rows.add(article(910 + c, "" + c, "Tamil", "T" + c, "", "2024-02-" + (10 + c) + " 09:00:00"));
        rows.add(article(930, "1", "English", "E", "", "2024-03-01 09:00:00"));
        store(rows.toArray(new String[0]));
        List<String> cids = new ArrayList<>();
        List<Integer> expected = new ArrayList<>();
        // An empty id list gives no rows rather than every Tamil article.
        assertTrue(repo().repoArticles.getSelectedCategoryArticleByID(cids, "Tamil").isEmpty());
        for (int n = 1; n <= 10; n++) {
            cids.add("" + n);
            // Each added category's article is newer than those before it, so it goes to the
            // front: ids 1 and 2 expect 912, 911.
            expected.add(0, 910 + n);
            // The message shows which id list failed.
            assertEquals("ids " + cids, expected, ids(repo().repoArticles.getSelectedCategoryArticleByID(cids, "Tamil")));
        }
    }
}

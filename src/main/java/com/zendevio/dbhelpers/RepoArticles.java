/*
 * Reads and writes article rows through an ORMLite DAO taken from the database helper: inserts, an
 * upsert, deletes, and queries filtered by category, language, tag, title prefix or id and ordered
 * by articleId or cdate. Each method catches its SQL failures and prints them, so a failed query
 * gives null instead of a list, a failed count gives 0 and a failed existence check gives false.
 * getSelectedCategoryArticleByID builds an ordered where clause and hands it to
 * selectedCatgeoryWhereQuery, which adds the category and language conditions before the query
 * runs.
 */
package com.zendevio.dbhelpers;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.zendevio.model.UpdatedArticleTable;
import com.zendevio.util.NewsAppUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RepoArticles {
    /**
     * If getDao throws in the constructor this stays null, and the methods that catch only
     * SQLException then throw NullPointerException.
     */
    Dao<UpdatedArticleTable, Integer> articleDao;

    public RepoArticles(DatabaseHelper dbhelper) {
        try {
            articleDao = dbhelper.getDao(UpdatedArticleTable.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int insert(UpdatedArticleTable article) {
        int count = 0;
        try {
            // ORMLite's create returns the number of rows written, so a successful insert gives 1
            // and a caught failure leaves 0.
            count = articleDao.create(article);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Upserts by primary key: extractId reads the article's id, and idExists decides between
     * update and create. Every path returns 0, so the result never tells the caller whether a row
     * changed.
     */
    public int update(UpdatedArticleTable article) {
        int count;
        try {
            Integer id = articleDao.extractId(article);
            NewsAppUtil.logMessage("splash activity update", " update article id is: "+id);
            if (id != null && articleDao.idExists(id))
                count = articleDao.update(article);
            else {
                count = articleDao.create(article);
                new Dao.CreateOrUpdateStatus(true, false, count);
                return 0;
            }
            new Dao.CreateOrUpdateStatus(false, true, count);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns 0 whether it created a row, skipped an existing one or failed; exceptions other than
     * SQLException are swallowed without being printed.
     */
    public int updateNotification(UpdatedArticleTable article) {
        try {
            Integer id = articleDao.extractId(article);
            // only inserts articles that are not stored yet; existing ones are left untouched
            if (id == null || !articleDao.idExists(id)) {
                int count = articleDao.create(article);
                new Dao.CreateOrUpdateStatus(true, false, count);
                return 0;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }catch (Exception e) {

        }
        return 0;
    }

    public List<UpdatedArticleTable> getAll() {
        List<UpdatedArticleTable> list = null;
        try {
            list = articleDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<UpdatedArticleTable> getAllArticlesById() {
        List<UpdatedArticleTable> list = null;
        try {
            // Ascending articleId; getAllArticlesDescenOrderById and getAllArticles run the same
            // query in descending order.
            list = articleDao.queryBuilder().orderBy("articleId", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

  public List<UpdatedArticleTable> getAllArticlesDescenOrderById() {
        List<UpdatedArticleTable> list = null;
        try {
            list = articleDao.queryBuilder().orderBy("articleId", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }


    public List<UpdatedArticleTable> getAllArticlesByDateTime() {
        List<UpdatedArticleTable> list = null;
        try {
            // Only rows whose insert_type equals the string "0" are returned, with the oldest
            // cdate first.
            list = articleDao.queryBuilder().orderBy("cdate", true).where().eq("insert_type","0").query();
            Log.d("ArtcileListByDate",""+list);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }


  public List<UpdatedArticleTable> getAllArticlesByDescenDateTime(String language) {
        List<UpdatedArticleTable> list = null;
        try {
            // Newest cdate first, limited to one language; the loop that follows only reads each
            // description and changes nothing.
            list = articleDao.queryBuilder().orderBy("cdate", false).where().eq("language",language).query();
            for(int m=0;m<list.size();m++){
                list.get(m).getArticleDesc();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }


    public List<UpdatedArticleTable> getAllArticles() {
        List<UpdatedArticleTable> list = null;
        try {
            list = articleDao.queryBuilder().orderBy("articleId", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public long getCount() {
        long count = 0;
        try {
            count = articleDao.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    public List<UpdatedArticleTable> getArticleByID(String id, String language) {
        List<UpdatedArticleTable> list = null;
        try {
            // Filters on categoryId, not articleId, and adds a language condition; the newest
            // cdate comes first.
            list = articleDao.queryBuilder().orderBy("cdate", false).where().eq("categoryId", id).and().eq("language", language).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }


    public List<UpdatedArticleTable> getSelectedCategoryArticleByID(List<String> idList, String language) {
        List<UpdatedArticleTable> list = null;
        try {

            // Ordering is set before where(), so the result is sorted by cdate descending whatever
            // clauses selectedCatgeoryWhereQuery adds.
            Where<UpdatedArticleTable, Integer> builder = articleDao.queryBuilder().orderBy("cdate", false).where();
            list = selectedCatgeoryWhereQuery(idList, builder, language).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Appends the category and language conditions to the given builder and returns that same
     * builder. For one to nine ids it writes explicit equality clauses; every other size uses IN.
     * The builder is also returned after a SQLException, which is only printed.
     */
    public Where<UpdatedArticleTable, Integer> selectedCatgeoryWhereQuery(List<String> idList, Where<UpdatedArticleTable, Integer> builder, String language) {
        try {
            switch (idList.size()) {
                // An empty list, or one with more than nine ids, takes the same clause as an IN
                // list; an empty one matches no article.
                case 0:
                default:
                    builder.in("categoryId", idList).and().eq("language", language);
                    break;
                case 1:
                    builder.eq("categoryId", idList.get(0)).and().eq("language", language);
                    break;
                case 2:
                    // Each eq pushes a clause and or combines the pushed clauses. For ids
                    // ["3","7"] the result is (categoryId = '3' OR categoryId = '7') AND language
                    // = ?.
                    builder.or(builder.eq("categoryId", idList.get(0)), builder.eq("categoryId", idList.get(1))).and().eq("language", language);
                    break;
                case 3:
                    builder.or(builder.eq("categoryId", idList.get(0)), builder.eq("categoryId", idList.get(1)), builder.eq("categoryId", idList.get(2))).and().eq("language", language);
                    break;
                case 4:
                    builder.or(builder.eq("categoryId", idList.get(0)), builder.eq("categoryId", idList.get(1)), builder.eq("categoryId", idList.get(2)), builder.eq("categoryId", idList.get(3))).and().eq("language", language);
                    break;
                case 5:
                    builder.or(builder.eq("categoryId", idList.get(0)), builder.eq("categoryId", idList.get(1)), builder.eq("categoryId", idList.get(2)), builder.eq("categoryId", idList.get(3)), builder.eq("categoryId", idList.get(4))).and().eq("language", language);
                    break;
                case 6:
                    builder.or(builder.eq("categoryId", idList.get(0)), builder.eq("categoryId", idList.get(1)), builder.eq("categoryId", idList.get(2)), builder.eq("categoryId", idList.get(3)), builder.eq("categoryId", idList.get(4)), builder.eq("categoryId", idList.get(5))).and().eq("language", language);
                    break;
                case 7:
                    builder.or(builder.eq("categoryId", idList.get(0)), builder.eq("categoryId", idList.get(1)), builder.eq("categoryId", idList.get(2)), builder.eq("categoryId", idList.get(3)), builder.eq("categoryId", idList.get(4)), builder.eq("categoryId", idList.get(5)), builder.eq("categoryId", idList.get(6))).and().eq("language", language);
                    break;
                case 8:
                    builder.or(builder.eq("categoryId", idList.get(0)), builder.eq("categoryId", idList.get(1)), builder.eq("categoryId", idList.get(2)), builder.eq("categoryId", idList.get(3)), builder.eq("categoryId", idList.get(4)), builder.eq("categoryId", idList.get(5)), builder.eq("categoryId", idList.get(6)), builder.eq("categoryId", idList.get(7))).and().eq("language", language);
                    break;
                case 9:
                    builder.or(builder.eq("categoryId", idList.get(0)), builder.eq("categoryId", idList.get(1)), builder.eq("categoryId", idList.get(2)), builder.eq("categoryId", idList.get(3)), builder.eq("categoryId", idList.get(4)), builder.eq("categoryId", idList.get(5)), builder.eq("categoryId", idList.get(6)), builder.eq("categoryId", idList.get(7)), builder.eq("categoryId", idList.get(8))).and().eq("language", language);
                    break;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return builder;
    }


    public ArrayList<UpdatedArticleTable> getArticleByName(String inputTitle) {
        ArrayList<UpdatedArticleTable> tableArrayList = null;
        try {
            // The pattern is the lowercased input followed by %, so "Cri" becomes "cri%" and
            // matches titles that start with it. A null input or any failure returns null.
            tableArrayList = (ArrayList<UpdatedArticleTable>) articleDao.queryBuilder().where().like("atitle", inputTitle.toLowerCase() + "%").query();
        } catch (Exception e) {
            return tableArrayList;
        }
        return tableArrayList;
    }

    public int delete(UpdatedArticleTable article) {
        int count = 0;
        try {
            count = articleDao.delete(article);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Deletes every row whose articleId matches. It returns 1 after any run without an exception,
     * even when no row matched, and 0 only on SQLException.
     */
    public int deleteArticle(Integer articleId) {
        try {
            DeleteBuilder<UpdatedArticleTable, Integer> deleteBuilder = articleDao.deleteBuilder();
            Where<UpdatedArticleTable, Integer> where = deleteBuilder.where();
            where.eq("articleId", articleId);
            deleteBuilder.delete();
            return 1;
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }

    }

    public List<UpdatedArticleTable> getTrendingArticles(String language, String tag) {
        List<UpdatedArticleTable> list = null;
        try {
            // The tag is matched as a substring, so "sport" also matches an articleTag of
            // "esports,news". The loop afterwards only logs each description.
            list = articleDao.queryBuilder().orderBy("cdate", false).where().eq("language", language).and().like("articleTag", "%" + tag + "%").query();
            Log.d("ArtcileListByDescenDate",""+list);
            for(int m=0;m<list.size();m++){
                String lastArticleUpdated = list.get(m).getArticleDesc();
                Log.d("lastArticleUpdatedDesc",""+lastArticleUpdated);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;



    }



    public List<UpdatedArticleTable> getAllArticlesByArticleid(Integer articelId) {
        List<UpdatedArticleTable> list = null;
        try {
            list = articleDao.queryBuilder().orderBy("cdate", false).where().eq("articleId", articelId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }


     /**
      * A null id returns false without a query, and a SQLException also gives false.
      */
     public  boolean isArticleExist(Integer articelId){
        if(articelId!=null ) {
            try {
                if( articleDao.idExists(articelId)) {
                    return true;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return false;
     }
}

/*
 * Creates and migrates the app's SQLite database through ORMLite, at schema version 7. The two
 * SQLiteOpenHelper callbacks give their database to the ORMLite connection source as a special
 * connection, then run a private onCreate that builds the five tables, or a private onUpgrade that
 * chooses migration steps by the old version. Versions 1 and 2 get a full rewrite that copies old
 * article and like rows into the updated tables. Versions 3 and later run the add-column steps,
 * each of which issues raw ALTER statements and backfills values. The other methods cover DAO
 * lookup, clearing a table, descending-id queries, and the insert or create-or-update helpers
 * those steps use.
 */
package com.zendevio.dbhelpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.android.DatabaseTableConfigUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;
import com.zendevio.model.Article;
import com.zendevio.model.Bookmark;
import com.zendevio.model.Category;
import com.zendevio.model.Like;
import com.zendevio.model.OfflineScreenAPI;
import com.zendevio.model.UpdatedArticleTable;
import com.zendevio.model.UpdatedLikeTable;
import com.zendevio.util.NewsAppUtil;

import java.sql.SQLException;
import java.util.List;

/**
 * DatabaseHelper to create db for app level. Existing user data is kept and migrated
 * to the current schema in the onUpgrade method.
 */

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion, so
     * each new version needs a matching branch in the private onUpgrade.
     */
    private static final int DATABASE_VERSION = 7;
    private static final String DATABASE_NAME = "grocery.db";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Field initializers run after the super constructor, so this wraps the fully built helper;
     * ORMLite opens its database through this helper unless a special connection is saved.
     */
    protected AndroidConnectionSource connectionSource = new AndroidConnectionSource(
            this);

    @Override
    public void onCreate(SQLiteDatabase database) {
        // While SQLiteOpenHelper is still opening the database, asking the helper for it again
        // fails as a recursive call, so the database passed in is wrapped and saved as the special
        // connection that TableUtils and the DAOs then use. A connection that is already saved is
        // reused and left in place.
        DatabaseConnection conn = connectionSource.getSpecialConnection();
        boolean clearSpecial = false;
        if (conn == null) {
            conn = new AndroidDatabaseConnection(database, true);
            try {
                connectionSource.saveSpecialConnection(conn);
                clearSpecial = true;
            } catch (SQLException e) {
                throw new IllegalStateException("Could not save special connection", e);
            }
        }
        try {
            onCreate();
        } finally {
            // Cleared in finally, and only when this call saved it, so a failed create leaves no
            // stale connection on the source.
            if (clearSpecial) {
                connectionSource.clearSpecialConnection(conn);
            }
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Same special-connection handling as the create callback, so every migration statement
        // runs on the database being upgraded.
        DatabaseConnection conn = connectionSource.getSpecialConnection();
        boolean clearSpecial = false;
        if (conn == null) {
            conn = new AndroidDatabaseConnection(database, true);
            try {
                connectionSource.saveSpecialConnection(conn);
                clearSpecial = true;
            } catch (SQLException e) {
                throw new IllegalStateException("Could not save special connection", e);
            }
        }
        try {
            onUpgrade(oldVersion, newVersion);
        } finally {
            if (clearSpecial) {
                connectionSource.clearSpecialConnection(conn);
            }
        }
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * Here add the creation of each tables
     */
    private void onCreate() {

        try {
            // Each table is built from its entity class; any SQLException is rethrown unchecked
            // and propagates out of the database open.
            TableUtils.createTable(connectionSource, Category.class);
            TableUtils.createTable(connectionSource, UpdatedArticleTable.class);
            TableUtils.createTable(connectionSource, Bookmark.class);
            TableUtils.createTable(connectionSource, UpdatedLikeTable.class);
            TableUtils.createTable(connectionSource, OfflineScreenAPI.class);

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Called when the database version changes. Modifies the tables while keeping their
     * existing contents, and moves old article and like data to the updated tables.
     *
     * @param oldVersion
     * @param newVersion
     */
    private void onUpgrade(int oldVersion, int newVersion) {
        Dao bookmarkDao, likeDao, articleDao;
        try {
            /*
             * The old article and like tables are replaced by updatedArticle and updatedLike.
             * Their data is copied to the new tables, then the old tables are dropped.
             */
            switch (oldVersion) {

                case 1:
                case 2:
                    bookmarkDao = getDao(Bookmark.class);
                    likeDao = getDao(Like.class);
                    articleDao = getDao(Article.class);
                    // The old tables get their new columns before any of their rows are read back
                    // through the entities.
                    String addCol = "ALTER TABLE 'article' ADD COLUMN image_album VARCHAR DEFAULT 'Tamil';";
                    articleDao.executeRaw(addCol);
                    addCol = "ALTER TABLE 'article' ADD COLUMN  scloud VARCHAR;";
                    articleDao.executeRaw(addCol);
                    addCol = "ALTER TABLE 'article' ADD COLUMN  language VARCHAR;";
                    articleDao.executeRaw(addCol);

                    addCol = "ALTER TABLE 'article' ADD COLUMN  author VARCHAR;";
                    articleDao.executeRaw(addCol);
                    addCol = "ALTER TABLE 'article' ADD COLUMN  authorDetails VARCHAR;";
                    articleDao.executeRaw(addCol);

                    addCol = "ALTER TABLE 'bookmark' ADD COLUMN scloud VARCHAR;";
                    bookmarkDao.executeRaw(addCol);
                    addCol = "ALTER TABLE 'bookmark' ADD COLUMN image_album VARCHAR;";
                    bookmarkDao.executeRaw(addCol);
                    addCol = "ALTER TABLE 'bookmark' ADD COLUMN language VARCHAR;";
                    bookmarkDao.executeRaw(addCol);

                    addCol = "ALTER TABLE 'like' ADD COLUMN scloud VARCHAR;";
                    likeDao.executeRaw(addCol);
                    addCol = "ALTER TABLE 'like' ADD COLUMN image_album VARCHAR;";
                    likeDao.executeRaw(addCol);
                    addCol = "ALTER TABLE 'like' ADD COLUMN language VARCHAR;";
                    likeDao.executeRaw(addCol);
                    addCol = "ALTER TABLE 'like' ADD COLUMN author VARCHAR;";
                    likeDao.executeRaw(addCol);
                    addCol = "ALTER TABLE 'like' ADD COLUMN authorDetails VARCHAR;";
                    likeDao.executeRaw(addCol);


                    // The new tables are built from the current entity classes, so they already
                    // hold every column up to version 7.
                    TableUtils.createTable(connectionSource, UpdatedArticleTable.class);
                    TableUtils.createTable(connectionSource, UpdatedLikeTable.class);

                    Dao updatedArticleDao = getDao(UpdatedArticleTable.class);
                    Dao updatedLikeDao = getDao(UpdatedLikeTable.class);

                    //migrate old article data to new article table
                    List<Article> articleList = getAllArticles(articleDao);
                    // Each old article is converted with fromArticle and inserted; getAllArticles
                    // yields them in descending articleId order.
                    for (Article article : articleList) {
                        insert(updatedArticleDao, new UpdatedArticleTable().fromArticle(article));
                    }
                    //drop the old article table
                    TableUtils.dropTable(connectionSource, Article.class, true);

                    // likeId has to exist before getAll runs, since that query orders by it and
                    // SQLite rejects ORDER BY on a missing column.
                    addCol = "ALTER TABLE 'like' ADD COLUMN likeId INTEGER;";
                    likeDao.executeRaw(addCol);

                    //migrate old like data to new like table
                    List<Like> likeList = getAll(likeDao);
                    for (Like like : likeList) {
                        insertLike(updatedLikeDao, new UpdatedLikeTable().fromLike(like));
                    }

                    // The old like table is dropped only after all its rows are copied.
                    TableUtils.dropTable(connectionSource, Like.class, true);

                    // The new tables were created with every later column (the copies carry
                    // insert_type '0' and emoji_id '1'), so the add steps would fail on their
                    // first ALTER; only bookmark and the offline screen table still need theirs.
                    addCol = "ALTER TABLE 'bookmark' ADD COLUMN emoji_id VARCHAR;";
                    bookmarkDao.executeRaw(addCol);
                    addCol = "ALTER TABLE 'bookmark' ADD COLUMN fblike_id VARCHAR;";
                    bookmarkDao.executeRaw(addCol);
                    // Rows of these versions predate the language choice and the reactions.
                    updatedArticleDao.executeRaw("UPDATE 'updatedArticle' SET language = ?", "Tamil");
                    updatedLikeDao.executeRaw("UPDATE 'updatedLike' SET language = ?", "Tamil");
                    bookmarkDao.executeRaw("UPDATE 'bookmark' SET language = ?, emoji_id = ?", "Tamil", "1");
                    // The offline screen table is created at the end of this path, after the
                    // bookmark columns and backfills.
                    TableUtils.createTable(connectionSource, OfflineScreenAPI.class);
                    break;

                // Add new language column in database
                case 3:
                    // Order matters: addInsertType runs last in every branch because it reads
                    // whole article rows, which needs the columns added by the earlier steps.
                    addLanguageColumn();
                    addEmojiColumn();
                    addFbLikeId();
                    addInsertType();
                    break;
                case 4:
                    addEmojiColumn();
                    addFbLikeId();
                    addInsertType();
                    break;

                // When any ALTER in a step fails, for example on a column that already exists,
                // that step stops at that statement and the later steps still run.
                default:
                    addEmojiColumn();
                    addFbLikeId();
                    addInsertType();
            }
        } catch (SQLException e) {
            NewsAppUtil.logMessage(DatabaseHelper.class.getName(), "Can't drop databases " + e);
            // Rethrown unchecked so the upgrade fails instead of finishing with only part of this
            // path applied.
            throw new RuntimeException(e);
        }
    }

    /**
     * getting dao
     */
    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
        Dao<?, ?> dao;
        // DaoManager caches DAOs per connection source and class, so repeated calls return the
        // same instance.
        dao = DaoManager.lookupDao(connectionSource, clazz);
        if (dao == null) {
            DatabaseTableConfig<T> tableConfig;
            // When a table config can be built from the annotations it is used; when this returns
            // null the DAO is built directly from the class.
            tableConfig = DatabaseTableConfigUtil.fromClass(connectionSource, clazz);
            if (tableConfig == null) {
                dao = DaoManager.createDao(connectionSource, clazz);
            } else {
                dao = DaoManager.createDao(connectionSource, tableConfig);
            }
        }
        // Unchecked: D is whatever type the caller assigns the result to, so a mismatched target
        // fails with ClassCastException at the call site.
        @SuppressWarnings("unchecked") D castDao = (D) dao;
        return castDao;
    }


    public <T> void clearTable(Class<T> clazz) {
        try {
            // Deletes every row but keeps the table; SQL failures are rethrown as
            // RuntimeException.
            TableUtils.clearTable(connectionSource, clazz);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Adds language, author and authorDetails to the two updated tables and language to bookmark,
     * then sets language to "Tamil" on every row. Any exception is printed and swallowed, so a
     * failed ALTER ends this step early without stopping the upgrade.
     */
    public void addLanguageColumn() {
        try {
            Dao bookmarkDao;
            bookmarkDao = getDao(Bookmark.class);
            Dao likeDao, articleDao;

            likeDao = getDao(UpdatedLikeTable.class);
            articleDao = getDao(UpdatedArticleTable.class);

            String addCol = "ALTER TABLE 'updatedArticle' ADD COLUMN language VARCHAR;";
            articleDao.executeRaw(addCol);
            addCol = "ALTER TABLE 'bookmark' ADD COLUMN language VARCHAR;";
            bookmarkDao.executeRaw(addCol);
            addCol = "ALTER TABLE 'updatedLike' ADD COLUMN language VARCHAR;";
            likeDao.executeRaw(addCol);

            addCol = "ALTER TABLE 'updatedArticle' ADD COLUMN author VARCHAR;";
            articleDao.executeRaw(addCol);
            addCol = "ALTER TABLE 'updatedLike' ADD COLUMN author VARCHAR;";
            likeDao.executeRaw(addCol);

            addCol = "ALTER TABLE 'updatedArticle' ADD COLUMN authorDetails VARCHAR;";
            articleDao.executeRaw(addCol);
            addCol = "ALTER TABLE 'updatedLike' ADD COLUMN authorDetails VARCHAR;";
            likeDao.executeRaw(addCol);


            // The backfills are column updates: reading whole rows through the entities fails
            // while the later steps' columns (emoji_id, fblike_id, insert_type) are still missing.
            likeDao.executeRaw("UPDATE 'updatedLike' SET language = ?", "Tamil");
            articleDao.executeRaw("UPDATE 'updatedArticle' SET language = ?", "Tamil");
            bookmarkDao.executeRaw("UPDATE 'bookmark' SET language = ?", "Tamil");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds emoji_id to the two updated tables and to bookmark, sets it to "1" on every row, then
     * creates the offline screen table; all of this shares one try, so a failed ALTER also skips
     * the table creation.
     */
    public void addEmojiColumn() {
        try {
            Dao bookmarkDao;
            bookmarkDao = getDao(Bookmark.class);
            Dao likeDao, articleDao;

            likeDao = getDao(UpdatedLikeTable.class);
            articleDao = getDao(UpdatedArticleTable.class);

            String addCol = "ALTER TABLE 'updatedArticle' ADD COLUMN emoji_id VARCHAR;";
            articleDao.executeRaw(addCol);
            addCol = "ALTER TABLE 'bookmark' ADD COLUMN emoji_id VARCHAR;";
            bookmarkDao.executeRaw(addCol);
            addCol = "ALTER TABLE 'updatedLike' ADD COLUMN emoji_id VARCHAR;";
            likeDao.executeRaw(addCol);

            // Column updates, as in addLanguageColumn (fblike_id and insert_type may not exist yet).
            likeDao.executeRaw("UPDATE 'updatedLike' SET emoji_id = ?", "1");
            articleDao.executeRaw("UPDATE 'updatedArticle' SET emoji_id = ?", "1");
            bookmarkDao.executeRaw("UPDATE 'bookmark' SET emoji_id = ?", "1");

            TableUtils.createTable(connectionSource, OfflineScreenAPI.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds fblike_id to the three tables with no backfill, so existing rows hold null there.
     */
    public void addFbLikeId() {
        try {
            Dao bookmarkDao;
            bookmarkDao = getDao(Bookmark.class);
            Dao likeDao, articleDao;

            likeDao = getDao(UpdatedLikeTable.class);
            articleDao = getDao(UpdatedArticleTable.class);

            String addCol = "ALTER TABLE 'updatedArticle' ADD COLUMN fblike_id VARCHAR;";
            articleDao.executeRaw(addCol);
            addCol = "ALTER TABLE 'bookmark' ADD COLUMN fblike_id VARCHAR;";
            bookmarkDao.executeRaw(addCol);
            addCol = "ALTER TABLE 'updatedLike' ADD COLUMN fblike_id VARCHAR;";
            likeDao.executeRaw(addCol);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds insert_type to updatedArticle, then reads every row through the entity and writes "0"
     * into it, one update per row; the whole-row read needs emoji_id and fblike_id present, which
     * is why the upgrade calls this step last.
     */
    public void addInsertType() {
        try {
            Dao articleDao;

            articleDao = getDao(UpdatedArticleTable.class);

            String addCol = "ALTER TABLE 'updatedArticle' ADD COLUMN insert_type VARCHAR;";
            articleDao.executeRaw(addCol);

            // An empty table leaves the loop with nothing to do.
            List<UpdatedArticleTable> updatedArticleList = getAllOldArticles(articleDao);
            for (UpdatedArticleTable updatedArticle : updatedArticleList) {
                updatedArticle.setInsert_type("0");
                update(articleDao, updatedArticle);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //To add authorName column in Article and Like database tables

    public void addAuthorNameColumn() {
        // Adds author to both updated tables, then rewrites each like row and then each article
        // row with the values just read, through updateLike and update.
        try {
            Dao likeDao, articleDao;

            likeDao = getDao(UpdatedLikeTable.class);
            articleDao = getDao(UpdatedArticleTable.class);

            String addCol = "ALTER TABLE 'updatedArticle' ADD COLUMN author VARCHAR;";
            articleDao.executeRaw(addCol);
            addCol = "ALTER TABLE 'updatedLike' ADD COLUMN author VARCHAR;";
            likeDao.executeRaw(addCol);

            List<UpdatedLikeTable> articleLikeList = getAllLikeOldArticles(likeDao);
            for (UpdatedLikeTable like : articleLikeList) {
                updateLike(likeDao, like);
            }

            List<UpdatedArticleTable> updatedArticleList = getAllOldArticles(articleDao);
            for (UpdatedArticleTable updatedArticle : updatedArticleList) {
                update(articleDao, updatedArticle);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //To add authorDetails column in Article and Like database tables

    public void addAuthorDetailsColumn() {
        // Same pattern as addAuthorNameColumn, for the authorDetails column.
        try {
            Dao likeDao, articleDao;

            likeDao = getDao(UpdatedLikeTable.class);
            articleDao = getDao(UpdatedArticleTable.class);

            String addCol = "ALTER TABLE 'updatedArticle' ADD COLUMN authorDetails VARCHAR;";
            articleDao.executeRaw(addCol);
            addCol = "ALTER TABLE 'updatedLike' ADD COLUMN authorDetails VARCHAR;";
            likeDao.executeRaw(addCol);

            List<UpdatedLikeTable> articleLikeList = getAllLikeOldArticles(likeDao);
            for (UpdatedLikeTable like : articleLikeList) {
                updateLike(likeDao, like);
            }

            List<UpdatedArticleTable> updatedArticleList = getAllOldArticles(articleDao);
            for (UpdatedArticleTable updatedArticle : updatedArticleList) {
                update(articleDao, updatedArticle);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public List<Article> getAllArticles(Dao<Article, Integer> dao) {
        try {
            QueryBuilder<Article, Integer> builder = dao.queryBuilder();
            // false sorts descending, so the highest articleId comes first; on SQLException the
            // stack trace is printed and null is returned.
            return builder.orderBy("articleId", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<UpdatedArticleTable> getAllOldArticles(Dao<UpdatedArticleTable, Integer> dao) {
        try {
            QueryBuilder<UpdatedArticleTable, Integer> builder = dao.queryBuilder();
            // Same descending articleId order and null-on-failure as getAllArticles, for
            // updatedArticle rows.
            return builder.orderBy("articleId", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<UpdatedLikeTable> getAllLikeOldArticles(Dao<UpdatedLikeTable, Integer> dao) {
        try {
            QueryBuilder<UpdatedLikeTable, Integer> builder = dao.queryBuilder();
            // Same ordering and failure result, for updatedLike rows.
            return builder.orderBy("articleId", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<Bookmark> getAllBookmarkOldArticles(Dao<Bookmark, Integer> dao) {
        try {
            QueryBuilder<Bookmark, Integer> builder = dao.queryBuilder();
            // Same ordering and failure result, for bookmark rows.
            return builder.orderBy("articleId", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<Like> getAll(Dao<Like, Integer> dao) {
        try {
            QueryBuilder<Like, Integer> builder = dao.queryBuilder();
            // Orders by likeId, descending; returns null on SQLException.
            return builder.orderBy("likeId", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int insert(Dao<UpdatedArticleTable, Integer> dao, UpdatedArticleTable table) {
        try {
            // Returns the row count from create, 1 for a single inserted row, or 0 when the insert
            // throws.
            return dao.create(table);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int insertLike(Dao<UpdatedLikeTable, Integer> dao, UpdatedLikeTable table) {
        try {
            // Same as insert, for like rows.
            return dao.create(table);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int update(Dao<UpdatedArticleTable, Integer> dao, UpdatedArticleTable article) {
        try {

            // Get the id from the POJO class
            Integer id = dao.extractId(article);
            /*
             * If id isnt null and exists, update the row
             * If id doesnt exist, insert it
             */
            if (id != null && dao.idExists(id)) {
                int rows = dao.update(article);
                new Dao.CreateOrUpdateStatus(false, true, rows);
            } else {
                int rows = dao.create(article);
                new Dao.CreateOrUpdateStatus(true, false, rows);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int updateLike(Dao<UpdatedLikeTable, Integer> dao, UpdatedLikeTable article) {
        try {

            // Get the id from the POJO class
            Integer id = dao.extractId(article);
            /*
             * If id isnt null and exists, update the row
             * If id doesnt exist, insert it
             */
            if (id != null && dao.idExists(id)) {
                int rows = dao.update(article);
                new Dao.CreateOrUpdateStatus(false, true, rows);
            } else {
                int rows = dao.create(article);
                new Dao.CreateOrUpdateStatus(true, false, rows);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int updateBookmark(Dao<Bookmark, Integer> dao, Bookmark article) {
        try {

            // Get the id from the POJO class
            Integer id = dao.extractId(article);
            /*
             * If id isnt null and exists, update the row
             * If id doesnt exist, insert it
             */
            if (id != null && dao.idExists(id)) {
                int rows = dao.update(article);
                new Dao.CreateOrUpdateStatus(false, true, rows);
            } else {
                int rows = dao.create(article);
                new Dao.CreateOrUpdateStatus(true, false, rows);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

}

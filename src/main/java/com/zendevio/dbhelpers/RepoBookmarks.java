/*
 * Stores bookmarked articles through an ORMLite DAO for Bookmark rows. It inserts, updates and
 * deletes by entity, looks rows up by articleId, by articleId with categoryId, or by title prefix,
 * and lists them per language. SQL failures are printed and become null lists or counts of 0, so
 * callers must check for null before iterating a result.
 */
package com.zendevio.dbhelpers;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.zendevio.model.Bookmark;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RepoBookmarks {
	Dao<Bookmark, Integer> bookmarkDao;

	public RepoBookmarks(DatabaseHelper dbhelper) {
		try {
			bookmarkDao = dbhelper.getDao(Bookmark.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int insert(Bookmark bookmark) {
		int count = 0;
		try {
			count = bookmarkDao.create(bookmark);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	public int update(Bookmark bookmark) {
		int count = 0;
		try {

			count = bookmarkDao.update(bookmark);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	public List<Bookmark> getAll(String language) {
		List<Bookmark> list = null;
		try {
			// Highest bookmarkId first, limited to one language.
			list = bookmarkDao.queryBuilder().orderBy("bookmarkId", false).where().eq("language", language).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public long getCount() {
		long count = 0;
		try {
			count = bookmarkDao.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	public List<Bookmark> getArticleByID(String id) {
		List<Bookmark> list = null;
		try {
			list = bookmarkDao.queryBuilder().where().eq("articleId", id).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public List<Bookmark> getArticleBycIDandaID(String categoryID, String articleID) {
		List<Bookmark> list = null;
		try {
			// Both articleId and categoryId must match; each is compared as the string passed in.
			list = bookmarkDao.queryBuilder().where().eq("articleId", articleID).and().eq("categoryId", categoryID).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public ArrayList<Bookmark> getArticleByName(String inputTitle) {

		try {
			// The lowercased input followed by % forms a prefix pattern, so "Tech" becomes
			// "tech%". A null input or any query failure returns null.
			return (ArrayList<Bookmark>) bookmarkDao.queryBuilder().where().like("atitle", inputTitle.toLowerCase() + "%").query();
		} catch (Exception e) {
			return null;
		}

	}

	public int delete(Bookmark bookmark) {
		int count = 0;
		try {
			count = bookmarkDao.delete(bookmark);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Removes every bookmark for the articleId. It returns 0 whether rows were removed or the
	 * delete failed.
	 */
	public int deleteById(String articleId) {
		DeleteBuilder<Bookmark, Integer> delertBuilder = bookmarkDao.deleteBuilder();

		try {
			Where<Bookmark, Integer> whereClause = delertBuilder.where();
			whereClause.eq("articleId", articleId);
			delertBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

}

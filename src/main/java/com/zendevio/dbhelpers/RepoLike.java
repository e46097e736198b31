/*
 * Keeps like records for articles in an ORMLite table. It has the same insert, update, delete and
 * lookup shape as the bookmark repository, plus getNotLikedArticle for rows whose fblike_id column
 * is null. Failures are printed or swallowed and show up as null lists or counts of 0.
 */
package com.zendevio.dbhelpers;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.zendevio.model.UpdatedLikeTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RepoLike {
	Dao<UpdatedLikeTable, Integer> likeDao;

	public RepoLike(DatabaseHelper dbhelper) {
		try {
			likeDao = dbhelper.getDao(UpdatedLikeTable.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int insert(UpdatedLikeTable like) {
		int count = 0;
		try {
			count = likeDao.create(like);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	public int update(UpdatedLikeTable like) {
		int count = 0;
		try {

			count = likeDao.update(like);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	public List<UpdatedLikeTable> getAll(String language) {
		List<UpdatedLikeTable> list = null;
		try {
			// Highest likeId first, limited to one language.
			list = likeDao.queryBuilder().orderBy("likeId", false).where().eq("language", language).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public long getCount() {
		long count = 0;
		try {
			count = likeDao.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	public List<UpdatedLikeTable> getArticleByID(String id) {
		List<UpdatedLikeTable> list = null;
		try {
			list = likeDao.queryBuilder().where().eq("articleId", id).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public List<UpdatedLikeTable> getArticleBycIDandaID(String categoryID, String articleID) {
		List<UpdatedLikeTable> list = null;
		try {
			// A row is returned only when both articleId and categoryId equal the given strings.
			list = likeDao.queryBuilder().where().eq("articleId", articleID).and().eq("categoryId", categoryID).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public ArrayList<UpdatedLikeTable> getArticleByName(String inputTitle) {

		try{
		// Prefix match on the lowercased title, so "Tech" becomes "tech%". A null input or any
		// failure returns null instead of an empty list.
		return (ArrayList<UpdatedLikeTable>) likeDao.queryBuilder().where().like("atitle", inputTitle.toLowerCase() + "%").query();
   }catch (Exception e) {
   return null;
  }

	}

	public int delete(UpdatedLikeTable like) {
		int count = 0;
		try {
			count = likeDao.delete(like);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Deletes all like rows for the articleId and returns 0 whatever the outcome.
	 */
	public int deleteById(String articleId) {
		DeleteBuilder<UpdatedLikeTable, Integer> delertBuilder = likeDao.deleteBuilder();

		try {
			Where<UpdatedLikeTable, Integer> whereClause = delertBuilder.where();
			whereClause.eq("articleId", articleId);
			delertBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}






	/**
	 * Selects rows with no fblike_id value. Any exception, including a failed query, returns null
	 * rather than an empty list.
	 */
	public ArrayList<UpdatedLikeTable> getNotLikedArticle() {
		try {
			return (ArrayList<UpdatedLikeTable> ) likeDao.queryBuilder().where().isNull("fblike_id").query();
		}catch (Exception e){
			return null;
		}
	}
}

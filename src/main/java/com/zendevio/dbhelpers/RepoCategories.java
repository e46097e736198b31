package com.zendevio.dbhelpers;

import com.j256.ormlite.dao.Dao;
import com.zendevio.model.Category;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RepoCategories {
    Dao<Category, String> categoryDao;

    /**
     * If getDao fails, categoryDao stays null and every later call throws NullPointerException.
     */
    public RepoCategories(DatabaseHelper dbhelper) {
        try {
            categoryDao = dbhelper.getDao(Category.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the number of rows created, or 0 when the insert fails.
     */
    public int insert(Category category) {
        int count = 0;
        try {
            count = categoryDao.create(category);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * All categories in the order they were stored (the server's order). Never null: a failed
     * query gives an empty list.
     */
    public List<Category> getAll() {
        try {
            return categoryDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public long getCount() {
        long count = 0;
        try {
            count = categoryDao.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }
}

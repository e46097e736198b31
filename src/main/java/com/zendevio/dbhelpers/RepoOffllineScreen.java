/*
 * Queues OfflineScreenAPI records in a local table and reads them back in batches through an
 * ORMLite DAO. insert and delete work one row at a time. getAll returns at most ten rows in
 * ascending screenId order, so calling it again after deleting the returned rows moves through the
 * table in id order. SQL failures are printed and give 0 or null.
 */
package com.zendevio.dbhelpers;

import com.j256.ormlite.dao.Dao;
import com.zendevio.model.OfflineScreenAPI;
import com.zendevio.util.NewsAppUtil;

import java.sql.SQLException;
import java.util.List;

public class RepoOffllineScreen {

    Dao<OfflineScreenAPI, Integer> offlineScreenDao;

    /**
     * If getDao fails, offlineScreenDao stays null and every later call throws
     * NullPointerException.
     */
    public RepoOffllineScreen(DatabaseHelper helper) {
        try {
            offlineScreenDao = helper.getDao(OfflineScreenAPI.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int insert(OfflineScreenAPI offlineScreenAPI) {
        int count = 0;
        try {
            count = offlineScreenDao.create(offlineScreenAPI);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    public int delete(OfflineScreenAPI offlineScreenAPI) {
        int count = 0;
        try {
            count = offlineScreenDao.delete(offlineScreenAPI);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    public List<OfflineScreenAPI> getAll() {
        List<OfflineScreenAPI> offlineScreenAPIList = null;
        try {
            // Lowest screenIds first, capped at ten. With ids 5, 8 and 20 through 40 stored, one
            // call returns 5, 8 and 20 through 27.
            offlineScreenAPIList = offlineScreenDao.queryBuilder().limit(10L).
                    orderBy("screenId", true).query();
            // The log line uses the list's string form, so it shows the rows themselves, not a
            // number.
            NewsAppUtil.logMessage("sendOfflineScreenAPItoServer", "getAll offlineScreenAPIList count is: " + offlineScreenAPIList);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return offlineScreenAPIList;
    }

}

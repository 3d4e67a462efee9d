/*
 * Queries and deletes AddCreationRequest rows through the inherited ORMLite dao, by localId or
 * orderNo, or sorted by createTime or localId. Every method catches SQLException, prints it, and
 * returns null or false, so a caller cannot tell a database error from an empty result.
 */
package com.evvalio.lvying.db.dao;

import android.content.Context;

import com.evvalio.lvying.net.request.AddCreationRequest;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

public class CreationDao extends BaseDao<AddCreationRequest> {

    public CreationDao(Context context) {
        super(context);
    }


    /**
     * Returns all rows sorted by createTime descending, newest first; null on error.
     */
    public List<AddCreationRequest> queryListByCreateTimeDesc() {
        try {
            return dao.queryBuilder()
                    .orderBy("createTime", false)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public AddCreationRequest queryByLocalId(long localId) {
        try {
            return dao.queryBuilder()
                    .where().eq("localId", localId)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only the first match for orderNo is returned; any further rows with the same orderNo are
     * ignored.
     */
    public AddCreationRequest queryByOrderNo(String orderNo) {
        try {
            return dao.queryBuilder()
                    .where().eq("orderNo", orderNo)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /*
    * 查询最新一条生成任务
    * */
    public AddCreationRequest queryNewOne() {
        // Picks the single row with the largest localId; null when the table is empty or the query
        // fails.
        try {
            return dao.queryBuilder()
                    .orderBy("localId", false)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean delByLocalId(long localId) {
        try {
            DeleteBuilder<AddCreationRequest, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("localId", localId);
            int countOfDeleted = deleteBuilder.delete();
            // True only when at least one row was removed: 1 deleted gives true, 0 deleted gives
            // false.
            return countOfDeleted > 0 ? true : false;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
}

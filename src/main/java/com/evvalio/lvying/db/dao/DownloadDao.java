/*
 * Looks up a saved DownloadResponse by its fileName column through the inherited ORMLite dao.
 */
package com.evvalio.lvying.db.dao;

import android.content.Context;

import com.evvalio.lvying.model.DownloadModel;

import java.sql.SQLException;

public class DownloadDao extends BaseDao<DownloadModel.DownloadResponse> {

    public DownloadDao(Context context) {
        super(context);
    }

    public DownloadModel.DownloadResponse findByName(String fileName) {
        DownloadModel.DownloadResponse downloadResponse = null;
        try {
            downloadResponse = dao.queryBuilder().where().eq("fileName", fileName).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Null both when no row has this fileName and when the query threw.
        return downloadResponse;
    }
}

/*
 * Stores the SampleVideo rows of a creation, keyed by creationId plus position, through the
 * inherited ORMLite dao. updateByCreationId works as an upsert: it rewrites the row that matches
 * both keys and falls back to add when no row matched. querySampleByCreationId reads the rows back
 * in position order, and delByCreationId clears them all. SQLException is printed and swallowed.
 */
package com.evvalio.lvying.db.dao;

import android.content.Context;

import com.evvalio.lvying.bean.SampleVideo;
import com.evvalio.lvying.utils.LogUtils2;
import com.google.gson.Gson;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

public class SampleVideoDao extends BaseDao<SampleVideo> {

    public SampleVideoDao(Context context) {
        super(context);
    }

    /*
    * 更新
    * */
    public void updateByCreationId(SampleVideo sampleVideo) {
        try {
            UpdateBuilder<SampleVideo, Integer> updateBuilder = dao.updateBuilder();
            LogUtils2.i("下载至数据库-->"+new Gson().toJson(sampleVideo));
            // A row is identified by the pair, for example creationId 5 with position 2; the other
            // positions of creation 5 are left untouched.
            updateBuilder.where()
                    .eq("creationId", sampleVideo.creationId)
                    .and()
                    .eq("position", sampleVideo.position);
            updateBuilder.updateColumnValue("path", sampleVideo.path);
            updateBuilder.updateColumnValue("position", sampleVideo.position);
            updateBuilder.updateColumnValue("creationId", sampleVideo.creationId);
            updateBuilder.updateColumnValue("album", sampleVideo.album);
            updateBuilder.updateColumnValue("duration", sampleVideo.duration);
            updateBuilder.updateColumnValue("isResplace", sampleVideo.isResplace);
            updateBuilder.updateColumnValue("parentName", sampleVideo.parentName);
            updateBuilder.updateColumnValue("replaceDuration", sampleVideo.replaceDuration);
            updateBuilder.updateColumnValue("isResplace", sampleVideo.isResplace);
            updateBuilder.updateColumnValue("sampleTextStr", sampleVideo.sampleTextStr);
            updateBuilder.updateColumnValue("replaceAlbum", sampleVideo.replaceAlbum);
            updateBuilder.updateColumnValue("maxDuration", sampleVideo.maxDuration);
            updateBuilder.updateColumnValue("replacePath", sampleVideo.replacePath);
            updateBuilder.updateColumnValue("isUseOriginVoice", sampleVideo.isUseOriginVoice);
            // Number of rows changed; 0 means no row had this creationId and position yet.
            int count = updateBuilder.update();
            if (count <= 0) {
                // Falls back to the inherited add, so the first save of a position still reaches
                // the table; this is skipped when a SQLException was thrown.
                add(sampleVideo);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<SampleVideo> querySampleByCreationId(long creationId) {
        try {
            // Sorts by ascending position, so positions 0, 1 and 2 come back in that order; null
            // on error.
            return dao.queryBuilder()
                    .orderBy("position", true)
                    .where().eq("creationId", creationId)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void delByCreationId(long creationId) {
        // Removes every row with this creationId, whatever its position.
        DeleteBuilder<SampleVideo, Integer> deleteBuilder = dao.deleteBuilder();
        try {
            deleteBuilder.where().eq("creationId", creationId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}

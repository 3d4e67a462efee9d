/*
 * Opens the app's single SQLite file through OrmLite and keeps one helper per Application object.
 * Schema creation and upgrade both walk the same TABLES array, so a table is added by listing its
 * entity class there. An upgrade drops every listed table and recreates it empty, so all stored
 * rows are lost.
 */
package com.evvalio.lvying.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evvalio.lvying.bean.PriceTable;
import com.evvalio.lvying.bean.Product;
import com.evvalio.lvying.bean.SampleVideo;
import com.evvalio.lvying.bean.UserInfo;
import com.evvalio.lvying.model.DownloadModel;
import com.evvalio.lvying.net.request.AddCreationRequest;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 本地数据库：用户、草稿创作、素材片段、下载记录、商品与价格表
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DB_NAME = "lvying.db";
    private static final int DB_VERSION = 1;

    /**
     * This order is both the create order and the drop order. An entity added here without raising
     * DB_VERSION never gets a table on existing installs, since onCreate runs only when the
     * database file is new.
     */
    private static final Class<?>[] TABLES = {
            UserInfo.class, AddCreationRequest.class, SampleVideo.class,
            DownloadModel.DownloadResponse.class, Product.class, PriceTable.class
    };

    private static DatabaseHelper instance;
    private final Context appContext;

    private DatabaseHelper(Context appContext) {
        super(appContext, DB_NAME, null, DB_VERSION);
        this.appContext = appContext;
    }

    /** 每个 Application 一个实例（换了 Application，例如测试之间，就重新打开） */
    public static synchronized DatabaseHelper getHelper(Context context) {
        Context app = context.getApplicationContext();
        // Application contexts are compared by identity. A different Application object, as in
        // separate test runs, gets a fresh helper, while repeated calls with any Context of the
        // same app return the cached one.
        if (instance == null || instance.appContext != app) {
            instance = new DatabaseHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                // createTableIfNotExists lets the loop pass over tables that already exist. A SQL
                // failure is rethrown unchecked because this override cannot throw SQLException.
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("create tables", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // The third argument ignores errors, so a table missing from an older schema does
                // not stop the drop loop.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("drop tables", e);
        }
        // Recreates every table empty after the drop. For example, going from version 1 to 2 wipes
        // users, drafts and downloads alike.
        onCreate(database, connectionSource);
    }
}

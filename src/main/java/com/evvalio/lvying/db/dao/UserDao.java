/*
 * Saves, deletes and looks up UserInfo rows through an ORMLite dao from DatabaseHelper; failures
 * are printed and otherwise ignored.
 */
package com.evvalio.lvying.db.dao;

import android.content.Context;

import com.evvalio.lvying.bean.UserInfo;
import com.evvalio.lvying.db.DatabaseHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class UserDao {
    private Context context;
    private DatabaseHelper helper;
    private Dao<UserInfo, Integer> userDaoOpe;

    /**
     * If getHelper or getDao throws, userDaoOpe stays null.
     */
    public UserDao(Context context) {
        this.context = context;
        try {
            helper = DatabaseHelper.getHelper(context);
            userDaoOpe = helper.getDao(UserInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void add(UserInfo user) {
        try {
            // Inserts the user, or overwrites the row that already has its id.
            userDaoOpe.createOrUpdate(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete(UserInfo user) {
        try {
            // Deletes by the id held in user.
            userDaoOpe.delete(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public UserInfo getUserInfoById(long id) {
        UserInfo userInfo = null;
        try {
            userInfo = userDaoOpe.queryBuilder().where().eq("id", id)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Null when no user has this id or the query failed.
        return userInfo;
    }
}

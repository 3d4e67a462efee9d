/*
 * Gives each entity DAO subclass an OrmLite Dao, created in the constructor from the shared
 * DatabaseHelper, with Integer as the id type.
 */
package com.evvalio.lvying.db.dao;

import android.content.Context;

import com.evvalio.lvying.db.DatabaseHelper;
import com.j256.ormlite.dao.Dao;

import java.lang.reflect.ParameterizedType;
import java.sql.SQLException;

/**
 * DAO 基类：实体类型取自子类的泛型参数
 */
public abstract class BaseDao<T> {
    protected Dao<T, Integer> dao;
    protected Context context;

    @SuppressWarnings("unchecked")
    public BaseDao(Context context) {
        this.context = context;
        // Works only when the concrete class directly extends BaseDao with a concrete type
        // argument, as in class UserDao extends BaseDao<UserInfo>. A subclass of a subclass reads
        // a different generic superclass and fails this cast.
        Class<T> clazz = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        try {
            dao = DatabaseHelper.getHelper(context).getDao(clazz);
        } catch (SQLException e) {
            throw new IllegalStateException("dao for " + clazz, e);
        }
    }

    /** 新增，或按 id 覆盖已有的行 */
    public void add(T t) {
        try {
            // SQL errors are only printed; the caller sees a normal return either way.
            dao.createOrUpdate(t);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}

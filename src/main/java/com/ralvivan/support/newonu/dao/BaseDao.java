/*
 * Generic access to one table through an ORMLite Dao taken from the shared DatabaseHelper; each
 * subclass binds it to one bean class. Query values go through SelectArg, so they are bound as
 * statement arguments rather than written into the SQL.
 */
package com.ralvivan.support.newonu.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 * 一张配置表的读写
 */
public abstract class BaseDao<T> {
    private final Dao<T, Integer> dao;

    protected BaseDao(Context context, Class<T> clazz) {
        try {
            // The checked SQLException from getDao is rethrown as IllegalStateException.
            dao = DatabaseHelper.getInstance(context).getDao(clazz);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public List<T> queryAll() throws SQLException {
        return dao.queryForAll();
    }

    public List<T> query(String column, Object value) throws SQLException {
        return dao.queryBuilder().where().eq(column, new SelectArg(value)).query();
    }

    /**
     * @return 各列都等于所给值(null 即为空)的第一行, 没有时为 null
     */
    public T queryFirstByAttribute(String[] columns, String[] values) throws SQLException {
        Where<T, Integer> where = dao.queryBuilder().where();
        // Each column adds one clause, and where.and(n) joins the last n clauses with AND, so
        // columns and values must have the same length.
        for (int i = 0; i < columns.length; i++) {
            if (values[i] == null) where.isNull(columns[i]);
            else where.eq(columns[i], new SelectArg(values[i]));
        }
        where.and(columns.length);
        return where.queryForFirst();
    }

    public void save(T t) throws SQLException {
        // createOrUpdate updates the row with the bean's id when one exists, and inserts it
        // otherwise.
        dao.createOrUpdate(t);
    }

    public void delete(T t) throws SQLException {
        dao.delete(t);
    }

    public void delete(List<T> list) throws SQLException {
        dao.delete(list);
    }
}

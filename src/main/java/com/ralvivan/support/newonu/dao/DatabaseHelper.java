/*
 * Opens the single SQLite database behind every BaseDao and creates its tables when the database
 * is first created. getInstance keeps one helper for the process, built on the application
 * context.
 */
package com.ralvivan.support.newonu.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.sql.SQLException;

/**
 * ONU 本地配置库(SQLite)
 */
public final class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "onu_config.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Each bean stored through a DAO must be listed here, or its table is never created; tables
     * are created in this order.
     */
    private static final Class<?>[] TABLES = {AreaCodeInfo.class, DeviceInfo.class, ItmsAuthInfo.class,
            Tr069Config.class, LoidAuthInfo.class, Wan.class, Wan.NetInfo.class, Wan.PPPoE.class};
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        // The application context keeps the long-lived singleton from holding on to an Activity.
        if (instance == null) instance = new DatabaseHelper(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Nothing happens on upgrade, and onCreate runs only for a new database, so a table added to
     * TABLES later is created only on fresh installs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}

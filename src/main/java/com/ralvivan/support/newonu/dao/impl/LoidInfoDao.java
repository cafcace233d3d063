/*
 * Binds BaseDao to the LoidAuthInfo bean, giving query, save and delete on its table in the shared
 * database.
 */
package com.ralvivan.support.newonu.dao.impl;

import android.content.Context;

import com.ralvivan.support.newonu.dao.BaseDao;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;

/**
 * LOID 认证信息表
 */
public final class LoidInfoDao extends BaseDao<LoidAuthInfo> {
    public LoidInfoDao(Context context) {
        super(context, LoidAuthInfo.class);
    }
}

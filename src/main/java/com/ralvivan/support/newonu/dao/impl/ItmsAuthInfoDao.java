/*
 * Binds BaseDao to the ItmsAuthInfo bean, giving query, save and delete on its table in the shared
 * database.
 */
package com.ralvivan.support.newonu.dao.impl;

import android.content.Context;

import com.ralvivan.support.newonu.dao.BaseDao;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;

/**
 * ITMS 认证信息表
 */
public final class ItmsAuthInfoDao extends BaseDao<ItmsAuthInfo> {
    public ItmsAuthInfoDao(Context context) {
        super(context, ItmsAuthInfo.class);
    }
}

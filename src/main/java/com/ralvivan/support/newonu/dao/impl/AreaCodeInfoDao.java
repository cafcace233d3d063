/*
 * Binds BaseDao to the AreaCodeInfo bean, giving query, save and delete on its table in the shared
 * database.
 */
package com.ralvivan.support.newonu.dao.impl;

import android.content.Context;

import com.ralvivan.support.newonu.dao.BaseDao;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;

/**
 * 网区编码表
 */
public final class AreaCodeInfoDao extends BaseDao<AreaCodeInfo> {
    public AreaCodeInfoDao(Context context) {
        super(context, AreaCodeInfo.class);
    }
}

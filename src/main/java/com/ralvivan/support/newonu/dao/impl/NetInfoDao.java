/*
 * Binds BaseDao to the Wan.NetInfo bean, giving query, save and delete on its table in the shared
 * database.
 */
package com.ralvivan.support.newonu.dao.impl;

import android.content.Context;

import com.ralvivan.support.newonu.dao.BaseDao;
import com.ralvivan.support.openapi.onu.bean.Wan;

/**
 * WAN 静态地址表
 */
public final class NetInfoDao extends BaseDao<Wan.NetInfo> {
    public NetInfoDao(Context context) {
        super(context, Wan.NetInfo.class);
    }
}

/*
 * Binds BaseDao to the DeviceInfo bean, giving query, save and delete on its table in the shared
 * database.
 */
package com.ralvivan.support.newonu.dao.impl;

import android.content.Context;

import com.ralvivan.support.newonu.dao.BaseDao;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;

/**
 * 设备信息表
 */
public final class DeviceInfoDao extends BaseDao<DeviceInfo> {
    public DeviceInfoDao(Context context) {
        super(context, DeviceInfo.class);
    }
}

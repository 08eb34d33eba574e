package com.zenrotor.game.updateapp;

import android.content.Context;

import h4.b_2;
import h4.c_2;

import q4.h_2;

import config.AppInfo;

/**
 * 自定义更新配置提供者
 */
public class CustomUpdateConfigProvider implements b_2 {
    /**
     * 提供更新配置
     */
    @Override
    public c_2 getUpdateConfig(Context context) {
        // Sends the package name as appKey and the h_2.r value as versionCode to the update URL.
        return c_2.a()
                .s(AppInfo.updateUrl)     //设置版本更新接口
                .t("appKey", context.getPackageName())
                .t("versionCode", h_2.r(context));
    }
}

package com.zenrotor.game.updateapp;

import android.content.Context;

import update.UpdateDialog;
import update.UpdateDialog.Config;
import update.UpdateDialog.ConfigProvider;

import config.AppInfo;

/**
 * 自定义更新配置提供者
 */
public class CustomUpdateConfigProvider implements ConfigProvider {
    /**
     * 提供更新配置
     */
    @Override
    public Config getUpdateConfig(Context context) {
        // Sends the package name as appKey and the installed version code as versionCode to the
        // update URL.
        return Config.create()
                .url(AppInfo.updateUrl)     //设置版本更新接口
                .param("appKey", context.getPackageName())
                .param("versionCode", UpdateDialog.getVersionCode(context));
    }
}

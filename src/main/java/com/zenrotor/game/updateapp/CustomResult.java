package com.zenrotor.game.updateapp;

import java.io.Serializable;

// 用来接收后台返回的apk更新信息的对象
public class CustomResult implements Serializable {
    /**
     * 是否有新版本
     */
    public boolean hasUpdate;

    /**
     * 是否忽略升级
     */
    public boolean isIgnorable;

    /**
     * 版本号
     */
    public int versionCode;

    /**
     * 版本名
     */
    public String versionName;

    /**
     * 更新内容
     */
    public String updateLog;

    /**
     * apk下载地址
     */
    public String apkUrl;

    /**
     * apk大小
     */
    public long apkSize;
}

/*
 * Builds the settings screen. Five rows open fixed information pages, one row checks for an app
 * update, one row deletes the account after a confirm dialog, and an icon sends the app to the
 * background. Account deletion goes through logout. Its success callback resets the session fields
 * in AppConfig, sends the task back and starts the app's launch activity again. The update check
 * compares AppInfo.appVersionCode with AppConfig.versionNo and opens UpdateDialog only when the
 * server's number is higher.
 */
package com.zenrotor.game.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrotor.baselib.net.NetworkApi;
import com.zenrotor.baselib.net.observer.BaseObserver;
import com.zenrotor.game.R;
import com.zenrotor.game.bean.BaseResponseBean;

import util.JsonUtils;
import util.LoadingDialog;
import util.ToastUtils;

import update.UpdateDialog;

import http.JsonRequestBody;

import org.json.JSONObject;

import common.Analytics;

import config.AppConfig;
import config.AppInfo;

import api.ApiService;

/**
 * 系统设置页面
 */
public class SystemSetActivity extends BaseActivity {

    /**
     * Lets the anonymous listeners and observers reach this activity for finish(), dialogs and
     * toasts.
     */
    public SystemSetActivity activity;
    /**
     * Plays the click sound on each tap. It is assigned in onCreate and released in onDestroy.
     */
    public LoadingDialog soundPlayer = null;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_system_set);
        activity = this;
        soundPlayer = new LoadingDialog(this);

        // Each call binds one row to a plain startActivity of the given class, with no extras.
        openPageOnClick(R.id.userAgreement, UserAgreementActivity.class);
        openPageOnClick(R.id.privacyMsg, PrivacyActivity.class);
        openPageOnClick(R.id.toHelp, HelpActivity.class);
        openPageOnClick(R.id.toContact, ContactActivity.class);
        openPageOnClick(R.id.bah, IcpActivity.class);

        //返回按钮点击时调用
        ImageView toBack = (ImageView) findViewById(R.id.to_back);
        toBack.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                soundPlayer.playClick();
                activity.finish();
            }
        });
        //检查应用更新
        RelativeLayout checkUpdateBox = (RelativeLayout) findViewById(R.id.checkUpdate);
        checkUpdateBox.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                soundPlayer.playClick();
                checkUpdate();
            }
        });
        //注销
        RelativeLayout destroyAccount = (RelativeLayout) findViewById(R.id.destroyAccount);
        destroyAccount.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                soundPlayer.playClick();
                // Deletion runs only from the positive button. The negative button's empty
                // listener just lets the dialog close.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("确定注销吗，注销后不可恢复！")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logout();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });
        TextView appVersion = (TextView) findViewById(R.id.appVersion);
        // Shows the version name string from AppInfo, while checkUpdate compares the numeric
        // appVersionCode instead.
        appVersion.setText(AppInfo.appVersionNo);
        ImageView loginOut = (ImageView) findViewById(R.id.loginOut);
        // This icon only moves the task to the background. Unlike logout, it sends no request and
        // leaves the AppConfig session fields as they are.
        loginOut.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                soundPlayer.playClick();
                moveToBackground();
            }
        });
    }

    /**
     * Calls closeUser. On success it clears every local session field, then leaves the
     * screen.
     */
    @SuppressLint("CheckResult")
    public final void logout(){
        JSONObject data = JsonUtils.createParams();
        JsonRequestBody requestBody = JsonUtils.toRequestBody(data);
        NetworkApi.createService(ApiService.class).closeUser(requestBody)
                .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
                    @Override
                    public void onSuccess(final BaseResponseBean rbs) {
                        // The status field is not checked here, so any response delivered to
                        // onSuccess clears the login flag, token, user fields and the stored
                        // balance.
                        AppConfig.isLogin = false;
                        AppConfig.token = null;
                        AppConfig.userId = null;
                        AppConfig.nickName = null;
                        AppConfig.headImageUrl = null;
                        AppConfig.inviteCode = null;
                        AppConfig.accountAmount = 0;
                        AppConfig.isLogin = false;
                        Analytics.onLogout(activity);
                        ToastUtils.showToast(activity, "注销成功！");
                        // The task is moved back before the launch activity is started again with
                        // FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an existing
                        // instance of it in the task.
                        moveToBackground();
                        Context appContext = getBaseContext();
                        PackageManager pm = appContext.getPackageManager();
                        Intent intent = pm.getLaunchIntentForPackage(appContext.getPackageName());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }

                    @Override
                    public void onFail(Throwable e) {
                        e.printStackTrace();
                        ToastUtils.showToast(activity,"网络异常");
                    }
                }));
    }

    /**
     * 实现点击元素后打开对应页面的通用方法
     * @param ele 元素ID
     * @param target 目标页面
     */
    public final void openPageOnClick(int ele, Class target){
        findViewById(ele).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPlayer.playClick();
                // SystemSetActivity.this is needed as the Intent context because a bare this here
                // is the listener.
                Intent in = new Intent(SystemSetActivity.this, target);
                startActivity(in);
            }
        });
    }

    /**
     * 让应用移动到后台运行
     */
    public void moveToBackground() {
        // Passing true moves the task to the back even when this activity is not the root of its
        // task.
        moveTaskToBack(true);
    }

    /**
     * 检查应用更新
     */
    public void checkUpdate() {
        // A null versionNo throws on unboxing here and falls to the catch, which shows the
        // failure toast instead of "已是最新版本".
        try {
            Integer lastVersionCode = AppConfig.versionNo;
            // The comparison is strictly less-than. An installed code of 5 against a server code
            // of 6 opens the dialog, while 6 against 6 shows the up-to-date toast.
            if (AppInfo.appVersionCode < lastVersionCode) { // 有新版
                showUpdateDialog();
            }else{
                ToastUtils.showInfo(this, "已是最新版本");
            }
        }catch (Exception e){
            e.printStackTrace();
            ToastUtils.showToast(this, "更新失败，请稍后重试");
        }
    }

    public void showUpdateDialog() {
        // The update file path is built from three parts, e.g. name "a", channel "b" and platform
        // "c" give "update/a_b_c.json", before going through AppInfo.buildUrl.
        String target = AppInfo.buildUrl("update/" + AppInfo.appName + "_" + AppInfo.channel + "_" + AppInfo.platform + ".json");
        // The dialog spans the full width, dims the screen behind it to 0.7 and can be dismissed
        // by the user.
        UpdateDialog
                .create(activity, target)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setDimAmount(0.7f)
                .setCancelable(true)
                .show();
    }

    @Override
    public void onDestroy() {
        // Releases the click player after the base class teardown. The null check covers a destroy
        // that happens before onCreate assigned it.
        super.onDestroy();
        if( soundPlayer != null) soundPlayer.release();
    }

}

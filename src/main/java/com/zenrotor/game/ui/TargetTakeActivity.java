/*
 * Shows weekly, monthly and yearly target progress and lets the user claim each reward once its
 * target is reached. onCreate binds the text views, then loadTargetStatus fills the three groups
 * from one response. The weekly group uses unprefixed keys, and the monthly and yearly groups use
 * keys prefixed m and y. The button of a group that is reached but not yet claimed calls
 * takeReward with W, M or Y. A successful claim greys that button and adds the returned amount to
 * AppConfig.accountAmount. When AppConfig.openStatus is OPEN, refreshTargetFor runs before each
 * claim request.
 */
package com.zenrotor.game.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrotor.baselib.net.NetworkApi;
import com.zenrotor.baselib.net.observer.BaseObserver;
import com.zenrotor.game.R;
import com.zenrotor.game.bean.BaseResponseBean;

import dialog.DialogManager;

import util.JsonUtils;
import util.LoadingDialog;
import util.ToastUtils;

import http.JsonRequestBody;

import org.json.JSONObject;

import config.AppConfig;

import api.ApiService;

/**
 * 目标现金领取页面
 */
public class TargetTakeActivity extends BaseActivity {

    /**
     * Lets the anonymous listeners and observers reach this activity, including its support
     * fragment manager.
     */
    public TargetTakeActivity activity;
    public Context appContext;
    /**
     * Read once when the instance is constructed, so a later change to AppConfig.pageTag does not
     * reach this field.
     */
    public String pageTag = AppConfig.pageTag;
    /**
     * Plays the click sound on each tap. It is created in onCreate and released in onDestroy,
     * which is why it starts as null.
     */
    public LoadingDialog soundPlayer = null;
    public TextView w1Text, w2Text, wu1Text, wu2Text, takeTargetButton;  //每周
    public TextView m1Text, m2Text, mu1Text, mu2Text, mTakeButton;  //每月
    public TextView y1Text, y2Text, yu1Text, yu2Text, yTakeButton;  //每年

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_target_take);
        activity = this;
        appContext = getBaseContext();
        soundPlayer = new LoadingDialog(this);
        w1Text = (TextView) findViewById(R.id.w1); w2Text = (TextView) findViewById(R.id.w2);
        wu1Text = (TextView) findViewById(R.id.wu1); wu2Text = (TextView) findViewById(R.id.wu2);
        takeTargetButton = (TextView) findViewById(R.id.isTarget);
        m1Text = (TextView) findViewById(R.id.m1); m2Text = (TextView) findViewById(R.id.m2);
        mu1Text = (TextView) findViewById(R.id.mu1); mu2Text = (TextView) findViewById(R.id.mu2);
        // No cast is needed here because findViewById infers its return type from the field it is
        // assigned to.
        mTakeButton = findViewById(R.id.misTarget);
        y1Text = (TextView) findViewById(R.id.y1); y2Text = (TextView) findViewById(R.id.y2);
        yu1Text = (TextView) findViewById(R.id.yu1); yu2Text = (TextView) findViewById(R.id.yu2);
        yTakeButton = findViewById(R.id.yisTarget);
        //返回按钮点击时调用
        ImageView backInfo = (ImageView) findViewById(R.id.to_back);
        backInfo.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                soundPlayer.playClick();
                activity.finish();
            }
        });
        // Started after every view field is bound, since the callback writes to all of them.
        loadTargetStatus();
    }

    /**
     * Reads all three groups from one userTargetTakeMsg response and attaches a claim listener to
     * each group that is reached but not yet taken.
     */
    @SuppressLint("CheckResult")
    public void loadTargetStatus() {
        JSONObject data = JsonUtils.createParams();
        JsonRequestBody requestBody = JsonUtils.toRequestBody(data);
        NetworkApi.createService(ApiService.class).userTargetTakeMsg(requestBody)
            .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
            @Override
            public void onSuccess(final BaseResponseBean rbs) {
                // Any status other than 200, including a missing one, shows the server message or
                // a fixed fallback text and leaves every group as laid out.
                if(!"200".equals(rbs.getStatus())){
                    String msg = rbs.getMessage();
                    if(!JsonUtils.isNotEmpty(msg)) msg = "网络异常009";
                    ToastUtils.showToast(activity, msg);
                    return;
                }
                JSONObject r = JsonUtils.getData(rbs);
                String w1 = (String)JsonUtils.getString(r,"w1");
                String w2 = (String)JsonUtils.getString(r,"w2");
                String wu1 = (String)JsonUtils.getString(r,"wu1");
                String wu2 = (String)JsonUtils.getString(r,"wu2");
                // isTarget says the weekly target is reached and isTake says its reward was
                // already claimed. Both are unboxed to primitives, as are their monthly and yearly
                // counterparts below.
                boolean isTarget = (boolean)JsonUtils.getBoolean(r,"isTarget");
                boolean isTake = (boolean)JsonUtils.getBoolean(r,"isTake");
                w1Text.setText(w1); w2Text.setText(w2);
                wu1Text.setText(wu1); wu2Text.setText(wu2);
                // Each group has three cases. Not reached leaves the button hidden. Reached and
                // taken shows the taken label in grey with no listener. Reached and open attaches
                // a listener and keeps the label from the layout. The button becomes visible in
                // both reached cases.
                if(isTarget){
                    if(isTake){
                        takeTargetButton.setText("已领取");
                        takeTargetButton.setTextColor(Color.GRAY);
                    }else{
                        takeTargetButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                soundPlayer.playClick();
                                // The refresh hook runs only when openStatus is exactly the string
                                // OPEN; the claim request is sent either way.
                                if("OPEN".equals(AppConfig.openStatus)){
                                    refreshTargetFor(TargetTakeActivity.this);
                                }
                                // W, M and Y are the type codes that takeReward sends and later
                                // matches to pick the week, month or year button.
                                takeReward("W");
                            }
                        });
                    }
                    takeTargetButton.setVisibility(View.VISIBLE);
                }
                // The monthly and yearly blocks repeat the weekly rules with keys prefixed m and y
                // and with their own buttons.
                String m1 = (String)JsonUtils.getString(r,"m1");
                String m2 = (String)JsonUtils.getString(r,"m2");
                String mu1 = (String)JsonUtils.getString(r,"mu1");
                String mu2 = (String)JsonUtils.getString(r,"mu2");
                boolean misTarget = (boolean)JsonUtils.getBoolean(r,"misTarget");
                boolean misTake = (boolean)JsonUtils.getBoolean(r,"misTake");
                m1Text.setText(m1); m2Text.setText(m2);
                mu1Text.setText(mu1); mu2Text.setText(mu2);
                if(misTarget){
                    if(misTake){
                        mTakeButton.setText("已领取");
                        mTakeButton.setTextColor(Color.GRAY);
                    }else{
                        mTakeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                soundPlayer.playClick();
                                if("OPEN".equals(AppConfig.openStatus)){
                                    refreshTargetFor(TargetTakeActivity.this);
                                }
                                takeReward("M");
                            }
                        });
                    }
                    mTakeButton.setVisibility(View.VISIBLE);
                }
                String y1 = (String)JsonUtils.getString(r,"y1");
                String y2 = (String)JsonUtils.getString(r,"y2");
                String yu1 = (String)JsonUtils.getString(r,"yu1");
                String yu2 = (String)JsonUtils.getString(r,"yu2");
                boolean yisTarget = (boolean)JsonUtils.getBoolean(r,"yisTarget");
                boolean yisTake = (boolean)JsonUtils.getBoolean(r,"yisTake");
                y1Text.setText(y1); y2Text.setText(y2);
                yu1Text.setText(yu1); yu2Text.setText(yu2);
                if(yisTarget){
                    if(yisTake){
                        yTakeButton.setText("已领取");
                        yTakeButton.setTextColor(Color.GRAY);
                    }else{
                        yTakeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                soundPlayer.playClick();
                                if("OPEN".equals(AppConfig.openStatus)){
                                    refreshTargetFor(TargetTakeActivity.this);
                                }
                                takeReward("Y");
                            }
                        });
                    }
                    yTakeButton.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onFail(Throwable e) {
                // A transport or parsing failure prints the stack trace and shows a toast. No
                // group is filled or shown.
                e.printStackTrace();
                ToastUtils.showToast(activity,"网络异常");
            }
        }));
    }

    /**
     * Claims one reward by type code. On a 200 status it shows the success dialog, marks the
     * matching button as taken and credits the returned amount.
     */
    @SuppressLint("CheckResult")
    public void takeReward(String targetType) {
        JSONObject data = JsonUtils.createParams();
        try{
            // JSONObject.put declares a checked JSONException, which is why it sits inside a try.
            data.put("targetType", targetType);
        }catch (Exception e){}
        JsonRequestBody requestBody = JsonUtils.toRequestBody(data);
        NetworkApi.createService(ApiService.class).userTargetTake(requestBody)
            .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
                @Override
                public void onSuccess(final BaseResponseBean rbs) {
                    if(!"200".equals(rbs.getStatus())){
                        String msg = rbs.getMessage();
                        if(!JsonUtils.isNotEmpty(msg)) msg = "网络异常009";
                        ToastUtils.showToast(activity, msg);
                        return;
                    }
                    JSONObject r = JsonUtils.getData(rbs);
                    // The dialog is shown through the activity's support fragment manager before
                    // the button and the balance are updated.
                    DialogManager.showTargetTakeSuccess("领取奖励成功", activity.getSupportFragmentManager());
                    // A code other than W, M or Y changes no button, though the amount is still
                    // credited.
                    if("W".equals(targetType)){
                        takeTargetButton.setText("已领取");
                        takeTargetButton.setTextColor(Color.GRAY);
                    }else if("M".equals(targetType)){
                        mTakeButton.setText("已领取");
                        mTakeButton.setTextColor(Color.GRAY);
                    }else if("Y".equals(targetType)){
                        yTakeButton.setText("已领取");
                        yTakeButton.setTextColor(Color.GRAY);
                    }
                    Integer amount = JsonUtils.getInt(r,"amount");
                    // With the null check, a response without an amount leaves the balance
                    // unchanged. Otherwise, for example, a balance of 100 and an amount of 20
                    // become 120.
                    if(amount != null) AppConfig.accountAmount += amount.intValue();
                }
                @Override
                public void onFail(Throwable e) {
                    // On failure no button is relabelled and the balance is not changed.
                    e.printStackTrace();
                    ToastUtils.showToast(activity,"网络异常");
                }
            }));
    }

    /**
     * A static entry point that forwards to the given activity's onRefreshTarget. The claim
     * listeners pass the current TargetTakeActivity.
     */
    public static void refreshTargetFor(TargetTakeActivity activity){
        activity.onRefreshTarget();
    }

    public final void onRefreshTarget(){
    }

    public void onRewardTaken(){
    }

    @Override
    public void onDestroy() {
        // The click player is released after the base class teardown.
        super.onDestroy();
        // The null check covers destruction before onCreate assigned soundPlayer.
        if( soundPlayer != null) soundPlayer.release();
    }
}

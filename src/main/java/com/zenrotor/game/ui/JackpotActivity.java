/*
 * Shows the reward pool screen: pool amount, today's reward, helper progress and answer-day
 * progress, with buttons to open the pool, view the ranking and go back. onCreate fills the views
 * from cached AppConfig values and then calls refreshJackpotInfo. That method fetches fresh
 * figures, writes them to AppConfig and redraws the same views. The open button checks amount,
 * lowLimit and jackpotStatus from AppConfig before showing the jackpot dialog, and onPrizeTaken
 * refreshes the figures.
 */
package com.zenrotor.game.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import dialog.DialogManager;

import com.zenrotor.baselib.net.NetworkApi;
import com.zenrotor.baselib.net.observer.BaseObserver;
import com.zenrotor.game.R;
import com.zenrotor.game.bean.BaseResponseBean;

import util.JsonUtils;
import util.LoadingDialog;
import util.ToastUtils;

import http.JsonRequestBody;

import org.json.JSONObject;

import config.AppConfig;

import api.ApiService;

/**
 * 玩家进入答题奖励池主活动
 */

public class JackpotActivity extends BaseActivity {
    /**
     * Set in onCreate; the response callbacks use it for their toasts.
     */
    public JackpotActivity self;
    /**
     * Base context used for the toasts shown by the open button.
     */
    public Context appContext;
    public TextView jackpotAmountView;
    public TextView todayAmountView;
    public TextView shareFriendView;
    public TextView answerDayView;
    public Button openButton;
    /**
     * Read once when the activity object is built, so later changes to AppConfig.interstitialA do
     * not reach this field.
     */
    public String adUnitId = AppConfig.interstitialA;
    public LoadingDialog jackpotHelper = null;

    @SuppressLint("CheckResult")
    public void refreshJackpotInfo(){
        // Before the response arrives, any status other than 1 grays the button; status 1 leaves
        // the current background until the response sets it.
        if(AppConfig.jackpotStatus!=1) {
            openButton.setBackgroundResource(R.drawable.gray_btn);
        }
        JSONObject jsonData = JsonUtils.createParams();
        JsonRequestBody body = JsonUtils.toRequestBody(jsonData);
        NetworkApi.createService(ApiService.class).jackpotInfo(body)
                .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean responseBean) {
                        String status = responseBean.getStatus();
                        // On a non-200 status AppConfig and the views keep their earlier values.
                        if (!"200".equals(status)) {
                            String errMsg = responseBean.getMessage();
                            if (!JsonUtils.isNotEmpty(errMsg)) {
                                errMsg = "网络异常" + "009";
                            }
                            ToastUtils.showLong(self, errMsg);
                            return;
                        }
                        JSONObject jObj = JsonUtils.getData(responseBean);
                        Integer answerCount = JsonUtils.getInt(jObj, "answerCount");
                        Integer userCount = JsonUtils.getInt(jObj, "userCount");
                        Integer lowLimit = JsonUtils.getInt(jObj, "lowLimit");
                        Integer amount = JsonUtils.getInt(jObj, "amount");
                        Integer refUserCount = JsonUtils.getInt(jObj, "refUserCount");
                        Integer answerCountDay = JsonUtils.getInt(jObj, "answerCountDay");
                        Integer jackpotStatus = JsonUtils.getInt(jObj, "jackpotStatus");
                        Integer amountDay = JsonUtils.getInt(jObj, "amountDay");
                        String amountType = JsonUtils.getString(jObj, "amountType");
                        AppConfig.jackpotAnswerCount=answerCount;
                        AppConfig.userCount=userCount;
                        AppConfig.lowLimit=lowLimit;
                        AppConfig.jackpotAmount=amount;
                        AppConfig.refUserCount=refUserCount;
                        AppConfig.answerCountDay=answerCountDay;
                        AppConfig.jackpotStatus=jackpotStatus;
                        AppConfig.amountDay=amountDay;
                        AppConfig.amountType=amountType;
                        //奖励池金额
                        jackpotAmountView.setText(String.valueOf(AppConfig.jackpotAmount));
                        //今日奖励
                        todayAmountView.setText(String.valueOf(AppConfig.amountDay));
                        //助力好友
                        String refUserStr=AppConfig.refUserCount+"/"+AppConfig.userCount;
                        // Shown as helpers over required, so refUserCount 3 and userCount 5 give
                        // "3/5"; the answer-day line below is built the same way.
                        shareFriendView.setText(refUserStr);
                        //答题天数
                        String answerCountStr=AppConfig.answerCountDay+"/"+AppConfig.jackpotAnswerCount;
                        answerDayView.setText(answerCountStr);
                        // Status 1 is the only value that shows the open button image.
                        if(AppConfig.jackpotStatus!=1) {
                            openButton.setBackgroundResource(R.drawable.gray_btn);
                        }else{
                            openButton.setBackgroundResource(R.drawable.jackpot_open_btn);
                        }

                    }

                    @Override
                    public void onFail(Throwable e) {
                        e.printStackTrace();
                        ToastUtils.showLong(self, "初始化异常");
                    }
                }));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jackpot);
        self = this;
        appContext = getBaseContext();
        jackpotHelper = new LoadingDialog(this);
        // 返回按钮
        ImageView backToHome = findViewById(R.id.to_back);
        backToHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jackpotHelper.playClick();
                self.finish();

            }
        });
        // The views are filled from AppConfig first, so the last fetched figures stay on screen
        // until refreshJackpotInfo answers.
        jackpotAmountView=findViewById(R.id.jackpotAmount);
        todayAmountView=findViewById(R.id.todayAmount);
        shareFriendView=findViewById(R.id.shareFriend);
        answerDayView=findViewById(R.id.answerDay);
        openButton =findViewById(R.id.openBtn);
        //奖励池金额
        jackpotAmountView.setText(String.valueOf(AppConfig.jackpotAmount));
        //今日奖励
        todayAmountView.setText(String.valueOf(AppConfig.amountDay));
        //助力好友
        String refUserStr=AppConfig.refUserCount+"/"+AppConfig.userCount;
        shareFriendView.setText(refUserStr);
        //答题天数
        String answerCountStr=AppConfig.answerCountDay+"/"+AppConfig.jackpotAnswerCount;
        answerDayView.setText(answerCountStr);
        // 开启奖励池
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jackpotHelper.playClick();
                // Checks run in order: pool below lowLimit, status 0, status 2; amount 80 with
                // lowLimit 100 stops at the first one. Status 1 or any other value passes.
                if(AppConfig.jackpotAmount<AppConfig.lowLimit){
                    //奖励池未达金额
                    ToastUtils.showShort(appContext, "奖励池不能低于"+AppConfig.lowLimit+"，请稍后重试");
                    return;
                }
                if(AppConfig.jackpotStatus==0){//未达到开启条件
                    ToastUtils.showShort(appContext, "不满足开启条件");
                    return;
                }
                if(AppConfig.jackpotStatus==2) {//已开启
                    ToastUtils.showShort(appContext, "当日已开启，请明天再开启");
                    return;
                }
                String interstitialStatus = AppConfig.interstitialAStatus;
                // handleOpenJackpot runs only for "OPEN", but the dialog below is shown for every
                // click that passes the checks.
                if("OPEN".equals(interstitialStatus)){
                    handleOpenJackpot();
                }
                DialogManager.showJackpot(self.getSupportFragmentManager());
            }
        });
        // 排行榜
        Button jackpotRankButton = findViewById(R.id.jackpotRank);
        jackpotRankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jackpotHelper.playClick();
                startActivity(new Intent(JackpotActivity.this, JackpotRankActivity.class));
            }
        });

        refreshJackpotInfo();
    }

    public final void handleOpenJackpot(){
    }

    /**
     * Reloads the pool figures so the views and button reflect the state after a prize is taken.
     */
    public void onPrizeTaken(){
        refreshJackpotInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each click handler plays it. It is released here once, when the activity ends.
        if (jackpotHelper != null) {
            jackpotHelper.release();
        }
    }

}

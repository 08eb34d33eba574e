/*
 * Shows a user's subsidy summary and up to three monthly subsidy rows, and lets the user claim a
 * row that is eligible. onCreate binds every view into fields and then calls loadSubsidyInfo. Its
 * network callback fills the totals, the three rule texts and the rows from the response's list. A
 * claimable row gets a click listener that calls takeSubsidy with that row's year, month and
 * button. A successful claim adds the returned amount to the shared AppConfig.accountAmount and
 * then calls refreshAfterTake. The view fields must be bound before the load starts, because the
 * callback writes to them.
 */
package com.zenrotor.game.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrotor.baselib.net.NetworkApi;
import com.zenrotor.baselib.net.observer.BaseObserver;
import com.zenrotor.game.R;
import com.zenrotor.game.bean.BaseResponseBean;

import util.JsonUtils;
import util.LoadingDialog;
import util.ToastUtils;

import http.JsonRequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import config.AppConfig;

import api.ApiService;

public class SubsidyActivity extends BaseActivity {

    /**
     * Points at this activity so the anonymous listeners and observers can reach it for finish()
     * and toasts, where a bare this would mean the inner class.
     */
    public SubsidyActivity activity;
    public Context appContext;
    /**
     * Read once when the instance is constructed, so a later change to AppConfig.pageTag does not
     * reach this field.
     */
    public String pageTag = AppConfig.pageTag;
    /**
     * Despite its type name, this object plays the click sound through playClick on each tap. It
     * is created in onCreate and released in onDestroy, which is why it starts as null.
     */
    public LoadingDialog soundPlayer = null;

    /**
     * Each numbered group of four views is one subsidy row: a date line, a detail text, an amount,
     * and a text view used as the claim button. Row n takes the list item at index n - 1.
     */
    public TextView date1, detail1, amount1, takeButton1;
    public TextView date2, detail2, amount2, takeButton2;
    public TextView date3, detail3, amount3, takeButton3;
    public TextView totalAmount, todayAmount;
    public TextView rule1Text, rule2Text, rule3Text;
    /**
     * Containers for rows two and three. The load callback sets them to VISIBLE only when the list
     * holds an item at index 1 or 2; row one has no such toggle.
     */
    public LinearLayout subsidy2Layout, subsidy3Layout;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // The layout must be set before any findViewById call below, or the lookups find nothing.
        setContentView(R.layout.activity_subsidy);
        activity = this;
        appContext = getBaseContext();
        // Created before the back listener is registered, since that listener plays the click
        // through it.
        soundPlayer = new LoadingDialog(this);
        //返回按钮点击时调用
        ((ImageView) findViewById(R.id.to_back)).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                soundPlayer.playClick();
                activity.finish();
            }
        });
        subsidy2Layout = (LinearLayout) findViewById(R.id.subsidy2);
        subsidy3Layout = (LinearLayout) findViewById(R.id.subsidy3);
        date1 = (TextView) findViewById(R.id.subsidyDate1);
        detail1 = (TextView) findViewById(R.id.subsidyDetail1);
        amount1 = (TextView) findViewById(R.id.subsidyAmount1);
        takeButton1 = (TextView) findViewById(R.id.takeSubsidy1);
        date2 = (TextView) findViewById(R.id.subsidyDate2);
        detail2 = (TextView) findViewById(R.id.subsidyDetail2);
        amount2 = (TextView) findViewById(R.id.subsidyAmount2);
        takeButton2 = (TextView) findViewById(R.id.takeSubsidy2);
        date3 = (TextView) findViewById(R.id.subsidyDate3);
        detail3 = (TextView) findViewById(R.id.subsidyDetail3);
        amount3 = (TextView) findViewById(R.id.subsidyAmount3);
        takeButton3 = (TextView) findViewById(R.id.takeSubsidy3);
        totalAmount = (TextView) findViewById(R.id.subsidyAll);
        todayAmount = (TextView) findViewById(R.id.subsidyToday);
        rule1Text = (TextView) findViewById(R.id.rule1);
        rule2Text = (TextView) findViewById(R.id.rule2);
        rule3Text = (TextView) findViewById(R.id.rule3);
        // Started last so that every field the network callback writes to is already bound.
        this.loadSubsidyInfo();
    }

    /**
     * The value returned by the request chain is not kept, which is what the CheckResult lint
     * suppression allows.
     */
    @SuppressLint("CheckResult")
    public void loadSubsidyInfo(){
        // The request carries only what JsonUtils.createParams puts in; no extra fields are added
        // for this endpoint.
        JSONObject data = JsonUtils.createParams();
        JsonRequestBody requestBody = JsonUtils.toRequestBody(data);
        NetworkApi.createService(ApiService.class).userSubsidyRecord(requestBody)
                .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
                    @Override
                    public void onSuccess(final BaseResponseBean rbs) {
                        // Any status other than the string 200, including a missing one, shows the
                        // server message (or a fixed fallback text if that is empty) and leaves
                        // the screen unchanged.
                        if(!"200".equals(rbs.getStatus())){
                            String msg = rbs.getMessage();
                            if(!JsonUtils.isNotEmpty(msg)) msg = "网络异常009";
                            ToastUtils.showToast(activity, msg);
                            return;
                        }
                        JSONObject r = JsonUtils.getData(rbs);
                        JSONArray list = (JSONArray)JsonUtils.getJsonArray(r,"list");
                        // Both totals become text through string concatenation, so if getInt
                        // yields null the view shows the word null.
                        Integer subsidyToday = (Integer)JsonUtils.getInt(r,"dayAmount");
                        Integer subsidyTotal = (Integer)JsonUtils.getInt(r,"allAmount");
                        totalAmount.setText(subsidyTotal+"");
                        todayAmount.setText(subsidyToday+"");

                        String rule1 = (String)JsonUtils.getString(r,"rule1");
                        String rule2 = (String)JsonUtils.getString(r,"rule2");
                        String rule3 = (String)JsonUtils.getString(r,"rule3");
                        rule1Text.setText(rule1);
                        rule2Text.setText(rule2);
                        rule3Text.setText(rule3);

                        // A missing list leaves all rows as laid out. Items past index 2 match no
                        // branch and are skipped.
                        if(list != null){
                            // An exception while reading an item ends the loop. Rows already
                            // filled from earlier items keep their new values, and later rows stay
                            // as they were.
                            try {
                                for(int i=0;i<list.length();i++){
                                    JSONObject one = (JSONObject)list.getJSONObject(i);
                                    String detail = (String)JsonUtils.getString(one,"subsidy");
                                    String targetStr = (String)JsonUtils.getString(one,"target");
                                    // targetStatus decides whether the row can be claimed at all.
                                    // hasTake, read as an int where 0 means not yet taken, chooses
                                    // between the claim label and the taken label.
                                    boolean isTarget = (boolean)JsonUtils.getBoolean(one,"targetStatus");
                                    int isTake = (int)JsonUtils.getInt(one,"hasTake");
                                    // year and month are locals of this iteration, so each
                                    // listener below captures the values of its own row.
                                    int year = (int)JsonUtils.getInt(one,"year");
                                    int month = (int)JsonUtils.getInt(one,"month");
                                    String amount = (String)JsonUtils.getString(one,"amount");
                                    if(i == 0){
                                        // The date line joins year and month with a hyphen and
                                        // adds the target text in parentheses. The month is not
                                        // zero-padded, so month 3 prints as 3, not 03.
                                        date1.setText(year+"-"+month+"("+targetStr+")");
                                        detail1.setText(detail);
                                        amount1.setText(amount);
                                        // Three cases: target not reached shows a dash and gets no
                                        // listener; reached and taken shows the taken label;
                                        // reached and not taken shows the claim label and sends a
                                        // tap to takeSubsidy for this row.
                                        if(isTarget){
                                            if(isTake == 0){
                                                takeButton1.setText("领取");
                                                takeButton1.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        soundPlayer.playClick();
                                                        // Passes this row's own button so a successful claim
                                                        // relabels exactly this row.
                                                        takeSubsidy(year, month, takeButton1);
                                                    }
                                                });
                                            }else{
                                                takeButton1.setText("已领取");
                                            }
                                        }else {
                                            takeButton1.setText("-");
                                        }
                                    }else if(i == 1){
                                        date2.setText(year+"-"+month+"("+targetStr+")");
                                        detail2.setText(detail);
                                        amount2.setText(amount);
                                        if(isTarget){
                                            if(isTake == 0){
                                                takeButton2.setText("领取");
                                                takeButton2.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        soundPlayer.playClick();
                                                        takeSubsidy(year, month, takeButton2);
                                                    }
                                                });
                                            }else{
                                                takeButton2.setText("已领取");
                                            }
                                        }else {
                                            takeButton2.setText("-");
                                        }
                                        // Rows two and three are made visible only here, after
                                        // their views are filled.
                                        subsidy2Layout.setVisibility(View.VISIBLE);
                                    }else if(i == 2){
                                        date3.setText(year+"-"+month+"("+targetStr+")");
                                        detail3.setText(detail);
                                        amount3.setText(amount);
                                        if(isTarget){
                                            if(isTake == 0){
                                                takeButton3.setText("领取");
                                                takeButton3.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        soundPlayer.playClick();
                                                        takeSubsidy(year, month, takeButton3);
                                                    }
                                                });
                                            }else{
                                                takeButton3.setText("已领取");
                                            }
                                        }else {
                                            takeButton3.setText("-");
                                        }
                                        subsidy3Layout.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                    // Transport or parsing failures land here. The stack trace is printed and a
                    // fixed toast is shown, with no retry.
                    @Override
                    public void onFail(Throwable e) {
                        e.printStackTrace();
                        ToastUtils.showToast(activity,"初始化异常");
                    }
                }));
    }

    /**
     * Sends one claim for the given year and month. On a 200 status it credits the returned amount
     * and marks btn as taken.
     */
    @SuppressLint("CheckResult")
    public final void takeSubsidy(int year, int month, TextView btn){
        JSONObject data = JsonUtils.createParams();
        // JSONObject.put declares a checked JSONException, which is why the two puts sit inside a
        // try.
        try{
            data.put("year", year);
            data.put("month", month);
        }catch(Exception ex){ }
        JsonRequestBody requestBody = JsonUtils.toRequestBody(data);
        NetworkApi.createService(ApiService.class).takeSubsidy(requestBody)
                .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
                    @Override
                    public void onSuccess(final BaseResponseBean rbs) {
                        // The same status rule as in loadSubsidyInfo applies: nothing is credited
                        // or relabelled unless the status is 200.
                        if(!"200".equals(rbs.getStatus())){
                            String msg = rbs.getMessage();
                            if(!JsonUtils.isNotEmpty(msg)) msg = "网络异常009";
                            ToastUtils.showToast(activity, msg);
                            return;
                        }
                        JSONObject r = JsonUtils.getData(rbs);
                        // The amount is added to the shared static AppConfig.accountAmount, which
                        // other screens also change. Unboxing here throws if getInt yields null.
                        Integer takeAmount = (Integer)JsonUtils.getInt(r,"takeAmount");
                        AppConfig.accountAmount += takeAmount;
                        btn.setText("已领取");
                        ToastUtils.showToast(activity, "补贴领取成功！");
                        // Runs after the balance and the label are updated, so anything it reads
                        // sees the new state.
                        refreshAfterTake();
                    }
                    @Override
                    public void onFail(Throwable e) {
                        e.printStackTrace();
                        ToastUtils.showToast(activity,"初始化异常");
                    }
                }));
    }

    // 补贴领取成功后调用
    public final void refreshAfterTake(){
    }

    /**
     * The null check covers destruction before onCreate assigned soundPlayer.
     */
    @Override
    public void onDestroy() {
        // The click player is released after the base class teardown.
        super.onDestroy();
        if( soundPlayer != null) soundPlayer.release();
    }
}

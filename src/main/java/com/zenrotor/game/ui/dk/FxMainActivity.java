/*
 * Shows a score report from the server, a message from the app config and links to three other
 * screens. onCreate binds the navigation targets, looks up seven score TextViews and fills the
 * message view from AppConfig.jsonConfig. It calls loadScores last. The success callback writes
 * each report field into its view, so the views must be looked up before the request starts. The
 * loadingDialog is used only for click sounds on the back button and the navigation views.
 */
package com.zenrotor.game.ui.dk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import api.ApiService;

import com.zenrotor.baselib.net.NetworkApi;
import com.zenrotor.baselib.net.observer.BaseObserver;
import com.zenrotor.game.R;
import com.zenrotor.game.bean.BaseResponseBean;
import com.zenrotor.game.ui.BaseActivity;

import config.AppConfig;

import http.JsonRequestBody;

import log.Logger;

import org.json.JSONObject;

import util.JsonUtils;
import util.LoadingDialog;
import util.ToastUtils;

public class FxMainActivity extends BaseActivity {
  /**
   * Self-reference used by the callbacks for toasts; it is assigned in onCreate.
   */
  public FxMainActivity activity;
  public LoadingDialog loadingDialog = null;
  /**
   * These seven views are looked up in onCreate and written only by the loadScores success
   * callback.
   */
  public TextView todayAllScoreView;
  public TextView allScoreView;
  public TextView todayShareScoreView;
  public TextView allShareScoreView;
  public TextView waitingScoreView;
  public TextView todayLiveScoreView;
  public TextView todayShopScoreView;

  @SuppressLint("CheckResult")
  public final void loadScores() {
    JSONObject jsonObject = JsonUtils.createParams();

    JsonRequestBody requestBody = JsonUtils.toRequestBody(jsonObject);
    NetworkApi.createService(ApiService.class)
    .findSplitReport(requestBody)
    .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
              @Override
              public void onSuccess(BaseResponseBean response) {
                try {
                  if(!"200".equals(response.getStatus())) {
                    String msg = response.getMessage();

                    if(!JsonUtils.isNotEmpty(msg)) {
                      msg = "网络异常009";
                    }

                    ToastUtils.showErrorToast(activity, msg);
                  } else {
                    JSONObject jsonData = JsonUtils.getData(response);

                    // When the response has no data object the views keep their layout text and no
                    // toast appears.
                    if(jsonData != null) {
                      // Each key maps to exactly one view, and its value is shown as the string
                      // JsonUtils returns, with no formatting.
                      todayAllScoreView.setText(JsonUtils.getString(jsonData, "todayAllScore"));
                      allScoreView.setText(JsonUtils.getString(jsonData, "allScore"));
                      todayShareScoreView.setText(JsonUtils.getString(jsonData, "todayShareScore"));
                      allShareScoreView.setText(JsonUtils.getString(jsonData, "allShareScore"));
                      waitingScoreView.setText(JsonUtils.getString(jsonData, "waitingScore"));
                      todayLiveScoreView.setText(JsonUtils.getString(jsonData, "todayLiveScore"));
                      todayShopScoreView.setText(JsonUtils.getString(jsonData, "todayShopScore"));
                    }
                  }
                } catch(Exception e) {
                  e.printStackTrace();
                  // Any exception while reading the data or setting text ends up here as a single
                  // fixed error toast.
                  ToastUtils.showErrorToast(activity, "参数解析异常，请稍后重试！");
                }
              }

              @Override
              public void onFail(Throwable e) {
                e.printStackTrace();
                Logger.log("FxMainActivity", e.toString());
                // A transport failure is logged under this screen's tag and reported with a
                // separate fixed toast.
                ToastUtils.showErrorToast(activity, "加载数据失败");
              }
            }));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fx_main);

    activity = this;
    loadingDialog = new LoadingDialog(this);
    // Each call wires one view to open one target screen. The three bindings are independent of
    // each other and of the score request.
    bindNavigation(R.id.to_dy_live, LiveListActivity.class);
    bindNavigation(R.id.to_dy_shop, CollectMainActivity.class);
    bindNavigation(R.id.split_order, OrderSellActivity.class);

    // These lookups must finish before loadScores runs, because its callback calls setText on each
    // field.
    todayAllScoreView = (TextView)findViewById(R.id.today_all_score);
    allScoreView = (TextView)findViewById(R.id.all_score);
    todayShareScoreView = (TextView)findViewById(R.id.today_share_score);
    allShareScoreView = (TextView)findViewById(R.id.all_share_score);
    waitingScoreView = (TextView)findViewById(R.id.waiting_score);
    todayLiveScoreView = (TextView)findViewById(R.id.today_live_score);
    todayShopScoreView = (TextView)findViewById(R.id.today_shop_score);
    
    ((ImageView)findViewById(R.id.to_back)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getLoadingDialog(FxMainActivity.this).playClick();

        activity.finish();
      }
    });

    // The config message is parsed only when the config string is non-empty. Malformed JSON throws
    // inside this try and is only printed, so the message view keeps its layout text.
    try{
      String configJson = AppConfig.jsonConfig;

      if(!TextUtils.isEmpty(configJson)) {
        JSONObject jsonConfig = new JSONObject(configJson);
        String dkMsg = JsonUtils.getString(jsonConfig, "dkmsg");
        ((TextView)findViewById(R.id.fxms)).setText(dkMsg);
      }
    } catch(Exception e) {
      e.printStackTrace();
    }

    // Comes last so that every view the callback writes to is already assigned.
    loadScores();
  }

  public static LoadingDialog getLoadingDialog(FxMainActivity activity) {
    return activity.loadingDialog;
  }

  /**
   * Each click plays the sound and starts a new instance of the target screen. This activity is
   * not finished, so going back returns here.
   */
  public final void bindNavigation(int viewId, final Class targetActivity) {
    findViewById(viewId).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getLoadingDialog(FxMainActivity.this).playClick();

        startActivity(new Intent(FxMainActivity.this, targetActivity));
      }
    });
  }
}

package com.zenrotor.game.ui.game;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrotor.baselib.net.NetworkApi;
import com.zenrotor.baselib.net.observer.BaseObserver;
import com.zenrotor.game.R;
import com.zenrotor.game.bean.BaseResponseBean;
import com.zenrotor.game.ui.BaseActivity;

import api.ApiService;
import api.AppReportService;
import common.Analytics;
import log.Logger;
import config.AppConfig;
import config.AppInfo;
import dialog.DialogManager;
import util.JsonUtils;
import util.LoadingDialog;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import okhttp3.RequestBody;

import org.json.JSONObject;

public class GameTurntableActivity extends BaseActivity {

    public BigTurntableView turntableView;
    public Button autoSelectButton;
    public LoadingDialog soundManager = null;
    public CountDownTimer countDownTimer = null;

    public String gameType = AppConfig.DEFAULT_GAME_TYPE;

    public GameTurntableActivity activity;

    public TextView lastOpenView;

    public boolean drawReady = false;

    /**
     * Asks only for the location and storage permissions not yet granted. The Activity permission
     * calls need API 23, hence the TargetApi mark.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void checkAndRequestPermissions() {
        Analytics.putString(activity, "dtqxa1", "HAS");
        List<String> permissions = new ArrayList<>();
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // When everything is already granted, no request is made and no system dialog appears.
        if (permissions.size() != 0) {
            String[] permissionsArray = new String[permissions.size()];
            permissions.toArray(permissionsArray);
            // Request code 1024 identifies this batch in the permission result callback.
            requestPermissions(permissionsArray, 1024);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_turntable);
        activity = this;
        Window window = getWindow();
        // Keeps the display awake so a running countdown stays visible instead of the screen
        // sleeping mid-wait.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        soundManager = new LoadingDialog(activity);

        initViews();
        // Touch on the wheel is disabled, so the button is the only way to trigger a draw.
        turntableView.setUseTouchEvent(false);

        autoSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playClick();
                // The click only registers the listener. drawPrize runs from the view's onDraw
                // callback, not from the click itself.
                turntableView.setOnDrawListener(new BigTurntableView.OnDrawListener() {
                    @Override
                    public void onDraw(int position, String[] prizes) {
                        drawPrize();
                    }
                });
                // One chance in gameCpRandom, e.g. a bound of 5 gives 20%, and only while
                // interstitialAStatus is "OPEN". nextInt throws if the bound is zero or negative.
                if ("OPEN".equals(AppConfig.interstitialAStatus) && new Random().nextInt(AppConfig.gameCpRandom) == 0) {
                    showAd();
                }
            }
        });

        ImageView back = (ImageView) findViewById(R.id.to_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playClick();
                activity.finish();
            }
        });

        String permissionsAsked = Analytics.getString(activity, "dtqxa1", null);
        // Runs only on the WU platform, and only while no "dtqxa1" value has been recorded.
        // Tracking it marks the prompt as done for later launches.
        if (AppInfo.platform.equals("WU") && !JsonUtils.isNotEmpty(permissionsAsked)) {
            checkAndRequestPermissions();
            Analytics.putString(activity, "dtqxa1", "HAS");
        }

        AppReportService.reportDeviceLocation(GameTurntableActivity.this);

        refreshTurntableState();

        Analytics.putString(activity, "KCR", this.getClass().getName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing the click sound and cancelling the timer keep them from outliving the window.
        // Otherwise onTick and onFinish would keep writing to lastOpenView.
        if (soundManager != null) {
            soundManager.release();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-queries on every return to the screen, so the countdown is rebuilt from server time
        // rather than resumed from before the pause.
        refreshTurntableState();
    }

    public final void showAd() {
    }

    public final void initViews() {
        turntableView = (BigTurntableView) findViewById(R.id.bigTurntableView);
        autoSelectButton = (Button) findViewById(R.id.btn_autoSelect);

        lastOpenView = (TextView) findViewById(R.id.last_open);
    }

    /******************************************************刷新转盘状态**************************************************************/

    @SuppressLint("CheckResult")
    public final void refreshTurntableState() {

        // Draws stay blocked until the server response decides otherwise, and for good if the
        // request is never sent.
        drawReady = false;

        JSONObject dataJson = JsonUtils.createUserParams(activity, false);

        // With no base request body, nothing is sent and drawReady stays false.
        if (dataJson == null) {
            return;
        }
        try {
            dataJson.put("liteGameType", "DZP");
            dataJson.put("appAdChannelCode", AppInfo.channelCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody requestBody = JsonUtils.toRequestBody(dataJson);
        NetworkApi.createService(ApiService.class)
                .countUserGamePackageToday(requestBody)
                .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean baseResponseBean) {
                        try {
                            //响应成功
                            if ("200".equals(baseResponseBean.getStatus())) {
                                JSONObject dataJson = JsonUtils.getData(baseResponseBean);
                                Integer todayCount = JsonUtils.getInt(dataJson, "todayCount");
                                Boolean isFinish = JsonUtils.getBoolean(dataJson, "isFinish");
                                Long lastTime = JsonUtils.getLong(dataJson, "lastTime");
                                Integer hasCount = JsonUtils.getInt(dataJson, "hasCount");
                                Integer splitTime = JsonUtils.getInt(dataJson, "splitTime");

                                // The first two draws of the day never wait. A missing lastTime is
                                // treated the same way.
                                if (todayCount < 2 || lastTime == null) {
                                    drawReady = true;
                                    lastOpenView.setVisibility(View.INVISIBLE);
                                } else {
                                    long currTimeStamp = new Date().getTime();
                                    long diffMs = currTimeStamp - lastTime;
                                    // 时间已到 或 时间误差1秒以内
                                    if (diffMs > splitTime*1000 - 1000) {
                                        drawReady = true;
                                        lastOpenView.setVisibility(View.INVISIBLE);
                                    } else {
                                        drawReady = false;
                                        lastOpenView.setVisibility(View.VISIBLE);
                                        // Counts down the remaining wait, e.g. 60000 - 30000 =
                                        // 30000 ms, ticking once a second. onFinish re-enables
                                        // drawing without another server call.
                                        if (countDownTimer != null) {
                                            countDownTimer.cancel();
                                        }
                                        countDownTimer = new CountDownTimer(splitTime*1000 - diffMs, 1000) {

                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                                long seconds = millisUntilFinished / 1000;
                                                lastOpenView.setText("下次开启时间: " + seconds + " 秒");
                                            }

                                            @Override
                                            public void onFinish() {
                                                drawReady = true;
                                                lastOpenView.setVisibility(View.INVISIBLE);
                                            }
                                        };
                                        countDownTimer.start();
                                    }
                                }

                                // A negative remaining count from the server is shown as 0.
                                if (hasCount < 0) {
                                    hasCount = 0;
                                }
                                autoSelectButton.setText("领 取   " + "剩余:" + hasCount + "次");

                                // Here a null isFinish leaves the button as it is. Only an
                                // explicit true greys it out and blocks drawing.
                                if (isFinish != null) {
                                    if (isFinish) {
                                        drawReady = false;
                                        autoSelectButton.setBackgroundColor(Color.GRAY);
                                    }
                                }

                            } else {
                                String message = baseResponseBean.getMessage();
                                // A null or empty server message falls back to the fixed "网络异常009"
                                // text.
                                String text = !JsonUtils.isNotEmpty(message) ? "网络异常009" : message;
                                ToastUtils.show(activity, text);
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        e.printStackTrace();
                        ToastUtils.show(activity,"网络信号不稳定");
                    }
                }));

    }
    /******************************************************刷新转盘状态**************************************************************/

    @SuppressLint("CheckResult")
    public final void drawPrize() {
        // Re-reads today's counters before granting a draw, so the wait and the daily limit are
        // checked against the server rather than against local state.
        JSONObject dataJson = JsonUtils.createParams();
        try {
            dataJson.put("liteGameType", "DZP");
            dataJson.put("appAdChannelCode", AppInfo.channelCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = JsonUtils.toRequestBody(dataJson);
        NetworkApi.createService(ApiService.class)
                .countUserGamePackageToday(requestBody)
                .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean baseResponseBean) {
                        try {
                            //响应成功
                            if ("200".equals(baseResponseBean.getStatus())) {
                                JSONObject dataJson = JsonUtils.getData(baseResponseBean);
                                Integer todayCount = JsonUtils.getInt(dataJson, "todayCount");
                                Boolean isFinish = JsonUtils.getBoolean(dataJson, "isFinish");
                                Long lastTime = JsonUtils.getLong(dataJson, "lastTime");
                                Integer hasCount = JsonUtils.getInt(dataJson, "hasCount");
                                Integer splitTime = JsonUtils.getInt(dataJson, "splitTime");

                                // Same readiness rule as refreshTurntableState: two draws today
                                // and a known lastTime are needed before any wait applies.
                                if (todayCount >= 2 && lastTime != null) {
                                    long currTimeStamp = new Date().getTime();
                                    long diffMs = currTimeStamp - lastTime;
                                    // 时间误差1秒以内
                                    if (diffMs <= splitTime*1000 - 1000) {
                                        drawReady = false;
                                        lastOpenView.setVisibility(View.VISIBLE);
                                        if (countDownTimer != null) {
                                            countDownTimer.cancel();
                                        }
                                        countDownTimer = new CountDownTimer(splitTime*1000 - diffMs, 1000) {

                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                                long seconds = millisUntilFinished / 1000;
                                                lastOpenView.setText("下次开启时间: " + seconds + " 秒");
                                            }

                                            @Override
                                            public void onFinish() {
                                                drawReady = true;
                                                lastOpenView.setVisibility(View.INVISIBLE);
                                            }
                                        };
                                        countDownTimer.start();
                                    } else {
                                        drawReady = true;
                                        lastOpenView.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    drawReady = true;
                                    lastOpenView.setVisibility(View.INVISIBLE);
                                }

                                if (hasCount < 0) {
                                    hasCount = 0;
                                }
                                autoSelectButton.setText("领 取   " + "剩余:" + hasCount + "次");
                                // drawReady is recomputed above from this response alone, so a
                                // stale value from the refresh cannot let a draw through.
                                if (!drawReady) {
                                    Toast.makeText(GameTurntableActivity.this, "请等待倒计时完成！", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Unlike the refresh, a missing isFinish is treated as
                                    // finished here, so an incomplete response never opens the
                                    // red-packet dialog.
                                    if (isFinish == null || isFinish) {
                                        autoSelectButton.setBackgroundColor(Color.GRAY);
                                        Toast.makeText(GameTurntableActivity.this, "当天红包已领完，请明天再领取", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The dialog is shown before the claim is saved. The save
                                        // runs independently, and its outcome does not close the
                                        // dialog.
                                        DialogManager.showRedPackageA("领取红包", GameTurntableActivity.this.getSupportFragmentManager());
                                        saveGamePackage();
                                    }
                                }
                            } else {
                                String message = baseResponseBean.getMessage();
                                String text = !JsonUtils.isNotEmpty(message) ? "网络异常009" : message;
                                ToastUtils.show(activity, text);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        e.printStackTrace();
                        Logger.error("GameTurntableActivity", e.toString());
                        ToastUtils.show(activity,"网络信号不稳定");
                    }
                }));
    }

    /**
     * Records the claimed package for this game type and channel. It is called only after
     * drawPrize has shown the red-packet dialog.
     */
    @SuppressLint("CheckResult")
    public final void saveGamePackage() {
        JSONObject dataJson = JsonUtils.createParams();
        try {
            dataJson.put("liteGameType", "DZP");
            dataJson.put("appAdChannelCode", AppInfo.channelCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = JsonUtils.toRequestBody(dataJson);
        NetworkApi.createService(ApiService.class)
                .saveUserGamePackage(requestBody)
                .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean baseResponseBean) {
                        try {
                            String status = baseResponseBean.getStatus();
                            // 200：请求成功
                            if (!"200".equals(status)) {
                                String message = baseResponseBean.getMessage();
                                String text = !JsonUtils.isNotEmpty(message) ? "网络异常009" : message;
                                ToastUtils.show(activity, text);
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A network failure here is only logged, with no toast, so the user still sees
                    // the dialog that was already opened.
                    @Override
                    public void onFail(Throwable e) {
                        e.printStackTrace();
                        Logger.error("GameTurntableActivity", e.toString());
                    }
                }));
    }

}

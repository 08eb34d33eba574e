/*
 * Hosts the fruit game screen: onCreate sizes the content area, binds the start and back buttons,
 * reports the device location, asks the server for today's remaining plays and stores this class
 * name under "KCR". Pressing the start button creates a PelmeViaView inside contentLayout, hides
 * the button, plays a click and, if AppConfig allows, may call showAd. The back button and
 * onDestroy both release the game view's media, and onDestroy also releases the LoadingDialog. The
 * remaining-count reply is written into lastOpenText, and failures show a toast.
 */
package com.zenrotor.game.ui.game.qsg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.zenrotor.baselib.net.NetworkApi;
import com.zenrotor.baselib.net.observer.BaseObserver;
import com.zenrotor.game.R;
import com.zenrotor.game.bean.BaseResponseBean;
import com.zenrotor.game.ui.BaseActivity;

import api.AppReportService;
import api.ApiService;

import common.Analytics;

import app.pelmevia.PelmeViaView;

import util.JsonUtils;
import util.LoadingDialog;
import util.ScreenUtils;
import util.ToastUtils;

import java.util.Random;

import okhttp3.RequestBody;

import org.json.JSONObject;

import config.AppConfig;
import config.AppInfo;

public class FruitFrameActivity extends BaseActivity {
	public Activity activity;

	/**
	 * Created in onCreate. It plays the click sound for both buttons and is released in onDestroy.
	 */
	public LoadingDialog soundManager = null;
	/**
	 * Stays null until the start button is pressed, so the back handler and onDestroy both check
	 * it before releasing media.
	 */
	public PelmeViaView gameView = null;

	public RelativeLayout contentLayout;
	public Button switchButton;

	public FragmentManager fragmentManager;

	public int screenWidth;
	public TextView lastOpenText;

	public String gameType = AppConfig.liteGameType;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

		setContentView(R.layout.qsg_fruit_frame);

		activity = this;
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		screenWidth = ScreenUtils.getScreenWidth(activity);
		this.contentLayout = (RelativeLayout) this.findViewById(R.id.qsg_content);

		fragmentManager = this.getSupportFragmentManager();

		lastOpenText = activity.findViewById(R.id.last_open);

		soundManager = new LoadingDialog(activity);

		// The height grows with the screen width. For example, a width of 1080 gives a 1080 x 840
		// area (300 + 1080 / 2).
		LinearLayout.LayoutParams contentLP = new LinearLayout.LayoutParams(screenWidth, 300 + screenWidth / 2);
		contentLayout.setLayoutParams(contentLP);

		switchButton = (Button) this.findViewById(R.id.btnKaiGuan);
		this.switchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new game view is added on every press. Making the button INVISIBLE right after
				// stops further clicks, because invisible views receive no touch events.
				gameView = new PelmeViaView(activity, fragmentManager);
				contentLayout.addView(gameView);
				switchButton.setVisibility(View.INVISIBLE);
				switchButton.setText("开始游戏");

				soundManager.playClick();

				// The literal is on the left, so a null interstitialAStatus just skips the ad
				// roll.
				if ("OPEN".equals(AppConfig.interstitialAStatus)) {
					// With gameCpRandom 5, an ad is tried on about one press in five. nextInt
					// throws if the range is zero or negative.
					if (new Random().nextInt(AppConfig.gameCpRandom) == 0) {
						showAd();
					}
				}
			}
		});

		ImageView toBackHome = (ImageView) this.findViewById(R.id.to_back);
		toBackHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				soundManager.playClick();
				// gameView is null if the user leaves before starting a game.
				if(gameView != null)
					gameView.releaseMedia();
				// finish leads to onDestroy, which calls releaseMedia on the same game view again.
				activity.finish();
			}
		});

		AppReportService.reportDeviceLocation(this);

		// 加载当日剩余次数
		loadRemainingCount();

		Analytics.putString(this, "KCR", getClass().getName());
	}

	/**
	 *  加载当日剩余次数
	 */
	@SuppressLint("CheckResult")
	public final void loadRemainingCount() {
		// If no user params are available, no request is sent and the remaining-count text keeps
		// its layout value.
		JSONObject dataJson = JsonUtils.createUserParams(activity, false);
		if (dataJson == null) {return;}

		// A failed put is only printed, and the request still goes out with the fields already
		// added.
		try {
			dataJson.put("liteGameType", "QSG");
			dataJson.put("appAdChannelCode", AppInfo.channelCode);
		} catch (Exception e) {
			e.printStackTrace();
		}

		RequestBody body = JsonUtils.toRequestBody(dataJson);

		NetworkApi.createService(ApiService.class)
				.countUserGamePackageToday(body)
				.compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
					@Override
					public void onSuccess(BaseResponseBean baseResponse) {
						try{
							// The status is compared as a string. Any value other than "200" takes
							// the error branch.
							if("200".equals(baseResponse.getStatus())) {
								JSONObject dataJson = JsonUtils.getData(baseResponse);

								JsonUtils.getInt(dataJson, "todayCount");
								JsonUtils.getBoolean(dataJson, "isFinish");
								JsonUtils.getLong(dataJson, "lastTime");
								// Only hasCount is shown. For example, hasCount 3 displays
								// "当日剩余次数：3".
								Integer hasCount = JsonUtils.getInt(dataJson, "hasCount");
								JsonUtils.getInt(dataJson, "splitTime");

								lastOpenText.setText("当日剩余次数：" + hasCount);
							} else {
								String errorMessage = baseResponse.getMessage();
								// An empty or missing server message is replaced by the fixed
								// fallback text before the toast.
								if(!JsonUtils.isNotEmpty(errorMessage).booleanValue()) {
									errorMessage = "网络异常009";
								}

								ToastUtils.showShort(activity, errorMessage);
							}
						} catch(Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(Throwable throwable) {
						// A transport failure shows a fixed toast and does not retry.
						ToastUtils.showShort(activity, "网络信号不稳定");
					}
				}));
	}

	/**
	 * 随机触发的广告展示，当前为空实现
	 */
	public final void showAd() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// It can be null only if onCreate did not reach its construction.
		if(soundManager != null) {
			soundManager.release();
		}

		if(gameView != null) {
			gameView.releaseMedia();
		}
	}
}

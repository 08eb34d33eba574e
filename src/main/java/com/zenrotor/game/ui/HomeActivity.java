/*
 * Runs the main menu: it shows the player's avatar, masked nick name and balance from AppConfig,
 * wires menu buttons to other screens with a click sound, plays background music and shows a
 * scrolling notice. onCreate also starts server calls through NetworkApi that store the answer
 * count and, when few answers remain, a batch of questions in AppConfig. It then reopens a screen
 * whose class name was saved before a restart. onResume refreshes the balance and nick name and
 * runs an update check guarded by AppConfig.updateChecked, and Back must be pressed twice within
 * two seconds to exit.
 */
package com.zenrotor.game.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zenrotor.baselib.net.NetworkApi;
import com.zenrotor.baselib.net.observer.BaseObserver;
import com.zenrotor.game.MyApplication;
import com.zenrotor.game.R;
import com.zenrotor.game.adapter.MarqueeTextView;
import com.zenrotor.game.bean.Answer;
import com.zenrotor.game.bean.BaseResponseBean;
import com.zenrotor.game.bean.Question;
import com.zenrotor.game.ui.game.DdsActivity;
import com.zenrotor.game.ui.game.GameTurntableActivity;
import com.zenrotor.game.ui.game.qsg.FruitFrameActivity;

import api.ApiService;
import api.AppReportService;
import common.Analytics;
import log.Logger;
import config.AppConfig;
import config.AppInfo;
import dialog.DialogManager;
import http.JsonRequestBody;
import update.UpdateDialog;
import util.JsonUtils;
import util.LoadingDialog;
import util.MusicPlayer;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

	public static final String TAG = "HomeActivity";

	/**
	 * Shows a toast, starts InitActivity with CLEAR_TOP and NEW_TASK flags, and finishes the given
	 * activity so it is not left behind.
	 */
	public static void showExpiredAndRestart(Activity activity) {
		Toast.makeText(activity, "链接已失效，重新加载中...", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(activity, InitActivity.class);
		int mask = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
		intent.addFlags(mask);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * Set to this in onCreate and read by callbacks through getActivity; it stays null when
	 * onCreate returns early.
	 */
	public HomeActivity activity;

	public ImageView headImage = null;
	public TextView nickName = null;
	public TextView accountAmount = null;


	public ImageView shareFriendButton = null;
	public ImageView questionTypeButton = null;
	public ImageView noticeIcon = null;
	public LoadingDialog soundPlayer = null;

	public MusicPlayer musicPlayer = null;

	/**
	 * Each bound click plays the click sound and starts cls with a plain intent; the id must exist
	 * in activity_home, since setOnClickListener is called on whatever findViewById returns.
	 */
	public final void bindNavigation(int viewId, Class cls) {
		View view = findViewById(viewId);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSoundPlayer(HomeActivity.this).playClick();
				Intent intent = new Intent(HomeActivity.this, cls);
				startActivity(intent);
			}
		});
	}

	/**
	 * Returns false at the first denied result; an empty array counts as all granted.
	 */
	public final boolean allGranted(int[] grantResults) {
		for (int r : grantResults) {
			if (r == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Sends the permission outcome as "Y" or "N". If putting the field fails, the error is ignored
	 * and the request goes out without it. A reply is not examined; only a network failure shows a
	 * toast.
	 */
	@SuppressLint("CheckResult")
	public final void reportRight(String right) {
		JSONObject params = JsonUtils.createParams();
        try {
            params.put("right", right);
        } catch (Exception e) {

        }

		JsonRequestBody body = JsonUtils.toRequestBody(params);

		NetworkApi.createService(ApiService.class).appRight(body).compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>(){

			@Override
			public void onFail(Throwable e) {
                e.printStackTrace();
				Toast.makeText(getActivity(HomeActivity.this), "网络异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(BaseResponseBean t) {
			}
		}));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 1024 with every permission granted reports "Y"; any other request code
		// reports "N".
		if (requestCode == 1024 && allGranted(grantResults)) {
			reportRight("Y");
		} else {
			reportRight("N");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance never rebuilds the screen; it restarts through InitActivity. The
		// early return leaves views, musicPlayer and soundPlayer unset, which is why onDestroy
		// checks them for null.
		if (savedInstanceState != null) {
			showExpiredAndRestart(this);
			return;
		}
		setContentView(R.layout.activity_home);
		activity = this;

		shareFriendButton = findViewById(R.id.share_friend);
		questionTypeButton = findViewById(R.id.question_type);

		headImage = findViewById(R.id.head_image_url);
		nickName = findViewById(R.id.nick_name);
		accountAmount = findViewById(R.id.account_amount);
		if (!TextUtils.isEmpty(AppConfig.headImageUrl)) {
			Glide.with(activity).load(AppConfig.headImageUrl).into(headImage);
		}


		// mask the middle of longer nick names
		String nick = AppConfig.nickName;
		if (nick != null && nick.length() > 3) {
			// For "abcdef" this keeps "ab", adds "*" and the last char "f", giving "ab*f"; names
			// of three or fewer chars stay unchanged.
			nick = nick.substring(0, 2) + "*" + nick.substring(nick.length() - 1);
		}
		nickName.setText(nick);

		accountAmount.setText(String.valueOf(AppConfig.accountAmount));

		bindNavigation(R.id.submit_money, WithdrawActivity.class);
		bindNavigation(R.id.to_question, QuestionActivity.class);
		bindNavigation(R.id.head_image_url, MyActivity.class);
		bindNavigation(R.id.to_my, MyActivity.class);
		bindNavigation(R.id.share_friend, ShareIncomeActivity.class);
		bindNavigation(R.id.to_jackpot, JackpotActivity.class);
		bindNavigation(R.id.to_earn_order, EarnOrderActivity.class);
		bindNavigation(R.id.question_collect, QuestionCollectActivity.class);
		bindNavigation(R.id.to_dbj, TargetTakeActivity.class);
		bindNavigation(R.id.to_dzp, GameTurntableActivity.class);

		bindNavigation(R.id.to_dds, DdsActivity.class);
		bindNavigation(R.id.to_xxl, FruitFrameActivity.class);

		// Must exist before any navigation click, since every click handler plays it.
		soundPlayer = new LoadingDialog(activity);
		questionTypeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSoundPlayer(HomeActivity.this).playClick();
				DialogManager.showQuestionType("设置问题分类", getActivity(HomeActivity.this).getSupportFragmentManager());
			}
		});
		musicPlayer = new MusicPlayer(this, true, R.raw.background_music);
		musicPlayer.play();

		// The request runs before fetchAnswerCount replies, so this test uses the count already
		// held in AppConfig.
		if (AppConfig.getAnswerCount() <= 3) {
			loadQuestions();
		}

		fetchAnswerCount();

		showNotice();
		MyApplication.sAppKey = null;
		// Runs before onResume, which deletes the same KKS and KCR keys, so the saved target is
		// read while it still exists.
		launchPendingActivity();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (musicPlayer != null) {
			musicPlayer.release();
		}
		if (soundPlayer != null) {
			soundPlayer.release();
		}
	}

	/**
	 * Static, so every HomeActivity instance shares it until the delayed message clears it.
	 */
	public static boolean exitPending = false;
	/**
	 * Any message clears exitPending; handleBackPress posts one 2000 ms after the first back
	 * press.
	 */
	public Handler delayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			exitPending = false;
		}
	};

	// 再次返回退出程序
	public final void handleBackPress() {
		// The first press arms the exit and schedules the reset. A second press before the reset
		// reports the close, clears updateChecked so the next launch checks for updates again, and
		// finishes.
		if (!exitPending) {
			exitPending = true;
			ToastUtils.showToast(activity, "再次返回退出程序");
			delayHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
            AppReportService.reportAppClose();
			AppConfig.updateChecked = false;
			activity.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never reaches super.onKeyDown here, so handleBackPress alone decides whether the
		// screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackPress();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (musicPlayer != null) {
			musicPlayer.pause();
		}
	}

    public void showUpdateDialog() {
		String updateCheckUrl = AppInfo.buildUrl("update/" + AppInfo.appName + "_" + AppInfo.channel + "_" + AppInfo.buildType + ".json");
		UpdateDialog.create(activity, updateCheckUrl).setWidth(ViewGroup.LayoutParams.MATCH_PARENT).setDimAmount(0.7f).setCancelable(true).show();
	}

	public final void showNotice() {
		// A notice is skipped when it is empty or matches the one last closed; closing it stores
		// it in lastNoticeText, so the same text does not scroll again.
		if (TextUtils.isEmpty(AppConfig.noticeText)) {
			return;
		}
		if (AppConfig.noticeText.equals(AppConfig.lastNoticeText)) {
			return;
		}
		final MarqueeTextView marquee = findViewById(R.id.notice_text_view);
		marquee.startScroll(getWindowManager(), AppConfig.noticeText + "[点击关闭]", 2.0f);
		marquee.setText("");
		marquee.startMarquee();
		marquee.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSoundPlayer(HomeActivity.this).playClick();
				AppConfig.lastNoticeText = AppConfig.noticeText;
				marquee.setVisibility(View.GONE);
			}
		});
	}

	// opens an activity whose class name was stored before a restart
	public final void launchPendingActivity() {
        try {
            // KKS must be "Y" and KCR a non-empty class name; both keys are removed before the
            // launch, so the target opens once.
            String kks = Analytics.getString(activity, "KKS", null);
            boolean pending = "Y".equals(kks);
            if (pending) {
                Analytics.remove(activity, "KKS");
                final String target = Analytics.getString(activity, "KCR", null);
                if (target != null && !"".equals(target)) {
                    Analytics.remove(activity, "KCR");
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                // After 100 ms, a separate thread starts the target by class name
                                // inside the com.zenrotor.game package; an unknown class ends in
                                // the caught exception.
                                Thread.sleep(100);
                                Intent intent = new Intent();
                                intent.setClassName("com.zenrotor.game", target);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    thread.start();
                }
            }
        } catch (Exception e) {

        }
	}

	public void checkAutoUpdate() {
		try {
			// Runs at most once until updateChecked is reset, which handleBackPress does on exit.
			if (AppConfig.updateChecked) {
				return;
			}
			boolean needUpdate = false;
			// An update is offered only when the installed version code is lower than the
			// configured one, for example 5 against 7; equal or higher codes do nothing.
			if (AppInfo.appVersionCode < AppConfig.versionNo) {
				needUpdate = true;
			}
			if (needUpdate) {
				showUpdateDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showLongToast(activity, "自动更新失败，请在设置中手动更新APP");
		}
		// Set even after a failure, so a failed check is not retried on the next resume.
		AppConfig.updateChecked = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshed on each resume, so the shown balance matches AppConfig after returning from
		// another screen.
		accountAmount.setText(String.valueOf(AppConfig.accountAmount));
		musicPlayer.resume();
		checkAutoUpdate();
		// The nick name is reloaded only while the view still shows this fixed placeholder
		// literal, using the same masking as onCreate.
		if ("游客".equals(nickName.getText())) {
			if (!TextUtils.isEmpty(AppConfig.headImageUrl)) {
				Glide.with(activity).load(AppConfig.headImageUrl).into(headImage);
			}
			String nick = AppConfig.nickName;
			if (nick != null && nick.length() > 3) {
				nick = nick.substring(0, 2) + "*" + nick.substring(nick.length() - 1);
			}
			nickName.setText(nick);
		}
		// Clears pending-launch keys after launchPendingActivity has had its chance in onCreate.
		Analytics.remove(activity, "KKS");
		Analytics.remove(activity, "KCR");
	}


	@SuppressLint("CheckResult")
	public final void fetchAnswerCount() {
		JSONObject params = JsonUtils.createParams();
		JsonRequestBody body = JsonUtils.toRequestBody(params);

		NetworkApi.createService(ApiService.class).answerCount(body).compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {

			@Override
			public void onFail(Throwable e) {
				e.printStackTrace();
				Logger.log(TAG, e.toString());

				Toast.makeText(getActivity(HomeActivity.this), "初始化数据失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(BaseResponseBean r) {
				// Status is compared as the string "200". Any other value shows the server
				// message, or a fixed fallback when the message is empty, and leaves answerCount
				// unchanged.
				if (!"200".equals(r.getStatus())) {
					String msg = r.getMessage();
					if (!JsonUtils.isNotEmpty(msg)) {
						msg = "网络异常009";
					}
					ToastUtils.showToast(activity, msg);
					return;
				}
				// A missing answerCount yields null and keeps the previous AppConfig value.
				Integer answerCount = JsonUtils.getInt(JsonUtils.getData(r), "answerCount");
				if (answerCount != null) {
					AppConfig.answerCount = answerCount;
				}
			}
		}));
	}

	@SuppressLint("CheckResult")
	public final void loadQuestions() {
		JSONObject params = JsonUtils.createParams();
		JsonRequestBody body = JsonUtils.toRequestBody(params);

		NetworkApi.createService(ApiService.class).questions(body).compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {

			@Override
			public void onFail(Throwable e) {
				e.printStackTrace();
				Logger.log(getTag(), e.toString());

				ToastUtils.showToast(getActivity(HomeActivity.this), "加载失败");
			}

			@Override
			public void onSuccess(BaseResponseBean r) {
				try {
					if (!"200".equals(r.getStatus())) {
						String msg = r.getMessage();
						if (!JsonUtils.isNotEmpty(msg)) {
							msg = "网络异常009";
						}
						ToastUtils.showToast(activity, msg);
						return;
					}
					// Each list element needs title, id and an answers array, and each answer
					// needs title, answerCode, isRight and id. A missing field throws and stops
					// the loop, while questions already added to AppConfig stay.
					JSONArray jsonArray = JsonUtils.getJsonArray(JsonUtils.getData(r), "list");
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject array_element = jsonArray.getJSONObject(i);
							Question question = new Question();
							question.setTitle(array_element.getString("title"));
							question.setId(array_element.getLong("id"));

							JSONArray answers = array_element.getJSONArray("answers");
							List<Answer> as = new ArrayList<>();
							for (int j = 0; j < answers.length(); j++) {
								JSONObject a0 = answers.getJSONObject(j);
								Answer a = new Answer();
								a.setTitle(a0.getString("title"));
								a.setAnswerCode(a0.getString("answerCode"));
								a.setIsRightStatus(a0.getString("isRight"));
								a.setId(a0.getLong("id"));
								as.add(a);
							}
							question.setAnswerList(as);
							AppConfig.addQuestion(question);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.log(getTag(), e.toString());
				}
			}
		}));
	}

	/**
	 * Static accessors let the anonymous listeners and callbacks reach this instance's fields.
	 */
	public static LoadingDialog getSoundPlayer(HomeActivity homeActivity) {
		return homeActivity.soundPlayer;
	}

	public static HomeActivity getActivity(HomeActivity homeActivity) {
		return homeActivity.activity;
	}

	public static String getTag() {
		return TAG;
	}

	/**
	 * Sets the shared exitPending flag and returns the value it was given.
	 */
	public static boolean setExitPending(boolean b) {
		exitPending = b;
		return b;
	}
}

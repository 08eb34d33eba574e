/*
 * Runs the main quiz screen: it shows the current question from the shared AppConfig queue, binds
 * up to three answer buttons, scores taps and hands each result to the host QuestionActivity.
 * onCreateView wires the views once and either shows a queued question or loads questions first. A
 * tap updates the streak, jackpot, reward and energy counters in AppConfig, reports the answer
 * and, when four or fewer questions remain, preloads more. Separate requests keep the favourite
 * label, the answer count and the daily ad flag in step with the server. Text-to-speech is created
 * lazily per question and torn down on pause and destroy.
 */
package app.question;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenrotor.baselib.net.NetworkApi;
import com.zenrotor.baselib.net.observer.BaseObserver;
import com.zenrotor.game.R;
import com.zenrotor.game.bean.Answer;
import com.zenrotor.game.bean.BaseResponseBean;
import com.zenrotor.game.bean.Question;
import com.zenrotor.game.ui.HomeActivity;
import com.zenrotor.game.ui.JackpotActivity;
import com.zenrotor.game.ui.QuestionActivity;
import com.zenrotor.game.ui.WithdrawActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiService;
import api.AppReportService;
import api.QuestionService;
import util.JsonUtils;
import util.LoadingDialog;
import util.ToastUtils;
import dialog.DialogManager;
import log.Logger;
import config.AppConfig;

public class QuestionDefaultFragment extends Fragment implements View.OnClickListener {

    /**
     * Inflated once and reused for every later onCreateView call, so views found on it stay valid
     * for the fragment's whole life.
     */
    public View rootView;
    /**
     * Also acts as the one-time setup flag: onCreateView does its wiring only while this is still
     * null.
     */
    public Context context;
    public QuestionActivity activity;
    public TextView questionIndexView;
    public TextView continuityView;
    public TextView jackpotMsgView;

    public TextView toJackpotView;
    public TextView accountAmountView = null; // 账户金额
    public TextView energyView = null; // 能量

    public TextView collectView;
    /**
     * Plays the click, reward and error sounds; it is created in onCreateView and released in
     * onDestroy.
     */
    public LoadingDialog feedback = null;
    /**
     * Null between questions after onPause; showQuestion creates a new instance when it finds
     * null.
     */
    public TextToSpeech textToSpeech;

    public String questionMode = AppConfig.questionMode;

    /**
     * Set once, when the view is first wired; answer taps made sooner than
     * AppConfig.answerInterval milliseconds after it are rejected.
     */
    public long startTime = 0;

    @Override
    public void onPause() {
        super.onPause();
        // Shutdown makes this instance unusable, so clearing the field is what makes showQuestion
        // build a fresh one instead of speaking through a dead engine.
        if (textToSpeech != null) {
            // 停止朗读，并关闭TextToSpeech实例
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null; // 下一题重新创建
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the header from AppConfig, because the answer counters may have changed while
        // another screen or fragment was in front; the views must already be bound by
        // onCreateView.
        accountAmountView.setText(String.valueOf(AppConfig.accountAmount)); // 账户金额默认初始化0
        energyView.setText(String.valueOf(AppConfig.energy));
        // The counter holds questions already answered, so the one on screen is the next: 7
        // answered shows question 8.
        int qIndex = (AppConfig.answerCount + 1);
        questionIndexView.setText("第" + qIndex + "题");
        int continuityCount = AppConfig.continuousRightCount;
        // The bonus percentage is capped at 10 while the streak count is shown in full: a streak
        // of 14 shows 14 with a 10% bonus.
        if (continuityCount > 10) {
            continuityCount = 10;
        }
        continuityView.setText("连对" + AppConfig.continuousRightCount + "题 提升" + continuityCount + "%");

        // 加载即将解锁提示
        jackpotMsgView = rootView.findViewById(R.id.jackpot_msg);
        toJackpotView = rootView.findViewById(R.id.to_jackpot);
        // Remaining answers to unlock the jackpot, clamped at zero: a target of 30 with progress
        // 27 shows 3 more. With status 0 and nothing remaining, no branch matches and the previous
        // text stays.
        Integer num = AppConfig.jackpotTarget - AppConfig.jackpotProgress;
        if (num < 0) {
            num = 0;
        }
        if (num != 0 && AppConfig.jackpotStatus == 0) {
            jackpotMsgView.setText("再答" + num + "题");
        } else if (AppConfig.jackpotStatus == 1) {
            jackpotMsgView.setText("已达标");
        } else if (AppConfig.jackpotStatus == 2) {
            jackpotMsgView.setText("已完成");
        }
    }

    @SuppressLint("CheckResult")
    public void collectQuestion(Long qId) {
        // Toggles the favourite on the server; the label is flipped only after a "200" status, so
        // it relies on checkCollectState having set it to match the server first.
        JSONObject jsonObject = JsonUtils.createParams();
        try {
            jsonObject.put("questionId", qId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody body = JsonUtils.toRequestBody(jsonObject);
        ApiService service = NetworkApi.createService(ApiService.class);
        service.addQuestionCollect(body)
                .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean response) {
                        try {
                            if (!"200".equals(response.getStatus())) {
                                String message = response.getMessage();
                                // A non-"200" status shows the server's message, or a fixed
                                // fallback when the message is empty, and leaves the label
                                // unchanged.
                                if (!JsonUtils.isNotEmpty(message)) {
                                    message = "网络异常009";
                                }
                                ToastUtils.show(activity, message);
                                return;
                            }

                            String collectBtnText = collectView.getText().toString();
                            // The new state is worked out from the label text, not from the
                            // response: "收藏" becomes the red collected label and anything else
                            // goes back to the grey default.
                            if ("收藏".equals(collectBtnText)) {
                                collectBtnText = "已收藏";
                                collectView.setText(collectBtnText);
                                collectView.setTextColor(Color.RED);
                            } else {
                                collectBtnText = "收藏";
                                collectView.setText(collectBtnText);
                                collectView.setTextColor(Color.GRAY);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.log("QuestionDefaultFragment", e.toString());
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        e.printStackTrace();
                        Logger.log("QuestionDefaultFragment", e.toString());
                        ToastUtils.show(activity, "访问失败");
                    }
                }));
    }


    @SuppressLint("CheckResult")
    public final void loadAnswerCount() {
        // Calibrates the local answer counter from the server. Only AppConfig is updated here; the
        // question number on screen changes on the next onResume or redraw.
        JSONObject jsonObject = JsonUtils.createParams();
        RequestBody body = JsonUtils.toRequestBody(jsonObject);
        ApiService service = NetworkApi.createService(ApiService.class);
        service.answerCount(body)
                .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean data) {

                        if (!"200".equals(data.getStatus())) {
                            String message = data.getMessage();
                            if (!JsonUtils.isNotEmpty(message)) {
                                message = "网络异常009";
                            }
                            ToastUtils.show(activity, message);
                            return;
                        }
                        JSONObject object = JsonUtils.getData(data);
                        Integer answerCount = JsonUtils.getInt(object, "answerCount");
                        // A missing answerCount field leaves the local counter as it is.
                        if (answerCount != null) {
                            AppConfig.answerCount = answerCount;
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        e.printStackTrace();
                        Logger.log("HomeActivity", e.toString());
                        Toast.makeText(activity, "初始化数据失败", Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    @SuppressLint("CheckResult")
    public void checkCollectState(Long qId) {
        JSONObject jsonObject = JsonUtils.createParams();
        try {
            jsonObject.put("questionId", qId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody body = JsonUtils.toRequestBody(jsonObject);
        ApiService service = NetworkApi.createService(ApiService.class);
        service.hasQuestionCollect(body)
                .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean data) {
                        try {
                            if (!"200".equals(data.getStatus())) {
                                String message = data.getMessage();
                                if (!JsonUtils.isNotEmpty(message)) {
                                    message = "网络异常009";
                                }
                                ToastUtils.show(activity, message);
                                return;
                            }
                            JSONObject jsonObject = JsonUtils.getData(data);
                            boolean exist = false;
                            // getBoolean throws when hasExist is missing, and the catch below then
                            // logs it and leaves the label as it was.
                            exist = jsonObject.getBoolean("hasExist");
                            if (exist) {
                                collectView.setText("已收藏");
                                collectView.setTextColor(Color.RED);
                            } else {
                                collectView.setText("收藏");
                                collectView.setTextColor(Color.GRAY);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.log("QuestionDefaultFragment", e.toString());
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        e.printStackTrace();
                        Logger.log("QuestionDefaultFragment", e.toString());
                        ToastUtils.show(activity, "访问失败");
                    }
                }));
    }

    @SuppressLint("CheckResult")
    public final void loadQuestions(boolean isNeedShowQuestion) {
        JSONObject object = JsonUtils.createParams();
        try {
            object.put("visitorNo", AppConfig.visitorNo);
        } catch (Exception jex) {
            // A failure to build the request body stops the method with an unchecked exception,
            // before any request is sent.
            throw new RuntimeException(jex);
        }
        RequestBody body = JsonUtils.toRequestBody(object);
        ApiService service = NetworkApi.createService(ApiService.class);
        service.questions(body)
                .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean data) {
                        try {
                            if (!"200".equals(data.getStatus())) {
                                String message = data.getMessage();
                                if (!JsonUtils.isNotEmpty(message)) {
                                    message = "网络异常009";
                                }
                                ToastUtils.show(activity, message);
                                return;
                            }
                            JSONObject object = JsonUtils.getData(data);
                            JSONArray jsonArray = JsonUtils.getJsonArray(object, "list");
                            // Every field read below is required: a missing key throws, the catch
                            // logs it, the rest of the batch is skipped and isNeedShowQuestion is
                            // never acted on, while questions already added stay queued.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int index = 0; index < jsonArray.length(); index++) {
                                    // 循环遍历每个JSON对象
                                    JSONObject object2 = jsonArray.getJSONObject(index);
                                    Question q = new Question();
                                    q.setTitle(object2.getString("title"));
                                    q.setId(object2.getLong("id"));

                                    // 获取answers数据
                                    JSONArray answers = object2.getJSONArray("answers");
                                    List<Answer> answerList = new ArrayList<>();
                                    for (int j = 0; j < answers.length(); j++) {
                                        JSONObject answerObj = answers.getJSONObject(j);
                                        Answer answer = new Answer();
                                        answer.setTitle(answerObj.getString("title"));
                                        answer.setAnswerCode(answerObj.getString("answerCode"));
                                        // The raw "isRight" string is stored as is; bindAnswers
                                        // treats only "Y" as the correct answer.
                                        answer.setIsRightStatus(answerObj.getString("isRight"));
                                        answer.setId(answerObj.getLong("id"));
                                        answerList.add(answer);
                                    }
                                    q.setAnswerList(answerList);
                                    AppConfig.addQuestion(q); //加入到question列表
                                }
                            }
                            // Runs even when the list was empty, so showQuestion then depends on
                            // whatever the queue already holds.
                            if (isNeedShowQuestion) {
                                showQuestion(rootView.getContext());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.log("QuestionDefaultFragment", e.toString());
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        e.printStackTrace();
                        Logger.log("QuestionDefaultFragment", e.toString());
                        ToastUtils.show(activity, "访问失败");
                    }
                }));
    }

    /**
     * 绑定答案
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void bindAnswers(Question question, long qId) {
        List<Answer> answers = question.getAnswerList();
        int index = 1;
        Map<String, TextView> rightMap = new HashMap<>();

        // Each button slides down from five times its own height above into place, taking
        // AppConfig.answerInterval milliseconds, the same length as the tap throttle. All buttons
        // share one animation instance.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, -5f, Animation.RELATIVE_TO_SELF, 00f);
        animation.setDuration(AppConfig.answerInterval);
        for (Answer item : answers) {
            TextView btn = null;
            if (index == 1) {
                btn = rootView.findViewById(R.id.answer1);
                btn.startAnimation(animation);
                btn.setVisibility(View.VISIBLE);
            } else if (index == 2) {
                btn = rootView.findViewById(R.id.answer2);
                btn.startAnimation(animation);
                btn.setVisibility(View.VISIBLE);
            } else if (index == 3) {
                btn = rootView.findViewById(R.id.answer3);
                btn.startAnimation(animation);
                btn.setVisibility(View.VISIBLE);
            }
            index++;
            btn.setText(item.getTitle());
            String rightStatus = item.getIsRightStatus();
            if ("Y".equals(rightStatus)) {
                // The map is read inside the touch handler at tap time, not here, so a wrong
                // answer placed before the right one can still highlight it.
                rightMap.put("btn", btn);
            }

            btn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the press is acted on, but every event is consumed by returning true,
                    // so the view's own click handling never runs.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        // The throttle compares against startTime, not the previous tap. With an
                        // interval of 1500 ms, a tap 900 ms after startTime only shows the
                        // too-fast toast.
                        if (System.currentTimeMillis() - startTime < AppConfig.answerInterval) {
                            Toast.makeText(activity, "答题速度太快了！", Toast.LENGTH_SHORT).show();
                            return true;
                        }

                        feedback.playClick();

                        // With no energy left the tap is refused before any counter changes, so
                        // neither a right nor a wrong answer is scored.
                        if (AppConfig.energy <= 0) {
                            DialogManager.showWithdrawSuccess("消息", "能量不足，请明日继续挑战", QuestionDefaultFragment.this.getActivity().getSupportFragmentManager());
                            return true;
                        }
                        // 将触摸点的坐标信息转换为字符串
                        String position = event.getX() + ":" + event.getY();

                        if (textToSpeech != null) {
                            // 作答时停止朗读
                            textToSpeech.stop();
                        }

                        // rightStatus is captured per button when the answers are bound, so each
                        // listener already knows whether its own answer is correct.
                        if ("Y".equals(rightStatus)) {
                            // Energy is spent only on a correct answer; wrong answers leave it
                            // unchanged.
                            refreshEnergy(); //答题正确能量-1
                            // 答题总数+1
                            AppConfig.answerCount = AppConfig.answerCount + 1;
                            AppConfig.continuousRightCount = AppConfig.continuousRightCount + 1; //连续正确数量
                            AppConfig.jackpotProgress = AppConfig.jackpotProgress + 1; //奖池进度
                            // Pre-increment, so total already counts this answer. With
                            // rewardInterval 5 and a counter of 4, total is 5, 5 % 5 is 0, the
                            // reward plays and the counter resets to 0. From a counter of 2, total
                            // is 3 and the normal next step runs.
                            int total = ++AppConfig.rewardCounter; // 答对次数计数，用于发放红包

                            if (total % AppConfig.rewardInterval == 0) {
                                feedback.playReward();
                                // true marks a reward round and null an ordinary correct answer,
                                // so the host can tell the two apart from a wrong one, which
                                // passes false.
                                handleAnswerResult(true);
                                AppReportService.reportAction("click", "答题_进入打开红包", position, QuestionDefaultFragment.this.activity.getLocalClassName());
                                total = 0;
                                AppConfig.rewardCounter = total;
                            } else {
                                handleAnswerResult(null);
                                //上报进入下一题事件
                                AppReportService.reportAction("click", "答题_进入下一题", position, QuestionDefaultFragment.this.activity.getLocalClassName());
                            }
                            //上报答题成功
                            QuestionService.reportAnswer(qId, item.getId());
                        } else {
                            // Null only when no answer in this question was marked "Y"; then
                            // nothing is highlighted.
                            TextView rightBtn = rightMap.get("btn");
                            if (rightBtn != null) {
                                rightBtn.setBackgroundResource(R.drawable.border_line_green); // 判断答错,提示正确答案
                            }
                            //上报答题失败
                            QuestionService.reportAnswerFail(qId, item.getId());
                            feedback.playError();
                            // A wrong answer breaks the streak, which also drops the bonus
                            // percentage shown in the header back to 0.
                            AppConfig.continuousRightCount = 0; //连续正确数清零
                            handleAnswerResult(false);
                        }
                        // 将答题的信息存入本地
                        AppConfig.recordAnswer(question);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Preloads more questions when the queue is short, then passes the result to the host when the
     * host is a QuestionActivity. The preload is asynchronous and never redraws this screen.
     */
    public final void handleAnswerResult(Boolean isCorrect) {
        // 剩余题目不足时预加载
        if (AppConfig.questionCount() <= 4) {
            loadQuestions(false);
        }

        FragmentActivity hostActivity = getActivity();
        if (hostActivity instanceof QuestionActivity) {
            QuestionActivity activity = (QuestionActivity) hostActivity;
            activity.handleResult(isCorrect);
        }
    }

    /**
     * 展示问题
     */
    public final void showQuestion(Context context) {
        Question question = AppConfig.currentQuestion();
        TextView questionView = rootView.findViewById(R.id.question_title);
        questionView.setText(question.getTitle());
        if (AppConfig.speechEnabled) {
            // 创建TextToSpeech实例，并在它初始化完成时回调onInit方法
            if (textToSpeech == null) {
                // A new engine cannot speak until initialisation finishes, so the first reading
                // happens in onInit. On failure nothing is spoken and no error is shown.
                textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        // 检查TextToSpeech是否正确初始化
                        if (status == TextToSpeech.SUCCESS) {
                            // 设置语言为中文
                            textToSpeech.setLanguage(Locale.CHINA);
                            // 朗读题目文本
                            textToSpeech.speak(question.getTitle(), TextToSpeech.QUEUE_FLUSH, null);
                        }
                    }
                });
            } else {
                // QUEUE_FLUSH drops any speech still queued, so only this title is read.
                textToSpeech.speak(question.getTitle(), TextToSpeech.QUEUE_FLUSH, null);
            }
        }

        long qId = question.getId();
        checkCollectState(qId);
        // Replaces the previous listener, so the favourite button always acts on the question now
        // on screen.
        collectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collectQuestion(qId);
            }
        });

        bindAnswers(question, qId);
    }

    @SuppressLint("CheckResult")
    public final void refreshEnergy() {
        // 答题后能量默认-1
        AppConfig.consumeEnergy();
        energyView.setText(String.valueOf(AppConfig.energy));
        // 上报答题记录
        JSONObject jsonObject = JsonUtils.createParams();
        RequestBody body = JsonUtils.toRequestBody(jsonObject);
        ApiService httpService = NetworkApi.createService(ApiService.class);

        httpService.subEnergy(body)
                .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean response) {
                        try {
                            if (!"200".equals(response.getStatus())) {
                                String message = response.getMessage();
                                if (!JsonUtils.isNotEmpty(message)) {
                                    message = "网络异常009";
                                }
                                ToastUtils.show(activity, message);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.log("QuestionDefaultFragment", e.toString());
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        e.printStackTrace();
                        Logger.log("QuestionDefaultFragment", e.toString());
                        ToastUtils.show(activity, "访问失败");
                    }
                }));
    }

    @SuppressLint("CheckResult")
    public final void loadDailyStats() {
        JSONObject jsonObject;
        try {
            jsonObject = JsonUtils.createParams();
        } catch (Exception e) {
            // Here a failure to build the request body only shows a reconnect toast and skips the
            // request.
            Toast.makeText(activity, "已断开连接，重新加载...", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestBody body = JsonUtils.toRequestBody(jsonObject);
        ApiService httpService = NetworkApi.createService(ApiService.class);

        httpService.todayQuestionDetail(body)
                .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean data) {

                        if (!"200".equals(data.getStatus())) {
                            String message = data.getMessage();
                            if (!JsonUtils.isNotEmpty(message)) {
                                message = "网络异常009";
                            }
                            ToastUtils.show(activity, message);
                            return;
                        }
                        JSONObject object = JsonUtils.getData(data);
                        Integer todaySuccessCount = JsonUtils.getInt(object, "todaySuccessCount");
                        Integer todayFailCount = JsonUtils.getInt(object, "todayFailCount");
                        Boolean showadValue = JsonUtils.getBoolean(object, "showad");
                        // A missing showad value reads as null and counts as false.
                        if (showadValue != null && showadValue) {
                            onAdShown();
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        e.printStackTrace();
                        Logger.log("QuestionDefaultFragment", e.toString());
                        Toast.makeText(activity, "初始化数据失败", Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    public final void onAdShown() {
    }

    @Override
    public void onClick(View v) {
        feedback.playClick();
        switch (v.getId()) {
            case R.id.to_back:
                // HomeActivity
                Intent intent = new Intent(context, HomeActivity.class);
                context.startActivity(intent);
                break;
            case R.id.to_jackpot:
                Intent intent2 = new Intent(context, JackpotActivity.class);
                context.startActivity(intent2);
                break;
            case R.id.submit_money:
                Intent intent3 = new Intent(context, WithdrawActivity.class);
                context.startActivity(intent3);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once per fragment instance and returned again whenever the fragment
        // is re-attached.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_question_default, container, false);
        }

        // Runs only on the first call, since context is set inside. Later calls return the same
        // view without rebinding views or loading anything again.
        if (context == null) {
            startTime = System.currentTimeMillis();
            // The cast assumes the host is a QuestionActivity; any other host throws here.
            activity = (QuestionActivity) getActivity();
            context = rootView.getContext();
            feedback = new LoadingDialog(context);
            accountAmountView = rootView.findViewById(R.id.account_amount); // 账户金额默认初始化0
            energyView = rootView.findViewById(R.id.energy); //能量显示
            questionIndexView = rootView.findViewById(R.id.question_index);
            continuityView = rootView.findViewById(R.id.continuity_count);
            collectView = rootView.findViewById(R.id.question_collect_img);

            int qIndex = AppConfig.answerCount + 1;
            questionIndexView.setText("第" + qIndex + "题");
            int continuityCount = AppConfig.continuousRightCount;
            if (continuityCount > 10) {
                continuityCount = 10;
            }
            continuityView.setText("连对" + AppConfig.continuousRightCount + "题 提升" + continuityCount + "%");
            accountAmountView.setText(String.valueOf(AppConfig.accountAmount));
            energyView.setText(String.valueOf(AppConfig.energy));

            // 返回按钮
            ImageView backImg = rootView.findViewById(R.id.to_back);
            backImg.setOnClickListener(this);

            Button submitMoneyBtn = rootView.findViewById(R.id.submit_money);
            submitMoneyBtn.setOnClickListener(this);

            // 是否存在未加载的题目
            if (AppConfig.questionCount() == 0) {
                loadQuestions(true);
            } else {
                showQuestion(rootView.getContext());
            }
            // 加载即将解锁提示
            jackpotMsgView = rootView.findViewById(R.id.jackpot_msg);
            toJackpotView = rootView.findViewById(R.id.to_jackpot);
            Integer num = AppConfig.jackpotTarget - AppConfig.jackpotProgress;
            if (num < 0) {
                num = 0;
            }
            if (num != 0 && AppConfig.jackpotStatus == 0) {
                jackpotMsgView.setText("再答" + num + "题");
            } else if (AppConfig.jackpotStatus == 1) {
                jackpotMsgView.setText("已达标");
            } else if (AppConfig.jackpotStatus == 2) {
                jackpotMsgView.setText("已完成");
            }

            // The jackpot view is bound here, not with the other buttons, because it is only found
            // in the jackpot hint code above.
            toJackpotView.setOnClickListener(this);
            // 校准答题记录数
            loadAnswerCount();
            // 加载今日统计
            if ("OPEN".equals(AppConfig.dailyStatsSwitch)) {
                loadDailyStats();
            }
        }

        return rootView;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only destroy releases the feedback player, because onPause keeps it for when the
        // fragment returns.
        if (null != feedback) {
            feedback.release();
        }
        // 关闭TextToSpeech实例
        if (textToSpeech != null) {
            // Covers destroy without a prior onPause while speech was active; after onPause the
            // field is already null.
            textToSpeech.shutdown();
        }
    }
}

/*
 * Shows one quiz question at a time from the GameState queue and turns a tap on an answer into
 * counter updates, sounds, an energy charge and a call to the host QuestionActivity. Questions
 * come from the server through loadQuestions and are appended to GameState. onCreateView either
 * shows the head of the queue at once or, when the queue is empty, loads a batch and lets the
 * request callback show it. After each answer, onQuestionFinished fetches more questions when
 * three or fewer are left. Spoken titles use a TextToSpeech engine that showQuestion creates when
 * needed and onPause releases.
 */
package com.zenrotor.game.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenrotor.baselib.net.NetworkApi;
import com.zenrotor.baselib.net.observer.BaseObserver;
import com.zenrotor.game.R;
import com.zenrotor.game.bean.Answer;
import com.zenrotor.game.bean.BaseResponseBean;
import com.zenrotor.game.bean.Question;

import http.JsonBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import logging.Logger;

import game.GameState;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiService;
import api.AnswerRecorder;
import api.Analytics;

import dialog.DialogUtil;

import util.JsonUtil;
import util.FeedbackHelper;
import util.ToastUtil;

public class QuestionDefaultFragment extends Fragment implements View.OnClickListener {
    public View rootView;
    public TextView livesText = null;
    public TextView energyText = null;
    /**
     * Null until a question is spoken with GameState.ttsEnabled set, and again after onPause;
     * showQuestion uses the null check to choose between building an engine and speaking with the
     * existing one.
     */
    public TextToSpeech tts;
    public TextView questionNumberText;
    public TextView comboText;
    public TextView remainingText;
    public TextView jackpotButton;
    /**
     * Created once in onCreateView and kept when the view is recreated; onClick, the answer touch
     * handler and onDestroy call it directly, so onCreateView must run before any of them.
     */
    public FeedbackHelper feedbackHelper = null;
    /**
     * Both are set in onCreateView; the request callbacks show their toasts through activity, and
     * onClick starts screens from context.
     */
    public Activity activity;
    public Context context;


    /**
     * Asks the server for the stored answer count and, on success, copies answerCount into
     * GameState; a missing field leaves the local count unchanged.
     */
    @SuppressLint("CheckResult")
    public final void loadAnswerCount() {
        JsonBody jsonBody = JsonUtil.toBody(JsonUtil.baseParams());
        ApiService apiService = NetworkApi.createService(ApiService.class);
        apiService.getAnswerCount(jsonBody)
                .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean result) {
                        String status = result.getStatus();
                        // Any status other than the string "200", including null, shows the server
                        // message, or a fixed fallback when that message is empty, and changes
                        // nothing else.
                        if (!"200".equals(status)) {
                            String msg = result.getMessage();
                            if (!JsonUtil.isNotEmpty(msg)) {
                                msg = "网络异常009";
                            }
                            ToastUtil.show(activity, msg);
                            return;
                        }
                        JSONObject json = JsonUtil.getData(result);
                        Integer answerCount = JsonUtil.getInt(json, "answerCount");
                        if (answerCount != null) {
                            GameState.answerCount = answerCount;
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        e.printStackTrace();
                        Logger.error("HomeActivity", e.toString());
                        Toast.makeText(activity, "初始化数据失败", Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    /**
     * Requests a batch for GameState.visitorNo and appends every parsed question to GameState in
     * server order; with showQuestion true it then renders the head of the queue, which is how the
     * first question appears when the queue starts empty.
     */
    @SuppressLint("CheckResult")
    public final void loadQuestions(boolean showQuestion) {
        JSONObject paramJson = JsonUtil.baseParams();
        try {
            paramJson.put("visitorNo", GameState.visitorNo);
        } catch (Exception e) {
            // If the visitor number cannot be added, an unchecked exception is thrown and the
            // request is not sent.
            throw new RuntimeException(e);
        }
        JsonBody jsonBody = JsonUtil.toBody(paramJson);
        ApiService apiService = NetworkApi.createService(ApiService.class);
        apiService.getQuestions(jsonBody)
                .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean result) {
                        try {
                            String status = result.getStatus();
                            if (!"200".equals(status)) {
                                String msg = result.getMessage();
                                if (!JsonUtil.isNotEmpty(msg)) {
                                    msg = "网络异常009";
                                }
                                ToastUtil.show(activity, msg);
                                return;
                            }
                            JSONObject json = JsonUtil.getData(result);
                            JSONArray array = JsonUtil.getArray(json, "list");
                            // A missing or empty list adds nothing, but the flow still reaches the
                            // showQuestion step when it was requested.
                            if (array != null && array.length() > 0) {
                                for (int i = 0, l = array.length(); i < l; i++) {
                                    JSONObject jo = array.getJSONObject(i);
                                    Question q = new Question();
                                    q.setTitle(jo.getString("title"));
                                    q.setId(jo.getLong("id"));
                                    JSONArray answerArr = jo.getJSONArray("answers");
                                    List<Answer> list = new ArrayList<>();
                                    for (int j = 0, lj = answerArr.length(); j < lj; j++) {
                                        JSONObject answerJo = answerArr.getJSONObject(j);
                                        Answer answer = new Answer();
                                        answer.setTitle(answerJo.getString("title"));
                                        answer.setAnswerCode(answerJo.getString("answerCode"));
                                        // The isRight value is stored as a raw string;
                                        // showQuestion counts an answer as correct only when it
                                        // equals "Y".
                                        answer.setIsRightStatus(answerJo.getString("isRight"));
                                        answer.setId(answerJo.getLong("id"));
                                        list.add(answer);
                                    }
                                    q.setAnswerList(list);
                                    GameState.addQuestion(q);
                                }
                            }
                            if (showQuestion) {
                                showQuestion(getRootView().getContext());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.error("QuestionDefaultFragment", e.toString());
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        e.printStackTrace();
                        Logger.error("QuestionDefaultFragment", e.toString());
                        ToastUtil.show(activity, "访问失败");
                    }
                }));
    }


    /**
     * result is true when a correct answer completes a reward step, null for any other correct
     * answer and false for a wrong one, and it reaches QuestionActivity.onAnswered unchanged. The
     * prefetch starts first, so the refill request is already sent before the host switches
     * screens.
     */
    public final void onQuestionFinished(Boolean result) {
        // Prefetch more questions when few are left
        if (GameState.questionCount() <= 3) {
            loadQuestions(false);
        }
        //在回调Fragment方法逻辑中拿到Activity引用
        FragmentActivity act = getActivity();
        // If the host is not a QuestionActivity, the answer is not reported to anyone.
        if (act instanceof QuestionActivity) {
            ((QuestionActivity) act).onAnswered(result);//回调用户方法
        }
    }

    /**
     * Fills the title and up to three answer views from GameState.currentQuestion and attaches the
     * tap handlers. answer3 is made visible only when a third answer exists, and hidden otherwise.
     * Each answer view gets back its own background, undoing a highlight from a wrong answer.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void showQuestion(Context context) {
        // 显示问题
        final Question question = GameState.currentQuestion();

        TextView question_title = rootView.findViewById(R.id.question_title);
        question_title.setText(question.getTitle());
        // When the engine is new, the title is spoken from onInit, because the engine can speak
        // only after it reports SUCCESS.
        if (GameState.ttsEnabled) {
            if (tts == null) {
                TextToSpeech.OnInitListener initListener = new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        if (status == TextToSpeech.SUCCESS) {
                            tts.setLanguage(Locale.CHINA);
                            tts.speak(question.getTitle(), TextToSpeech.QUEUE_FLUSH, null);
                        }
                    }
                };
                tts = new TextToSpeech(context, initListener);
            } else {
                // QUEUE_FLUSH drops any title still being read, so only the current question is
                // heard.
                tts.speak(question.getTitle(), TextToSpeech.QUEUE_FLUSH, null);
            }
        }
        long questionId = question.getId();
        // 答案
        List<Answer> answerArr = question.getAnswerList();
        int idx = 1;
        TextView answerTv = null;
        // Holds the view of the correct answer under "btn". Every touch listener shares this map,
        // and taps only happen after the loop has finished, so a wrong tap can always find the
        // correct view.
        final Map<String, Object> infoMap = new HashMap<>();
        rootView.findViewById(R.id.answer3).setVisibility(View.GONE);
        for (final Answer answer : answerArr) {
            if (idx == 1) {
                answerTv = rootView.findViewById(R.id.answer1);
            } else if (idx == 2) {
                answerTv = rootView.findViewById(R.id.answer2);
            } else if (idx == 3) {
                answerTv = rootView.findViewById(R.id.answer3);
                answerTv.setVisibility(View.VISIBLE);
            } else {
                answerTv = null;
            }

            idx++;
            // The tag captures the drawable the layout gave the view, and only on first use. Later
            // questions restore that same drawable instead of whatever background was left on the
            // reused view.
            if (answerTv.getTag() == null) {
                answerTv.setTag(answerTv.getBackground());
            }
            answerTv.setBackground((Drawable) answerTv.getTag());
            answerTv.setText(answer.getTitle());
            final String isRightStatus = answer.getIsRightStatus();
            if ("Y".equals(isRightStatus)) {
                infoMap.put("btn", answerTv);
            }
            // Only ACTION_DOWN is handled, and the handler returns true for every event, so the
            // view consumes the whole gesture.
            answerTv.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        feedbackHelper.playClick();
                        // With no energy, a dialog ends the tap before any speech, counter or
                        // queue change. Energy is spent only on correct answers, through
                        // refreshEnergy.
                        if (GameState.energy <= 0) {
                            DialogUtil.show("消息", "能量不足，请明日继续挑战", getActivity().getSupportFragmentManager());
                            return true;
                        }
                        if (tts != null) {
                            tts.stop();
                        }

                        float x = event.getX();
                        float y = event.getY();
                        // Tap position in the view's own pixels, formatted as "x:y" for the
                        // analytics events below.
                        String xy = x + ":" + y;

                        if ("Y".equals(isRightStatus)) {
                            refreshEnergy();
                            GameState.answerCount++;
                            GameState.comboCount++;
                            GameState.answeredCount++;
                            // Every rewardInterval correct answers in a row opens a red packet
                            if (GameState.comboCount % GameState.rewardInterval == 0) {
                                feedbackHelper.playReward();
                                // For example, with rewardInterval 3, the third, sixth and ninth
                                // correct answers in a row pass true here, and all others take the
                                // null branch.
                                onQuestionFinished(true);
                                Analytics.track("click", "答题_进入打开红包", xy, activity.getLocalClassName());
                            } else {
                                onQuestionFinished(null);
                                Analytics.track("click", "答题_进入下一题", xy, activity.getLocalClassName());
                            }
                            // Only correct answers are recorded, and only after the host has been
                            // notified; wrong taps send neither a record nor an analytics event.
                            AnswerRecorder.record(questionId, answer.getId());
                        } else {
                            //显示正确答案
                            TextView answerTv = (TextView) infoMap.get("btn");
                            if (answerTv != null) {
                                answerTv.setBackgroundResource(R.drawable.answer_true_bg);
                            }
                            feedbackHelper.playWrong();
                            // A wrong answer resets only the combo; answerCount and answeredCount
                            // keep their values.
                            GameState.comboCount = 0;
                            onQuestionFinished(false);
                        }

                        // Runs for both outcomes, after the host has already been notified.
                        GameState.finishQuestion(question);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Takes one unit of energy locally and updates the label at once, then reports the use to the
     * server. A failed or rejected report only shows a toast and does not give the energy back.
     */
    @SuppressLint("CheckResult")
    public final void refreshEnergy() {
        GameState.consumeEnergy();
        energyText.setText(String.valueOf(GameState.energy));
        JsonBody jsonBody = JsonUtil.toBody(JsonUtil.baseParams());
        ApiService apiService = NetworkApi.createService(ApiService.class);
        apiService.reportEnergyUse(jsonBody)
                .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean result) {
                        try {
                            String status = result.getStatus();
                            if (!"200".equals(status)) {
                                String msg = result.getMessage();
                                if (!JsonUtil.isNotEmpty(msg)) {
                                    msg = "网络异常009";
                                }
                                ToastUtil.show(activity, msg);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.error("QuestionDefaultFragment", e.toString());
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        e.printStackTrace();
                        Logger.error("QuestionDefaultFragment", e.toString());
                        ToastUtil.show(activity, "访问失败");
                    }
                }));
    }


    /**
     * One handler serves the home, jackpot and withdraw views registered in onCreateView; an id
     * with no case only plays the click sound.
     */
    @Override
    public void onClick(View v) {
        feedbackHelper.playClick();
        switch (v.getId()) {
            case R.id.hone_btn: {
                Intent intent = new Intent(context, HomeActivity.class);
                context.startActivity(intent);
                break;
            }
            case R.id.jackpot_btn: {
                Intent intent = new Intent(context, JackpotActivity.class);
                context.startActivity(intent);
                break;
            }
            case R.id.withdraw_btn: {
                Intent intent = new Intent(context, WithdrawActivity.class);
                context.startActivity(intent);
                break;
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated tree is kept and reused when the fragment's view is recreated, so the
        // lookups below run again on the same views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.question, container, false);
        }
        activity = getActivity();
        context = rootView.getContext();
        if (feedbackHelper == null) {
            feedbackHelper = new FeedbackHelper(context);
        }

        this.livesText = rootView.findViewById(R.id.lives_text);
        this.energyText = rootView.findViewById(R.id.energy_text);

        questionNumberText = rootView.findViewById(R.id.question_number);
        comboText = rootView.findViewById(R.id.combo_text);

        int curQuestionNo = GameState.answerCount;

        // The shown number is one past the answers counted so far: with 12 answered, the label
        // reads question 13.
        questionNumberText.setText("第" + (curQuestionNo + 1) + "题");

        int v = GameState.comboCount;
        // The percentage is the combo capped at 10: a combo of 4 shows 4, while a combo of 14
        // shows 10 next to a count of 14.
        if (GameState.comboCount > 10) {
            v = 10;
        }
        comboText.setText("连对" + GameState.comboCount + "题 提升" + v + "%");

        livesText.setText(String.valueOf(GameState.lives));
        energyText.setText(String.valueOf(GameState.energy));

        ImageView homeButton = rootView.findViewById(R.id.hone_btn);
        homeButton.setOnClickListener(this);

        Button withdrawButton = rootView.findViewById(R.id.withdraw_btn);
        withdrawButton.setOnClickListener(this);

        // With an empty queue the question appears only when the loadQuestions callback succeeds;
        // otherwise it is shown at once.
        if (GameState.questionCount() == 0) {
            loadQuestions(true);
        } else {
            showQuestion(rootView.getContext());
        }

        remainingText = rootView.findViewById(R.id.remaining_text);
        jackpotButton = rootView.findViewById(R.id.jackpot_btn);

        // Questions still needed to reach today's target
        Integer remaining = (GameState.targetCount - GameState.answeredCount);
        // Clamped so an overshoot never shows a negative count: with a target of 20 and 23
        // answered, -3 becomes 0.
        if (remaining < 0) {
            remaining = 0;
        }
        // The count appears only while targetStatus is 0 and at least one answer remains. Statuses
        // 1 and 2 get fixed texts, and any other combination leaves the label as it was.
        if (remaining != 0 && GameState.targetStatus == 0) {
            remainingText.setText("再答" + remaining + "题");
        } else if (GameState.targetStatus == 1) {
            remainingText.setText("已达标");
        } else if (GameState.targetStatus == 2) {
            remainingText.setText("已完成");
        }

        jackpotButton.setOnClickListener(this);

        // The labels above are already set, so a count changed by this request shows up at the
        // next onResume.
        loadAnswerCount();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        feedbackHelper.release();
        // tts is normally already null here, because onPause runs before onDestroy and releases
        // it.
        if (tts != null) {
            tts.shutdown();
        }
    }

    /**
     * Speech is stopped and the engine released whenever the screen leaves the foreground. The
     * next question shown starts a new engine.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
    }

    /**
     * Repeats the label logic of onCreateView using current GameState values, so counts changed on
     * other screens appear when the fragment returns. The two copies must be kept in step.
     */
    @Override
    public void onResume() {
        super.onResume();
        livesText.setText(String.valueOf(GameState.lives));
        energyText.setText(String.valueOf(GameState.energy));
        questionNumberText.setText("第" + (GameState.answerCount + 1) + "题");
        int v = GameState.comboCount;
        if (GameState.comboCount > 10) {
            v = 10;
        }
        comboText.setText("连对" + GameState.comboCount + "题 提升" + v + "%");

        remainingText = rootView.findViewById(R.id.remaining_text);
        jackpotButton = rootView.findViewById(R.id.jackpot_btn);

        Integer remaining = (GameState.targetCount - GameState.answeredCount);
        if (remaining < 0) {
            remaining = 0;
        }
        if (remaining != 0 && GameState.targetStatus == 0) {
            remainingText.setText("再答" + remaining + "题");
        } else if (GameState.targetStatus == 1) {
            remainingText.setText("已达标");
        } else if (GameState.targetStatus == 2) {
            remainingText.setText("已完成");
        }
    }

    private View getRootView() {
        return rootView;
    }

}

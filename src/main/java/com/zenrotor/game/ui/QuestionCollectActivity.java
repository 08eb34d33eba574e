/*
 * Lists the user's collected questions and lets each one be deleted. onCreate sets the fields and
 * the click-sound player, wires the back button and calls loadCollects, which builds a vertical
 * RecyclerView with a CollectAdapter over the "list" array when the status is "200". Each row
 * shows the title and two or three answers, with the right answer in red. A row's delete button
 * hides that row at once and calls deleteCollected, which sends the question id and only reports
 * errors. The list is not reloaded after a delete, so the hidden row keeps its space until the
 * list is loaded again.
 */
package com.zenrotor.game.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrotor.baselib.net.NetworkApi;
import com.zenrotor.baselib.net.observer.BaseObserver;
import com.zenrotor.game.R;
import com.zenrotor.game.bean.BaseResponseBean;

import api.ApiService;

import util.JsonUtils;
import util.LoadingDialog;
import util.ToastUtils;

import http.JsonRequestBody;

import log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionCollectActivity extends BaseActivity {
    /**
     * Set to this in onCreate; the network callbacks use it as the toast context.
     */
    public QuestionCollectActivity activity;
    public Context appContext;
    /**
     * Plays the click sound for the back button; it is null until onCreate and released in
     * onDestroy.
     */
    public LoadingDialog soundPlayer = null;

    @SuppressLint("CheckResult")
    public final void deleteCollected(Long questionId) {
        JSONObject params = JsonUtils.createParams();
        try {
            params.put("questionId", questionId);
        } catch (Exception e) {

        }
        JsonRequestBody body = JsonUtils.toRequestBody(params);
        // The request body is the default parameters plus "questionId".
        NetworkApi.createService(ApiService.class).delQuestionCollect(body).compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
            @Override
            public void onSuccess(BaseResponseBean response) {
                try {
                    // A non-"200" or null status shows the server message, or the fallback text if
                    // JsonUtils.isNotEmpty rejects it.
                    if (!"200".equals(response.getStatus())) {
                        String msg = response.getMessage();
                        if (!JsonUtils.isNotEmpty(msg)) {
                            msg = "网络异常009";
                        }
                        ToastUtils.showErrorToast(activity, msg);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showErrorToast(activity, "参数解析异常");
                }
            }

            @Override
            public void onFail(Throwable t) {
                t.printStackTrace();
                Logger.error("WithdrawActivity", t.toString());
                ToastUtils.showErrorToast(activity, "加载数据失败");
            }
        }));
    }

    @SuppressLint("CheckResult")
    public final void loadCollects() {
        JSONObject params = JsonUtils.createParams();
        JsonRequestBody body = JsonUtils.toRequestBody(params);
        NetworkApi.createService(ApiService.class).listQuestionCollect(body).compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
            @Override
            public void onSuccess(BaseResponseBean response) {
                try {
                    if (!"200".equals(response.getStatus())) {
                        String msg = response.getMessage();
                        if (!JsonUtils.isNotEmpty(msg)) {
                            msg = "网络异常009";
                        }
                        ToastUtils.showErrorToast(activity, msg);
                        return;
                    }
                    JSONObject dataObj = JsonUtils.getData(response);
                    // The array is passed to the adapter as it is; getItemCount reads its length
                    // on every layout.
                    JSONArray records = JsonUtils.getJsonArray(dataObj, "list");
                    RecyclerView recyclerView = (RecyclerView) findViewById(R.id.withdraw_record_view);
                    LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getAppContext(QuestionCollectActivity.this)); //创建一个布局管理器（LinearLayoutManager）
                    mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(mLinearLayoutManager);
                    RecyclerView.Adapter adapter = new CollectAdapter(records);
                    recyclerView.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showErrorToast(activity, "参数解析异常");
                }
            }

            @Override
            public void onFail(Throwable t) {
                t.printStackTrace();
                Logger.error("WithdrawActivity", t.toString());
                ToastUtils.showErrorToast(activity, "加载数据失败");
            }
        }));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_collect);
        activity = this;
        appContext = getApplicationContext();
        soundPlayer = new LoadingDialog(activity);
        //返回事件
        ImageView toBack = (ImageView) findViewById(R.id.to_back);
        toBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soundPlayer.playClick();
                QuestionCollectActivity.this.activity.finish();
            }
        });

        // Runs after the content view is set, because the success callback looks up the
        // RecyclerView.
        loadCollects();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (soundPlayer != null) {
            soundPlayer.release();
        }
    }

    /**
     * Caches the title, up to three answer views and the delete button of one item_question row.
     */
    public class CollectViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView answerAView;
        public TextView answerBView;
        public TextView answerCView;
        public TextView deleteView;

        public CollectViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.question_title);
            answerAView = (TextView) v.findViewById(R.id.answera);
            answerBView = (TextView) v.findViewById(R.id.answerb);
            answerCView = (TextView) v.findViewById(R.id.answerc);
            deleteView = (TextView) v.findViewById(R.id.question_del);
        }
    }

    /**
     * Binds entries of the array given at construction; each entry needs "questionId", "title" and
     * an "answers" array.
     */
    public class CollectAdapter extends RecyclerView.Adapter<CollectViewHolder> {
        public JSONArray records;

        public CollectAdapter(JSONArray records) {
            this.records = records;
        }

        @Override
        public void onBindViewHolder(CollectViewHolder holder, int i) {
            try {
                JSONObject entry = this.records.getJSONObject(i);
                // getLong, getString and getJSONArray throw when a key is missing, and the catch
                // at the end then leaves the row only partly bound; an entry with fewer than two
                // answers fails the same way at index 1.
                Long questionId = entry.getLong("questionId");
                String title = entry.getString("title");
                JSONArray answers = entry.getJSONArray("answers");
                holder.titleView.setText(title);
                // A recycled row may have been hidden by a delete.
                holder.itemView.setVisibility(View.VISIBLE);
                //答案A
                JSONObject answerA = answers.getJSONObject(0);
                // Code and title are joined by a space; for example, code "A" with title "Paris"
                // shows "A Paris".
                String codeTitle = answerA.getString("code") + " " + answerA.getString("title");
                holder.answerAView.setText(codeTitle);
                String rightA = answerA.getString("isRight");
                // Only the exact value "Y" marks the right answer red; any other value sets it
                // back to black, since a recycled row may still be red.
                if ("Y".equals(rightA)) { //正确答案
                    holder.answerAView.setTextColor(Color.RED);
                } else {
                    holder.answerAView.setTextColor(Color.BLACK);
                }

                JSONObject answerB = answers.getJSONObject(1);
                String codeTitleB = answerB.getString("code") + " " + answerB.getString("title");
                holder.answerBView.setText(codeTitleB);
                String rightB = answerB.getString("isRight");
                if ("Y".equals(rightB)) { //正确答案
                    holder.answerBView.setTextColor(Color.RED);
                } else {
                    holder.answerBView.setTextColor(Color.BLACK);
                }

                //答案C
                if (answers.length() > 2) {
                    holder.answerCView.setVisibility(View.VISIBLE);
                    JSONObject answerC = answers.getJSONObject(2);
                    String codeTitleC = answerC.getString("code") + " " + answerC.getString("title");
                    holder.answerCView.setText(codeTitleC);
                    String rightC = answerC.getString("isRight");
                    if ("Y".equals(rightC)) { //正确答案
                        holder.answerCView.setTextColor(Color.RED);
                    } else {
                        holder.answerCView.setTextColor(Color.BLACK);
                    }
                } else {
                    holder.answerCView.setVisibility(View.GONE);
                }
                // Setting the listener on every bind replaces the one from the row's earlier
                // entry, so the captured questionId always matches the entry now shown.
                holder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The cast needs the delete view to sit two levels below a RelativeLayout
                        // in item_question; INVISIBLE hides the row but keeps its space.
                        RelativeLayout itemLayout = (RelativeLayout) holder.deleteView.getParent().getParent();
                        itemLayout.setVisibility(View.INVISIBLE);
                        // The request is sent after the row is hidden, so the row disappears
                        // before the server answers.
                        QuestionCollectActivity.this.deleteCollected(questionId);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public CollectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question, parent, false);
            return new CollectViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return records.length();
        }
    }

    /**
     * Returns the field set in onCreate, or null if onCreate has not run.
     */
    public static Context getAppContext(QuestionCollectActivity instance) {
        return instance.appContext;
    }

    /**
     * A static entry point that calls deleteCollected on the given instance and has the same
     * behaviour.
     */
    public static void deleteQuestion(QuestionCollectActivity instance, Long questionId) {
        instance.deleteCollected(questionId);
    }
}

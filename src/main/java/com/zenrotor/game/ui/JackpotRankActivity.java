/*
 * Fetches a ranked list of jackpot records from the server and shows it in a vertical
 * RecyclerView. onCreate inflates the layout, stores the activity and application context in
 * fields, creates the LoadingDialog used for click sounds, wires the back button and then calls
 * loadRank. On a "200" status, the success callback takes the "list" array from the response data
 * and installs a new RankAdapter over it. Any other status, a parse error or a network failure
 * shows an error toast instead. RankAdapter binds one JSON entry to each RankViewHolder row, and
 * onDestroy releases the LoadingDialog.
 */
package com.zenrotor.game.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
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

public class JackpotRankActivity extends BaseActivity {
    /**
     * Set to this in onCreate and used as the context for toasts and Glide calls from the network
     * callbacks and the adapter, so it is null until onCreate runs.
     */
    public JackpotRankActivity activity;
    /**
     * The application context captured in onCreate; getAppContext reads it to build the layout
     * manager.
     */
    public Context appContext;
    /**
     * Stays null until onCreate creates it, which is why onDestroy checks it before releasing.
     */
    public LoadingDialog loader = null;

    @SuppressLint("CheckResult")
    public final void loadRank() {
        JSONObject params = JsonUtils.createParams();
        JsonRequestBody body = JsonUtils.toRequestBody(params);
        // The request carries only the default parameters from JsonUtils.createParams; the result is
        // handled in the BaseObserver callbacks below.
        NetworkApi.createService(ApiService.class).findJackpots(body).compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
            @Override
            public void onSuccess(BaseResponseBean response) {
                try {
                    // The status is compared as a string, so a null status or any code other than
                    // "200" takes the error branch and leaves the list untouched.
                    if (!"200".equals(response.getStatus())) {
                        String msg = response.getMessage();
                        // A message that JsonUtils.isNotEmpty rejects is swapped for a fixed
                        // fallback text, so the toast never shows an empty string.
                        if (!JsonUtils.isNotEmpty(msg)) {
                            msg = "网络异常009";
                        }
                        ToastUtils.showErrorToast(activity, msg);
                        return;
                    }
                    JSONObject dataObj = JsonUtils.getData(response);
                    JSONArray records = JsonUtils.getJsonArray(dataObj, "list");
                    // A missing "list" becomes an empty array, so the adapter shows zero rows and
                    // getItemCount has something to measure.
                    if (records == null) {
                        records = new JSONArray();
                    }
                    // The view lookup needs the content view set in onCreate, which happens before
                    // loadRank is called.
                    RecyclerView recyclerView = (RecyclerView) findViewById(R.id.jackpot_record_view);
                    LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getAppContext(JackpotRankActivity.this)); //创建一个布局管理器（LinearLayoutManager）
                    mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(mLinearLayoutManager);
                    RecyclerView.Adapter adapter = new RankAdapter(records);
                    recyclerView.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showErrorToast(activity, "参数解析异常");
                }
            }

            @Override
            public void onFail(Throwable t) {
                // A transport failure is printed, logged under this class's tag and reported with
                // a toast; the list stays as it was.
                t.printStackTrace();
                Logger.error("JackpotRankActivity", t.toString());
                ToastUtils.showErrorToast(activity, "加载数据失败");
            }
        }));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jackpot_rank);
        activity = this;
        appContext = getApplicationContext();
        loader = new LoadingDialog(activity);
        //返回事件
        ImageView toBack = (ImageView) findViewById(R.id.to_back);
        toBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click sound plays before the activity finishes.
                loader.playClick();
                JackpotRankActivity.this.activity.finish();
            }
        });

        // Called last, after the layout, fields and loader exist, because the callbacks use all of
        // them.
        loadRank();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loader != null) {
            loader.release();
        }
    }

    /**
     * Returns the field set in onCreate, so it gives null for an instance whose onCreate has not
     * run.
     */
    public static Context getAppContext(JackpotRankActivity instance) {
        return instance.appContext;
    }

    /**
     * Caches the five views of one item_jackpot_user row so binding does not repeat findViewById.
     */
    public class RankViewHolder extends RecyclerView.ViewHolder {
        public TextView amountView;
        public ImageView headImageView;
        public TextView nickNameView;
        public TextView dateView;
        public TextView indexView;

        public RankViewHolder(View v) {
            super(v);
            amountView = (TextView) v.findViewById(R.id.amount);
            headImageView = (ImageView) v.findViewById(R.id.head_image_url);
            nickNameView = (TextView) v.findViewById(R.id.nick_name);
            dateView = (TextView) v.findViewById(R.id.rg_date);
            indexView = (TextView) v.findViewById(R.id.cup_index);
        }
    }

    /**
     * Reads the array given at construction; the row count follows its length.
     */
    public class RankAdapter extends RecyclerView.Adapter<RankViewHolder> {
        public JSONArray records;

        public RankAdapter(JSONArray records) {
            this.records = records;
        }

        @Override
        public void onBindViewHolder(RankViewHolder holder, int i) {
            try {
                // optString returns an empty string for a missing key, so an entry without, for
                // example, "amount" shows blank text instead of failing the bind.
                JSONObject entry = this.records.getJSONObject(i);
                String nickName = entry.optString("nickname");
                String amount = entry.optString("amount");
                String createTime = entry.optString("createTime");
                String headImgUrl = entry.optString("headImgUrl");
                String indexNo = entry.optString("index");
                holder.indexView.setText(indexNo);
                holder.nickNameView.setText(nickName);
                holder.amountView.setText(amount);
                // The avatar is requested only for a non-empty URL; otherwise the image view is
                // cleared of what a reused row showed.
                if (JsonUtils.isNotEmpty(headImgUrl)) {
                    Glide.with(activity).load(headImgUrl).into(holder.headImageView);
                } else {
                    Glide.with(activity).clear(holder.headImageView);
                }
                // Keeps the first 10 characters, so a 19-character value shows characters 0 to 9.
                // A value of 10 characters or fewer is shown as it is.
                if (createTime != null && createTime.length() > 10) {
                    createTime = createTime.substring(0, 10);
                }
                holder.dateView.setText(createTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public RankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jackpot_user, parent, false);
            RankViewHolder vh = new RankViewHolder(v);
            return vh;
        }

        @Override
        public int getItemCount() {
            return records.length();
        }
    }

}

/*
 * Leaderboard screen. onCreate wires the back button and calls loadEarnOrders, which requests the
 * earn order list. When the reply status is "200", it binds the reply's list array to a vertical
 * RecyclerView through EarnOrderAdapter. Each row shows the rank, nickname, amount and answer
 * count as strings taken from the server, and loads the avatar with Glide when a URL is present.
 * Non-"200" replies, parse errors and network failures each end in an error toast. The
 * LoadingDialog plays the back-button click and is released in onDestroy.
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

import androidx.appcompat.app.AppCompatActivity;
import util.JsonUtils;
import util.LoadingDialog;
import util.ToastUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import log.Logger;
import api.ApiService;

/**
 * Shows a ranked list of earning users, fetched with only the common request fields.
 */
public class EarnOrderActivity extends AppCompatActivity {
  public EarnOrderActivity self;
  /**
   * Application context captured in onCreate and read back through getContextOf when the layout
   * manager is built.
   */
  public Context appContext;
  public LoadingDialog soundPlayer = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_earn_order);
    self = this;
    appContext = getApplicationContext();
    soundPlayer = new LoadingDialog(self);
    ImageView backButton = findViewById(R.id.to_back);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        soundPlayer.playClick();
        self.finish();
      }
    });
    loadEarnOrders();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (soundPlayer != null) {
      soundPlayer.release();
    }
  }

  /**
   * Static accessor for the activity's stored application context; it returns null until that
   * activity's onCreate has run.
   */
  public static Context getContextOf(EarnOrderActivity activity) {
    return activity.appContext;
  }

  @SuppressLint("CheckResult")
  public final void loadEarnOrders() {
    // Only the common fields, so no filters are sent.
    final JSONObject params = JsonUtils.createParams();
    RequestBody requestBody = JsonUtils.toRequestBody(params);
    final ApiService apiService = NetworkApi.createService(ApiService.class);
    BaseObserver<BaseResponseBean> observer = new BaseObserver<BaseResponseBean>() {
      @Override
      public void onSuccess(BaseResponseBean Response) {
        try {
          // Any status other than "200" shows the server message, or a fixed fallback text when
          // that message is empty, and the list is left untouched.
          if (!"200".equals(Response.getStatus())) {
            String message = Response.getMessage();
            if (!JsonUtils.isNotEmpty(message)) {
              message = "网络异常009";
            }
            ToastUtils.showError(self, message);
            return;
          }
          JSONArray list = JsonUtils.getJsonArray(JsonUtils.getData(Response), "list");
          RecyclerView rv = findViewById(R.id.earn_order_view);
          // The layout manager is built with the application context rather than the activity
          // itself.
          LinearLayoutManager llm =
              new LinearLayoutManager(EarnOrderActivity.getContextOf(EarnOrderActivity.this));
          llm.setOrientation(LinearLayoutManager.VERTICAL);
          rv.setLayoutManager(llm);
          EarnOrderAdapter adapter = new EarnOrderAdapter(list);
          rv.setAdapter(adapter);
        } catch (Exception e) {
          // Any parsing or view error ends up here and shows a generic parse-error toast.
          e.printStackTrace();
          ToastUtils.showError(self, "参数解析异常");
        }
      }

      @Override
      public void onFail(Throwable throwable) {
        throwable.printStackTrace();
        String TAG = "EarnOrderActivity";
        Logger.error(TAG, throwable.toString());
        ToastUtils.showError(self, "加载数据失败");
      }
    };
    // The observer is handed to NetworkApi.applySchedulers instead of being subscribed here; the
    // unused result of compose is covered by the CheckResult suppression.
    apiService.findEarnOrder(requestBody).compose(NetworkApi.applySchedulers(observer));
  }

  /**
   * Binds one JSONArray element to each row of item_earn_user, and its row count is the array's
   * length.
   */
  public class EarnOrderAdapter extends RecyclerView.Adapter<EarnOrderViewHolder> {

    public JSONArray items;

    public EarnOrderAdapter(JSONArray items) {
      this.items = items;
    }

    @Override
    public EarnOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view =
          LayoutInflater.from(parent.getContext()).inflate(R.layout.item_earn_user, parent, false);
      EarnOrderViewHolder earnOrderViewHolder = new EarnOrderViewHolder(view);
      return earnOrderViewHolder;
    }

    @Override
    public void onBindViewHolder(EarnOrderViewHolder holder, int position) {
      try {
        JSONObject itemObject = items.getJSONObject(position);
        String nickname = itemObject.getString("nickname");
        String amount = itemObject.getString("amount");
        String answerCount = itemObject.getString("answerCount");
        String headImgUrl = itemObject.getString("headImgUrl");
        // The rank text comes from the server's index field, not from the adapter position.
        String index = itemObject.getString("index");
        holder.rankView.setText(index);
        holder.nickNameView.setText(nickname);
        holder.amountView.setText(amount);
        // Glide is started only for a non-empty URL, and Glide.with(self) ties the load to this
        // activity's lifecycle.
        if (JsonUtils.isNotEmpty(headImgUrl)) {
          Glide.with(self).load(headImgUrl).into(holder.avatarView);
        }
        holder.answerCountView.setText(answerCount);
      } catch (Exception e) {
        // A missing field throws into this catch, so views that come after it in the method keep
        // their previous contents.
        e.printStackTrace();
      }
    }

    @Override
    public int getItemCount() {
      return items.length();
    }
  }

  /**
   * Caches the five views of item_earn_user so that binding does not look them up again.
   */
  public class EarnOrderViewHolder extends RecyclerView.ViewHolder {
    public TextView rankView;
    public TextView nickNameView;
    public ImageView avatarView;
    public TextView amountView;
    public TextView answerCountView;

    public EarnOrderViewHolder(View itemView) {
      super(itemView);
      amountView = itemView.findViewById(R.id.earn_amount);
      avatarView = itemView.findViewById(R.id.head_image_url);
      nickNameView = itemView.findViewById(R.id.nick_name);
      answerCountView = itemView.findViewById(R.id.answer_count);
      rankView = itemView.findViewById(R.id.cup_index);
    }
  }
}

/*
 * Fetches the withdrawal records from the server and shows them as a vertical list. onCreate
 * inflates the layout, fills the shared fields (the activity itself, the application context and a
 * LoadingDialog used only for its click sound) and then calls loadWithdrawRecords. On a successful
 * response the callback builds a new layout manager and a WithdrawRecordAdapter over the returned
 * "list" array. The adapter reads each row straight from that JSON array with no model objects in
 * between. onDestroy releases the dialog.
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

import api.ApiService;

import com.zenrotor.baselib.net.NetworkApi;
import com.zenrotor.baselib.net.observer.BaseObserver;
import com.zenrotor.game.R;
import com.zenrotor.game.bean.BaseResponseBean;

import http.JsonRequestBody;

import log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import util.JsonUtils;
import util.LoadingDialog;
import util.ToastUtils;

public class WithdrawRecordActivity extends BaseActivity {
  /**
   * Self-reference set in onCreate so the anonymous callbacks can hand the activity to the toast
   * helpers; it is null until onCreate assigns it.
   */
  public WithdrawRecordActivity activity;
  /**
   * Application context captured in onCreate and read back through getAppContext when the response
   * callback builds the layout manager.
   */
  public Context appContext;
  public LoadingDialog loadingDialog = null;

  /**
   * Keeps the JSONArray it is given and reads it on every bind, so the row count and row contents
   * always come from that one array.
   */
  public class WithdrawRecordAdapter extends RecyclerView.Adapter<WithdrawRecordViewHolder> {
    public JSONArray items;

    public WithdrawRecordAdapter(JSONArray items) {
      this.items = items;
    }

    @Override
    public WithdrawRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_withdraw, parent, false);
      return new WithdrawRecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WithdrawRecordViewHolder holder, int p) {
      try {
        // A row needs "id", "orderStatus", "amount" and "date". getLong and getString throw when a
        // key is missing, and the catch below only prints the error, so none of the three views is
        // set and the recycled holder keeps the text from its previous binding.
        JSONObject item = items.getJSONObject(p);
        long itemId = item.getLong("id");
        String status = item.getString("orderStatus");
        String amount = item.getString("amount");
        String date = item.getString("date");

        // Amount and date get fixed label text around them, so an amount of "50" is shown as the
        // label, then "50", then the unit. The status string is shown exactly as the server sent
        // it.
        holder.amountView.setText("金额："+amount+"元");
        holder.statusView.setText(status);
        holder.dateView.setText("时间："+date);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    @Override
    public int getItemCount() {
      // The count is the array's length, so the array must not be null or this call throws.
      return items.length();
    }
  }

  /**
   * Looks up the three TextViews of item_withdraw once per inflated row, so binding only sets
   * text.
   */
  public class WithdrawRecordViewHolder extends RecyclerView.ViewHolder {
    public TextView amountView;
    public TextView statusView;
    public TextView dateView;

    public WithdrawRecordViewHolder(View itemView) {
      super(itemView);

      amountView = (TextView)itemView.findViewById(R.id.withdraw_amount);
      statusView  = (TextView)itemView.findViewById(R.id.withdraw_status);
      dateView = (TextView)itemView.findViewById(R.id.withdraw_date);
    }
  }

  /**
   * Sends only the common fields. Only a status string equal to "200" counts as success; a null or any
   * other status shows an error toast.
   */
  @SuppressLint("CheckResult")
  public final void loadWithdrawRecords() {
    JSONObject jsonObject = JsonUtils.createParams();

    JsonRequestBody requestBody = JsonUtils.toRequestBody(jsonObject);
    NetworkApi.createService(ApiService.class)
    .loadWithdrawRecords(requestBody)
    .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
              @Override
              public void onSuccess(BaseResponseBean response) {
                try {
                  if(!"200".equals(response.getStatus())) {
                    String msg = response.getMessage();

                    // An empty message from the server is replaced by a fixed fallback so the
                    // toast is never blank.
                    if(!JsonUtils.isNotEmpty(msg)) {
                      msg = "网络异常009";
                    }

                    ToastUtils.showErrorToast(activity, msg);
                  } else {
                    JSONObject jsonData = JsonUtils.getData(response);
                    JSONArray items = JsonUtils.getJsonArray(jsonData, "list");

                    // The view lookup and adapter setup run on every successful response, so
                    // calling loadWithdrawRecords again replaces the whole list rather than adding
                    // to it.
                    RecyclerView recyclerView = (RecyclerView)findViewById(R.id.withdraw_record_view);
                    // Built from the application context stored in appContext, so onCreate must
                    // have run before any response arrives.
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getAppContext(WithdrawRecordActivity.this));
                        layoutManager.setOrientation(RecyclerView.VERTICAL);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(new WithdrawRecordAdapter(items));
                  }
                } catch(Exception e) {
                  // Catches any failure after the request succeeded, including a missing "list" or
                  // view, and reports it with a fixed toast instead of crashing.
                  e.printStackTrace();
                  ToastUtils.showErrorToast(activity, "参数解析异常");
                }
              }

              @Override
              public void onFail(Throwable e) {
                e.printStackTrace();
                Logger.log("WithdrawActivity", e.toString());
                // Request-level failures are logged under a fixed tag and shown with a separate
                // fixed toast.
                ToastUtils.showErrorToast(activity, "加载数据失败");
              }
            }));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_withdraw_record);

    // These assignments come before loadWithdrawRecords because its callbacks read activity and,
    // through getAppContext, appContext.
    activity = this;
    appContext = getApplicationContext();
    loadingDialog = new LoadingDialog(activity);

    ((ImageView)findViewById(R.id.to_back)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Plays the click sound first, then closes this screen.
        loadingDialog.playClick();

        activity.finish();
      }
    });

    loadWithdrawRecords();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // The null check covers an onCreate that stopped before loadingDialog was assigned.
    if(loadingDialog != null) {
      loadingDialog.release();
    }
  }

  /**
   * Static accessor that returns the context stored in the given activity's appContext field.
   */
  public static Context getAppContext(WithdrawRecordActivity activity) {
    return activity.appContext;
  }
}

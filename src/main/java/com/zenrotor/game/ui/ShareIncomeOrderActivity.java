/*
 * Shows referral income records in a list that loads more pages as it scrolls. onCreate calls
 * loadFirstPage, which asks shareIncomeOrderPage for page 0 and passes the reply's data to
 * showRecords. That method builds the adapter and adds a scroll listener. Near the end of the list
 * the listener calls loadNextPage, and the shared page and loading fields keep the page numbers in
 * order and allow only one next-page request at a time. Each later page is added to the same
 * JSONArray through appendRecords.
 */
package com.zenrotor.game.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiService;

import com.zenrotor.baselib.net.NetworkApi;
import com.zenrotor.baselib.net.observer.BaseObserver;
import com.zenrotor.game.R;
import com.zenrotor.game.bean.BaseResponseBean;

import util.JsonUtils;
import util.LoadingDialog;
import util.ToastUtils;

import okhttp3.RequestBody;

import log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All requests share the shareIncomeOrderPage endpoint and differ only in the page number in the
 * body.
 */
public class ShareIncomeOrderActivity extends BaseActivity {

    public ShareIncomeOrderActivity activity;

    /**
     * Number of the most recently requested page. loadFirstPage resets it to 0 and loadNextPage
     * raises it before sending, so requests go 0, 1, 2 and so on; a failed one is asked again.
     */
    public int page = 0;

    /**
     * Used only on the client, as the scroll threshold in showRecords; the requests never send it.
     */
    public final int pageSize = 5;

    public LoadingDialog helper = null;

    /**
     * Stays null until the first page's data reaches showRecords. The scroll listener that leads
     * to appendRecords is installed in that same method.
     */
    public IncomeRecordAdapter adapter;

    /**
     * Set right after loadNextPage is called. Cleared when its reply has been handled or the
     * request failed, including the end-of-data case.
     */
    public boolean loading = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_income_order);

        this.activity = this;
        this.helper = new LoadingDialog(this);
        this.loadFirstPage();

        ImageView backButton = this.findViewById(R.id.to_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.playClick();
                activity.finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.helper != null) {
            this.helper.release();
        }
    }

    @SuppressLint("CheckResult")
    public final void loadFirstPage() {
        // Resets paging so the first request asks for page 0, whatever page an earlier load
        // reached.
        this.page = 0;
        JSONObject params = JsonUtils.createParams();
        try {
            params.put("page", this.page);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody requestBody = JsonUtils.toRequestBody(params);
        ApiService apiService = NetworkApi.createService(ApiService.class);
        apiService.shareIncomeOrderPage(requestBody).compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
            @Override
            public void onSuccess(BaseResponseBean baseResponseBean) {
                try {
                    if (!"200".equals(baseResponseBean.getStatus())) {
                        String message = baseResponseBean.getMessage();
                        if (!JsonUtils.isNotEmpty(message)) {
                            message = "网络异常009";
                        }

                        ToastUtils.showErrorToast(activity, message);
                        return;
                    }

                    JSONObject data = JsonUtils.getData(baseResponseBean);
                    // A "200" reply with no data builds neither the list nor the scroll listener,
                    // so no later page is ever asked for.
                    ShareIncomeOrderActivity.this.showRecords(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showErrorToast(activity, "参数解析异常");
                }
            }

            @Override
            public void onFail(Throwable e) {
                e.printStackTrace();
                Logger.error("LiveListActivity", e.toString());
                ToastUtils.showErrorToast(activity, "加载数据失败");
            }
        }));
    }

    /**
     * The page number is raised before the request and lowered again if the request fails, so the
     * next qualifying scroll asks for the same page.
     */
    @SuppressLint("CheckResult")
    public final void loadNextPage() {
        this.page += 1;
        JSONObject params = JsonUtils.createParams();
        try {
            params.put("page", this.page);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody requestBody = JsonUtils.toRequestBody(params);
        ApiService apiService = NetworkApi.createService(ApiService.class);
        apiService.shareIncomeOrderPage(requestBody).compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
            @Override
            public void onSuccess(BaseResponseBean baseResponseBean) {
                try {
                    if (!"200".equals(baseResponseBean.getStatus())) {
                        String message = baseResponseBean.getMessage();
                        if (!JsonUtils.isNotEmpty(message)) {
                            message = "网络异常009";
                        }

                        ToastUtils.showErrorToast(activity, message);
                        // A non-200 reply is handled like a failed request: page goes back down
                        // and the lock is lifted.
                        page -= 1;
                        loading = false;
                        return;
                    }

                    JSONObject data = JsonUtils.getData(baseResponseBean);

                    JSONArray list = JsonUtils.getJsonArray(data, "list");
                    // An empty page keeps page at its raised value and clears loading. If the
                    // threshold is still met, the next scroll asks for the number after it and
                    // shows the end toast again; for example, an empty page 3 is followed by a
                    // request for page 4.
                    if (list == null || list.length() <= 0) {
                        ToastUtils.showErrorToast(activity, "数据已经加载完了");
                    } else {
                        adapter.appendRecords(list);
                    }

                    loading = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showErrorToast(activity, "参数解析异常");
                }
            }

            @Override
            public void onFail(Throwable e) {
                e.printStackTrace();
                Logger.error("LiveListActivity", e.toString());
                ToastUtils.showErrorToast(activity, "加载数据失败");
                // Goes back to the page before this request, so a request for page 2 that fails
                // leaves page at 1.
                page -= 1;
                loading = false;
            }
        }));
    }

    /**
     * Puts in a new adapter holding the first page's list, or an empty array when the list is
     * missing, so later appends always have an array to grow.
     */
    public final void showRecords(@Nullable JSONObject data) {
        if (data == null) {
            return;
        }

        JSONArray records = JsonUtils.getJsonArray(data, "list");
        if (records == null) {
            records = new JSONArray();
        }

        RecyclerView recyclerView = findViewById(R.id.live_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        this.adapter = new IncomeRecordAdapter(records);
        recyclerView.setAdapter(this.adapter);
        // On each scroll event the listener reads the shared loading flag, pageSize and the local
        // layoutManager.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int itemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Only one next-page request at a time
                if (loading) {
                    return;
                }

                // The request is skipped when the item count exceeds the last visible index by
                // more than pageSize. With pageSize 5, 12 and 6 skip (12 > 11), while 9 and 6 load.
                if (itemCount > lastVisibleItem + pageSize) {
                    return;
                }

                loadNextPage();
                loading = true;
            }
        });
    }

    /**
     * Wraps one JSONArray that appendRecords grows in place. getItemCount reads its length on
     * every call, so added rows count as soon as they are put.
     */
    public class IncomeRecordAdapter extends RecyclerView.Adapter<IncomeRecordViewHolder> {

        public JSONArray incomes;

        public IncomeRecordAdapter(JSONArray incomes) {
            this.incomes = incomes;
        }

        @Override
        public void onBindViewHolder(@NonNull IncomeRecordViewHolder holder, int position) {
            try {
                // A record missing any of the three keys throws from getString, and the catch
                // leaves the row with its earlier text.
                JSONObject income = this.incomes.getJSONObject(position);
                String amount = income.getString("amount");
                String typeName = income.getString("typeName");
                String incomeTime = income.getString("incomeTime");

                holder.amountText.setText(amount);
                holder.typeNameText.setText(typeName);
                holder.incomeTimeText.setText(incomeTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @NonNull
        @Override
        public IncomeRecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
            return new IncomeRecordViewHolder(inflater.inflate(R.layout.item_share_income, parent, false));
        }

        @Override
        public int getItemCount() {
            return incomes.length();
        }

        /**
         * Adds each record to the end of incomes in order, then tells the adapter about the last
         * position only. With 5 rows and 5 records added, incomes grows to 10 and position 9 is
         * the one notified.
         */
        public void appendRecords(JSONArray records) {
            try {
                for (int i = 0; i < records.length(); ++i) {
                    this.incomes.put(records.get(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.notifyItemChanged(this.incomes.length() - 1);
        }
    }

    /**
     * Looks up the amount, type and time views of an item_share_income row once, when the row is
     * inflated.
     */
    public class IncomeRecordViewHolder extends RecyclerView.ViewHolder {

        public TextView amountText;

        public TextView typeNameText;

        public TextView incomeTimeText;

        public IncomeRecordViewHolder(@NonNull View itemView) {
            super(itemView);
            amountText = (TextView) itemView.findViewById(R.id.amount);
            typeNameText = (TextView) itemView.findViewById(R.id.type_name);
            incomeTimeText = (TextView) itemView.findViewById(R.id.income_time);
        }
    }
}

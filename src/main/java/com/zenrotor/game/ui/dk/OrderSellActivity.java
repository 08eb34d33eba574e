/*
 * Shows the user's sell orders in a list fetched once when the screen opens. onCreate wires the
 * back button and calls loadSplitOrders, which posts the default parameters from
 * JsonUtils.createParams and checks the reply status. On success it sets a new adapter over the
 * list array in the reply data. OrderSellAdapter binds each JSON object to an item_dksplit row
 * through OrderSellViewHolder, showing eight fields as given. There is no paging or refresh on
 * this screen.
 */
package com.zenrotor.game.ui.dk;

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
import com.zenrotor.game.ui.BaseActivity;

import util.JsonUtils;
import util.LoadingDialog;
import util.ToastUtils;

import http.JsonRequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import log.Logger;

public class OrderSellActivity extends BaseActivity {

    public OrderSellActivity activity;
    /**
     * Application context, used only to build the list's layout manager.
     */
    public Context appContext;

    public LoadingDialog soundPlayer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_sell);

        activity = this;
        appContext = getApplicationContext();

        soundPlayer = new LoadingDialog(activity);

        ImageView backButton = findViewById(R.id.to_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPlayer.playClick();
                activity.finish();
            }
        });

        // The list is filled only by this one request for each onCreate.
        loadSplitOrders();
    }

    @SuppressLint("CheckResult")
    public final void loadSplitOrders() {
        JSONObject postBody = JsonUtils.createParams();
        JsonRequestBody requestBody = JsonUtils.toRequestBody(postBody);

        ApiService apiService = NetworkApi.createService(ApiService.class);
        apiService.findUserSellOrders(requestBody).compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
            @Override
            public void onSuccess(BaseResponseBean response) {
                try {
                    if(!"200".equals(response.getStatus())) {
                        String errorText = "网络异常009";
                        String msg = response.getMessage();
                        if(JsonUtils.isNotEmpty(msg)) {
                            errorText = msg;
                        }

                        ToastUtils.showMessage(activity, errorText);
                        return;
                    }

                    JSONObject data = JsonUtils.getData(response);
                    JSONArray list = JsonUtils.getJsonArray(data, "list");

                    RecyclerView splitOrdersView = findViewById(R.id.split_order_view);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(appContext);
                    layoutManager.setOrientation(RecyclerView.VERTICAL);
                    splitOrdersView.setLayoutManager(layoutManager);

                    // A new adapter is built on each call, so the list shows exactly the array of
                    // the latest reply.
                    OrderSellAdapter adapter = new OrderSellAdapter(list);
                    splitOrdersView.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showMessage(activity, "参数解析异常");
                }
            }

            @Override
            public void onFail(Throwable e) {
                e.printStackTrace();
                Logger.error("OrderSellActivity", e.toString());
                ToastUtils.showMessage(activity, "加载数据失败");
            }
        }));
    }

    public class OrderSellAdapter extends RecyclerView.Adapter<OrderSellViewHolder> {
        public JSONArray items;

        public OrderSellAdapter(JSONArray items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(OrderSellViewHolder holder, int position) {
            try {
                JSONObject orderInfo = this.items.getJSONObject(position);

                String productName = JsonUtils.getString(orderInfo, "productName");
                String typeName = JsonUtils.getString(orderInfo, "typeName");
                String flowPoint = JsonUtils.getString(orderInfo, "flowPoint");
                String localSplit = JsonUtils.getString(orderInfo, "localSplit");
                String productImg = JsonUtils.getString(orderInfo, "productImg");
                String userIncome = JsonUtils.getString(orderInfo, "userIncome");
                String ygAmount = JsonUtils.getString(orderInfo, "ygAmount");
                String paySuccessTime = JsonUtils.getString(orderInfo, "paySuccessTime");

                com.bumptech.glide.Glide.with(activity).load(productImg).into(holder.productImgView);
                holder.productNameView.setText(productName);
                holder.typeNameView.setText(typeName);
                holder.flowPointView.setText(flowPoint);
                holder.localSplitView.setText(localSplit);
                holder.userIncomeView.setText(userIncome);
                holder.ygAmountView.setText(ygAmount);
                holder.paySuccessTimeView.setText(paySuccessTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public OrderSellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row view itself.
            return new OrderSellViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dksplit, parent, false));
        }

        @Override
        public int getItemCount() {
            return this.items.length();
        }
    }

    /**
     * Finds the eight item_dksplit views once per holder, so binding does not search the view tree
     * on every scroll.
     */
    public class OrderSellViewHolder extends RecyclerView.ViewHolder {

        public TextView productNameView;
        public TextView typeNameView;
        public TextView flowPointView;
        public TextView localSplitView;
        public TextView ygAmountView;
        public ImageView productImgView;
        public TextView userIncomeView;
        public TextView paySuccessTimeView;

        public OrderSellViewHolder(View itemView) {
            super(itemView);
            productNameView = itemView.findViewById(R.id.productName);
            typeNameView = itemView.findViewById(R.id.typeName);
            flowPointView = itemView.findViewById(R.id.flowPoint);
            localSplitView = itemView.findViewById(R.id.localSplit);
            ygAmountView = itemView.findViewById(R.id.ygAmount);
            productImgView = itemView.findViewById(R.id.productImg);
            userIncomeView = itemView.findViewById(R.id.userIncome);
            paySuccessTimeView = itemView.findViewById(R.id.paySuccessTime);
        }
    }

    /**
     * soundPlayer is created in onCreate and released here together with the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        soundPlayer.release();
    }
}

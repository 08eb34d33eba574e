/*
 * Shows a searchable, sortable list of live-stream authors from the server, loads further pages as
 * the user scrolls, and gives each row actions that fetch a stream link. loadFirstPage posts the
 * search text, sortBy and page 1, and its reply goes to showList, which builds a fresh adapter and
 * scroll listener. That listener calls loadNextPage, whose reply is appended to the adapter that
 * was current when the request was sent. The fields page, sortBy, loadingMore and liveAdapter are
 * shared by these steps, and every reply passes the same status check before use. Row buttons call
 * fetchLiveLink, which opens a deep link or copies text to the clipboard.
 */
package com.zenrotor.game.ui.dk;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrotor.baselib.net.NetworkApi;
import com.zenrotor.baselib.net.observer.BaseObserver;
import com.zenrotor.game.R;
import com.zenrotor.game.bean.BaseResponseBean;
import com.zenrotor.game.ui.BaseActivity;

import api.ApiService;

import util.JsonUtils;
import util.LoadingDialog;
import util.ToastUtils;

import java.math.BigDecimal;

import http.JsonRequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import log.Logger;

import androidx.core.content.ContextCompat;

public class LiveListActivity extends BaseActivity {

    /**
     * Set to this in onCreate; the anonymous listeners and server callbacks use it as their
     * Context.
     */
    public LiveListActivity activity;

    public EditText searchInput;
    public Button searchButton;
    public TextView zhOrderView;
    public TextView xlOrderView;
    public TextView yjlOrderView;
    public TextView fssOrderView;
    public TextView totalCountView;

    /**
     * Selected sort tab, 1 to 4, matching zhOrderView, xlOrderView, yjlOrderView and fssOrderView
     * in that order, and sent as sort_by. It starts at 1, which is why onCreate colors zhOrderView
     * as selected.
     */
    public int sortBy = 1;

    /**
     * Page number last requested for the list on screen; loadFirstPage resets it to 1 and
     * loadNextPage raises it by one.
     */
    public int page = 1;

    /**
     * How many rows before the end of the loaded list the next page is requested.
     */
    public final int prefetchThreshold = 5;

    /**
     * Created in onCreate; every click handler in this class calls playClick on it.
     */
    public LoadingDialog soundPlayer = null;

    /**
     * Adapter of the list on screen. Each showList replaces it, and loadNextPage's callbacks
     * compare against it to tell whether their list is still the one shown.
     */
    public LiveListAdapter liveAdapter;

    /**
     * True from the moment a next-page request starts until its reply or failure clears it, so
     * further scrolling does not stack up requests.
     */
    public boolean loadingMore = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_list);

        activity = this;

        soundPlayer = new LoadingDialog(activity);

        searchInput = findViewById(R.id.search_content);
        searchButton = findViewById(R.id.search_live_btn);
        zhOrderView = findViewById(R.id.zhorder);
        xlOrderView = findViewById(R.id.xlorder);
        yjlOrderView = findViewById(R.id.yjlorder);
        fssOrderView = findViewById(R.id.fssorder);
        totalCountView = findViewById(R.id.total_count);

        // Matches the initial sortBy of 1, so the default tab starts highlighted before any click.
        zhOrderView.setTextColor(ContextCompat.getColor(activity, R.color.fontColor));

        // 加载第一页数据
        loadFirstPage();

        // A search restarts from page 1 with the current sortBy; the text itself is read inside
        // loadFirstPage.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFirstPage();
                soundPlayer.playClick();
            }
        });

        zhOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // updateSortTabColors resets the tab for the old sortBy, so it must run before
                // sortBy changes; called after the change it would reset the tab just picked. The
                // other three tab handlers follow the same order.
                updateSortTabColors();
                zhOrderView.setTextColor(ContextCompat.getColor(activity, R.color.fontColor));

                // Set before loadFirstPage because the request body reads sortBy.
                sortBy = 1;
                loadFirstPage();

                soundPlayer.playClick();
            }
        });

        xlOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSortTabColors();
                xlOrderView.setTextColor(ContextCompat.getColor(activity, R.color.fontColor));

                sortBy = 2;
                loadFirstPage();

                soundPlayer.playClick();
            }
        });

        yjlOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSortTabColors();
                yjlOrderView.setTextColor(ContextCompat.getColor(activity, R.color.fontColor));

                sortBy = 3;
                loadFirstPage();

                soundPlayer.playClick();
            }
        });

        fssOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSortTabColors();
                fssOrderView.setTextColor(ContextCompat.getColor(activity, R.color.fontColor));

                sortBy = 4;
                loadFirstPage();

                soundPlayer.playClick();
            }
        });

        ImageView backButton = findViewById(R.id.to_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPlayer.playClick();
                activity.finish();
            }
        });
    }

    /**
     * Replaces the whole list with the rows in data rather than appending. A null data leaves both
     * the list and the count as they were; a missing live_infos array gives an empty list while
     * the count still shows total.
     */
    public final void showList(JSONObject data) {
        if(data == null) {
            return;
        }

        int total = JsonUtils.getInt(data, "total");
        totalCountView.setText("共"+total+"条数据");

        JSONArray liveInfos = JsonUtils.getJsonArray(data, "live_infos");
        if(liveInfos == null) {
            liveInfos = new JSONArray();
        }

        // A new layout manager and adapter are set on every call, so the previous list's scroll
        // position is dropped and scrolling starts from the top.
        RecyclerView liveView = findViewById(R.id.live_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        liveView.setLayoutManager(layoutManager);

        LiveListAdapter adapter = new LiveListAdapter(liveInfos);
        liveAdapter = adapter;
        liveView.setAdapter(adapter);

        // The listener of the list this one replaces goes with it.
        liveView.clearOnScrollListeners();
        liveView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // getItemCount counts every row loaded so far, including pages appended later, so
                // the trigger point moves down as pages arrive.
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // load the next page once the end of the list is within reach
                if (!loadingMore && (totalItemCount <= (lastVisibleItem + prefetchThreshold))) {
                    // With prefetchThreshold 5 and a totalItemCount of 20, this fires once
                    // lastVisibleItem reaches 15. loadingMore is set here and is cleared when
                    // the next page's reply or failure comes back.
                    loadNextPage();
                    loadingMore = true;
                }
            }
        });
    }

    /**
     * Holds the rows as one JSONArray and binds each element to an item_live row; appendItems
     * grows that same array in place for later pages.
     */
    public class LiveListAdapter extends RecyclerView.Adapter<LiveListViewHolder> {
        public JSONArray items;

        public LiveListAdapter(JSONArray items) {
            this.items = items;
        }

        /**
         * Adds each element of moreItems to the end of items. An exception partway stops the copy
         * but keeps the elements already added, and the change notice below is still sent.
         */
        public void appendItems(JSONArray moreItems) {
            try {
                for (int i=0; i<moreItems.length(); i++) {
                    this.items.put(moreItems.get(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            notifyItemChanged(this.items.length()-1);
        }

        @Override
        public void onBindViewHolder(LiveListViewHolder holder, int position) {
            try {
                JSONObject liveInfo = this.items.getJSONObject(position);

                String openId = liveInfo.getString("author_openid");
                String author_name = liveInfo.getString("author_name");
                String author_pic = liveInfo.getString("author_pic");
                JSONArray product_category = liveInfo.getJSONArray("product_category");
                Integer fans_num = liveInfo.getInt("fans_num");
                String average_commission_rate = liveInfo.getString("average_commission_rate");
                liveInfo.getString("room_id");
                String ext = liveInfo.getString("ext");
                liveInfo.getString("online_num");

                com.bumptech.glide.Glide.with(activity).load(author_pic).into(holder.authorPic);
                holder.authorName.setText(author_name);
                // Counts above 10000 are shown in units of 10000, rounded half up to two places:
                // 123456 gives 12.3456, shown as 12.35 with the unit suffix. A count of exactly
                // 10000 is shown unscaled.
                String fansNumString = "粉丝："+fans_num;
                if(fans_num > 10000) {
                    fansNumString = "粉丝："+(new BigDecimal(fans_num).divide(new BigDecimal(10000))).setScale(2, BigDecimal.ROUND_HALF_UP) + "万";
                }
                holder.fansNum.setText(fansNumString);

                // 设置最多2个主营类目
                String productCategoryText = null;
                // Categories are joined with a separator, first two only; an empty array leaves
                // productCategoryText null, so the view shows no text.
                if(product_category != null) {
                    if(product_category.length() == 1) {
                        productCategoryText = product_category.get(0).toString();
                    } else if(product_category.length() >= 2) {
                        productCategoryText = product_category.get(0).toString() + "、" + product_category.get(1).toString();
                    }

                    holder.productCategory.setText(productCategoryText);
                }

                // The rate string must parse as a decimal, or the constructor throws and the rest
                // of the row, buttons included, is skipped. It is halved and rounded half up to
                // two places: "25.5" becomes 12.75, and "25.55" gives 12.775, shown as 12.78.
                BigDecimal averageCommissionRate = new BigDecimal(average_commission_rate);
                averageCommissionRate = averageCommissionRate.divide(BigDecimal.valueOf(2)).setScale(2, BigDecimal.ROUND_HALF_UP);

                holder.averageCommissionRate.setText("平均佣金率："+averageCommissionRate+"%");

                // The handlers capture this row's ext and openId, and each bind replaces those of
                // a recycled holder. The type passed to fetchLiveLink picks the action: 0 opens
                // the link, 1 copies the share text, 2 copies the link.
                holder.toLiveAppButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fetchLiveLink(ext, 0, openId);
                        soundPlayer.playClick();
                    }
                });

                holder.copyKlView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fetchLiveLink(ext, 1, openId);
                        soundPlayer.playClick();
                    }
                });

                holder.copyLinkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fetchLiveLink(ext, 2, openId);
                        soundPlayer.playClick();
                    }
                });

                holder.viewDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, LiveDetailActivity.class);
                        // The whole row object goes to LiveDetailActivity as a JSON string under
                        // the extra named data.
                        intent.putExtra("data", liveInfo.toString());
                        startActivity(intent);
                        soundPlayer.playClick();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public LiveListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row view itself.
            return new LiveListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live, parent, false));
        }

        @Override
        public int getItemCount() {
            return this.items.length();
        }
    }

    /**
     * Looks up the item_live views once per holder, so binding does not search the view tree
     * again.
     */
    public class LiveListViewHolder extends RecyclerView.ViewHolder {

        public ImageView authorPic;
        public TextView authorName;
        public TextView fansNum;
        public Button toLiveAppButton;
        public TextView productCategory;
        public TextView copyKlView;
        public TextView copyLinkView;
        public TextView viewDetail;
        public TextView averageCommissionRate;

        public LiveListViewHolder(View itemView) {
            super(itemView);
            authorPic = itemView.findViewById(R.id.author_pic);
            authorName = itemView.findViewById(R.id.author_name);
            fansNum = itemView.findViewById(R.id.fans_num);
            toLiveAppButton = itemView.findViewById(R.id.to_live_app);
            productCategory = itemView.findViewById(R.id.product_category);
            copyKlView = itemView.findViewById(R.id.copy_kl);
            copyLinkView = itemView.findViewById(R.id.copy_link);
            viewDetail = itemView.findViewById(R.id.view_detail);
            averageCommissionRate = itemView.findViewById(R.id.average_commission_rate);
        }
    }

    /**
     * Requests page 1 for the current search text and sortBy, and on a 200 reply hands the data to
     * showList, which replaces the list. loadingMore is not touched here, so a next-page request
     * still in flight clears it when it returns; if showList has replaced liveAdapter by then,
     * that reply skips its page undo.
     */
    @SuppressLint("CheckResult")
    public final void loadFirstPage() {
        page = 1;

        JSONObject postBody = JsonUtils.createParams();
        try {
            String authorInfo = searchInput.getText().toString();
            // author_info is sent only for non-empty text, so an empty box sends no author_info
            // key.
            if(JsonUtils.isNotEmpty(authorInfo)) {
                postBody.put("author_info", authorInfo);
            }
            postBody.put("sort_by", sortBy);
            postBody.put("page", page);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonRequestBody requestBody = JsonUtils.toRequestBody(postBody);

        ApiService apiService = NetworkApi.createService(ApiService.class);
        apiService.liveSearch(requestBody).compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
            @Override
            public void onSuccess(BaseResponseBean response) {
                try {
                    // status is compared as the string "200". Any other value shows the server's
                    // message, or a fixed fallback text when that message is empty, and the
                    // current list stays.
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
                    // If data is null, showList returns without changing the list.
                    showList(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showMessage(activity, "参数解析异常");
                }
            }

            @Override
            public void onFail(Throwable e) {
                e.printStackTrace();
                Logger.error("LiveListActivity", e.toString());
                ToastUtils.showMessage(activity, "加载数据失败");
            }
        }));
    }

    /**
     * Requests page+1 with the same search text and sortBy as the first page. page is raised
     * before the request is sent, and lowered again if it fails while its list is still shown.
     */
    @SuppressLint("CheckResult")
    public final void loadNextPage() {
        page = page+1;
        // The list the page belongs to; a search or sort meanwhile replaces liveAdapter.
        final LiveListAdapter adapter = liveAdapter;

        // Built like loadFirstPage's body except for the page number, so search text edited since
        // the first page is sent here too.
        JSONObject postBody = JsonUtils.createParams();
        try {
            String authorInfo = searchInput.getText().toString();
            if(JsonUtils.isNotEmpty(authorInfo)) {
                postBody.put("author_info", authorInfo);
            }
            postBody.put("sort_by", sortBy);
            postBody.put("page", page);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonRequestBody requestBody = JsonUtils.toRequestBody(postBody);

        ApiService apiService = NetworkApi.createService(ApiService.class);
        apiService.liveSearch(requestBody).compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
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
                        // Only the list that sent this request gets its page lowered; after a
                        // search or sort, page belongs to the new list.
                        if(adapter == liveAdapter) {
                            page = page-1;
                        }
                        loadingMore = false;
                        return;
                    }

                    JSONObject data = JsonUtils.getData(response);
                    JSONArray liveInfos = JsonUtils.getJsonArray(data, "live_infos");

                    // An empty or missing array is taken as the end of the data: a toast is shown
                    // and page stays raised, so the next scroll trigger asks for the page after
                    // it.
                    if(liveInfos == null || liveInfos.length() <= 0) {
                        ToastUtils.showMessage(activity, "数据已经加载完了");
                    } else {
                        // Appends to the adapter captured when the request was sent, which may no
                        // longer be the one on screen.
                        adapter.appendItems(liveInfos);
                    }

                    // 设置为加载完成
                    loadingMore = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showMessage(activity, "参数解析异常");
                    // Cleared on a parse error too, so one bad reply does not stop all later
                    // paging.
                    loadingMore = false;
                }
            }

            @Override
            public void onFail(Throwable e) {
                e.printStackTrace();
                Logger.error("LiveListActivity", e.toString());
                ToastUtils.showMessage(activity, "加载数据失败");
                if(adapter == liveAdapter) {
                    page = page-1;
                }
                loadingMore = false;
            }
        }));
    }

    /**
     * Asks the server for link data of one stream and acts on it by fetchType: 0 starts an intent
     * with dy_deeplink as its data URI, 1 copies dy_password, and 2 copies dy_zlink to the
     * clipboard. Any other type gets the reply and does nothing. liveId receives the row's ext
     * value.
     */
    @SuppressLint("CheckResult")
    public final void fetchLiveLink(String liveId, int fetchType, String authorOpenid) {
        JSONObject postBody = JsonUtils.createParams();
        try {
            postBody.put("live_ext", liveId);
            postBody.put("author_openid", authorOpenid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonRequestBody requestBody = JsonUtils.toRequestBody(postBody);

        ApiService apiService = NetworkApi.createService(ApiService.class);
        apiService.liveLink(requestBody).compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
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
                    if(data != null) {
                        if(fetchType == 0) {
                            try {
                                String deeplink = JsonUtils.getString(data, "dy_deeplink");

                                Intent intent = new Intent();
                                intent.setData(Uri.parse(deeplink));
                                intent.putExtra("", "");
                                // FLAG_ACTIVITY_NEW_TASK opens the target in a task of its own.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.show(activity, "请安装'抖音APP'后重试！");
                            }
                        } else if(fetchType == 1) {
                            String klText = JsonUtils.getString(data, "dy_password");
                            copyToClipboard(klText);
                        } else if(fetchType == 2) {
                            String zLink = JsonUtils.getString(data, "dy_zlink");
                            copyToClipboard(zLink);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showMessage(activity, "参数解析异常，请稍后重试！");
                }
            }

            @Override
            public void onFail(Throwable e) {
                e.printStackTrace();
                Logger.error("LiveListActivity", e.toString());
                ToastUtils.showMessage(activity, "加载数据失败");
            }
        }));
    }

    /**
     * Replaces the clipboard's primary clip with contents as plain text under the label Label,
     * then confirms with a toast.
     */
    public final void copyToClipboard(String contents){
        ClipboardManager manager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("Label", contents));

        ToastUtils.show(activity, "复制成功，快去分享吧！");
    }

    /**
     * Resets the tab named by the current sortBy to the normal color. Each tab handler then colors
     * the tab just picked, so only one tab is highlighted at a time. A sortBy outside 1 to 4
     * resets nothing.
     */
    public final void updateSortTabColors() {
        if(this.sortBy == 1) {
            zhOrderView.setTextColor(ContextCompat.getColor(this, R.color.blackFont1));
        } else if(this.sortBy == 2) {
            xlOrderView.setTextColor(ContextCompat.getColor(this, R.color.blackFont1));
        } else if(this.sortBy == 3) {
            yjlOrderView.setTextColor(ContextCompat.getColor(this, R.color.blackFont1));
        } else if(this.sortBy == 4) {
            fssOrderView.setTextColor(ContextCompat.getColor(this, R.color.blackFont1));
        }
    }
}

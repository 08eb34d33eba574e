/*
 * Shows a live-stream author's details and product list from a JSON string passed in the launching
 * intent, and turns taps into share actions. onCreate parses the extra into liveData, then
 * bindAuthorInfo fills the header and initProductList hands the products array to ProductAdapter,
 * which binds each row. Every share control, in the header or a row, calls fetchLiveLink with the
 * same ext and author_openid from liveData and an action code from 0 to 3; rows also pass their
 * product_id. The server reply then opens a deep link, copies a password or link through copyText,
 * or saves a QR image through saveQrCode. The activity, liveData and loadingDialog fields are set
 * in onCreate before any of this runs.
 */
package com.zenrotor.game.ui.dk;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.CustomTarget;
import com.zenrotor.baselib.net.NetworkApi;
import com.zenrotor.baselib.net.observer.BaseObserver;
import com.zenrotor.game.R;
import com.zenrotor.game.bean.BaseResponseBean;
import com.zenrotor.game.ui.BaseActivity;

import util.GalleryUtils;
import util.JsonUtils;
import util.LoadingDialog;
import util.ToastUtils;

import java.io.File;
import java.math.BigDecimal;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import log.Logger;

import api.ApiService;

public class LiveDetailActivity extends BaseActivity {

    /**
     * Set to this in onCreate; listeners, the adapter and Glide calls use it as their Context, so
     * it is null until then.
     */
    public LiveDetailActivity activity;

    /**
     * Stays null when the intent carries no data extra; then neither the header nor the list is
     * bound.
     */
    public JSONObject liveData;

    public LoadingDialog loadingDialog = null;


    /**
     * Puts the text on the clipboard as a plain-text clip labelled Label, replacing what was
     * there, then confirms with a toast; used by the password and link actions.
     */
    public final void copyText(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", text);
        clipboard.setPrimaryClip(clip);
        ToastUtils.showShort(activity, "复制成功，快去分享吧！");
    }

    /**
     * The result of the compose chain is not kept, so the CheckResult lint warning is silenced.
     * The type code picks the action: 0 opens the deep link, 1 copies dy_password, 2 copies
     * dy_zlink, 3 saves the dy_qr_code image; any other code does nothing after a successful
     * reply.
     */
    @SuppressLint("CheckResult")
    public final void fetchLiveLink(String live_ext, final int type, String author_openid, Long product_id) {

       // Plays the click sound before the request is sent.
       loadingDialog.playClick();

        // Starts from JsonUtils' base parameters and adds this request's fields; a failed put is
        // only printed, so the request still goes out.
        JSONObject requestData= JsonUtils.createParams();
        try {
            requestData.put("live_ext", live_ext);
            requestData.put("author_openid", author_openid);
            // Header controls pass null and send no product_id; product rows always pass a value,
            // 0 when the row had none.
            if (product_id!=null){
                requestData.put("product_id", product_id);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        RequestBody requestBody =JsonUtils.toRequestBody(requestData);
        NetworkApi.createService(ApiService.class).liveLink(requestBody)
          .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
              @Override
              public void onSuccess(BaseResponseBean responseData) {
                  try {
                      // Status is compared as a string; any other status shows the server message,
                      // or a fixed fallback when the message is empty.
                      if(!"200".equals(responseData.getStatus())) {
                          final String message = responseData.getMessage();
                          final String toastMsg = !JsonUtils.isNotEmpty(message) ? "网络异常009" : message;
                          ToastUtils.showError(activity, toastMsg);
                      }else{
                          JSONObject data = JsonUtils.getData(responseData);
                          // A 200 reply with no data object does nothing, with no toast.
                          if (data != null) {
                              if (type==0) {//去app
                                  // The inner catch keeps a failed launch away from the outer
                                  // parse-error toast: startActivity throws when no app handles
                                  // the URI, and a null link makes Uri.parse throw, both ending in
                                  // the install hint.
                                  try {
                                      final String dy_deeplink = JsonUtils.getString(data,"dy_deeplink");
                                      Intent intent = new Intent();
                                      Uri uri = Uri.parse(dy_deeplink);
                                      intent.setData(uri);
                                      intent.putExtra("", "");
                                      // NEW_TASK starts the target app in its own task rather than
                                      // on this activity's stack.
                                      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                      startActivity(intent);
                                  }catch (Exception e) {
                                      e.printStackTrace();
                                      ToastUtils.showShort(activity, "请安装'抖音APP'后重试！");
                                  }
                              } else if (type==1) {//口令
                                  final String data2= JsonUtils.getString(data,"dy_password");
                                  copyText(data2);
                              } else if (type==2) {//链接
                                  final String data2= JsonUtils.getString(data,"dy_zlink");
                                  copyText(data2);
                              } else if (type==3) {//二维码
                                  final JSONObject data2=JsonUtils.getJsonObject(data,"dy_qr_code");
                                  // Only the url field of the QR object is used; if the object or
                                  // field is missing, the outer catch shows the parse-error toast.
                                  saveQrCode(data2.getString("url"));
                              }
                          }
                      }
                  }catch (Exception e){
                      e.printStackTrace();
                      ToastUtils.showError(activity, "参数解析异常，请稍后重试！");
                  }
              }

              @Override
              public void onFail(Throwable e) {
                  e.printStackTrace();
                  Logger.error("LiveListActivity",e.toString());
                  ToastUtils.showError(activity, "加载数据失败");
              }
          }));



    }

    /**
     * Sets up the vertical product list only when liveData has a non-empty products array;
     * otherwise the RecyclerView gets no layout manager or adapter and stays empty.
     */
    public final void initProductList() {
        JSONArray products = JsonUtils.getJsonArray(liveData, "products");
        if (products!=null&&products.length()>0) {
            RecyclerView productView = findViewById(R.id.product_view);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            productView.setLayoutManager(linearLayoutManager);
            LiveDetailActivity.ProductAdapter productAdapter = new LiveDetailActivity.ProductAdapter(products);
            productView.setAdapter(productAdapter);
        }
    }

    /**
     * Fills the author header and wires its four share controls to fetchLiveLink with a null
     * product_id. All fields are read with throwing getters before any view is touched, so a
     * missing field leaves the whole header unset and unwired; a later failure, such as a
     * non-numeric commission rate, leaves avatar, name and fans set but no listeners attached.
     */
    public final void bindAuthorInfo() {
        try {
            ImageView authorPicView = activity.findViewById(R.id.author_pic);
            TextView authorNameView = activity.findViewById(R.id.author_name);
            TextView fansNumView = activity.findViewById(R.id.fans_num);
            Button toPlayLiveAppButton = activity.findViewById(R.id.to_live_app);
            TextView productCategoryView = activity.findViewById(R.id.product_category);
            TextView copyKlView = activity.findViewById(R.id.copy_kl);
            TextView copyLinkView = activity.findViewById(R.id.copy_link);
            TextView saveEwmView = activity.findViewById(R.id.save_ewm);
            TextView averageCommissionRateView = activity.findViewById(R.id.average_commission_rate);

            final String author_openid = liveData.getString("author_openid");
            final String author_name = liveData.getString("author_name");
            final String author_pic = liveData.getString("author_pic");
            final JSONArray productCategory=liveData.getJSONArray("product_category");//product_category
            final Integer fans_num = liveData.getInt("fans_num");
            final String average_commission_rate = liveData.getString("average_commission_rate");
            final String live_ext = liveData.getString("ext");

            Glide.with(activity).load(author_pic).into(authorPicView);
            authorNameView.setText(author_name);
            String fansNumStr="粉丝："+fans_num;
            // Counts above 10000 are shown in units of ten thousand with two decimals: 123456
            // becomes 12.35万, while exactly 10000 stays as the raw number. Dividing by 10000
            // always terminates, so the exact divide cannot throw.
            if(fans_num>10000){
                BigDecimal bigDecimal=new BigDecimal(fans_num);
                fansNumStr="粉丝："+bigDecimal.divide(new BigDecimal(10000)).setScale(2,BigDecimal.ROUND_HALF_UP)+"万";
            }
            fansNumView.setText(fansNumStr);

            //佣金率
            String commissionRateStr="";
            // The rate string is halved before display and rounded half up to two places: 25.55
            // becomes 12.775, shown as 12.78%. Halving always terminates, so the divide without a
            // scale cannot throw.
            BigDecimal bigCommisRate = new BigDecimal(average_commission_rate);
            bigCommisRate = bigCommisRate.divide(BigDecimal.valueOf(2));
            commissionRateStr = "平均返佣率：" + bigCommisRate.setScale(2,BigDecimal.ROUND_HALF_UP) +"%";
            averageCommissionRateView.setText(commissionRateStr);

            //类目
            if(productCategory!=null){
                String tempCategory=null;
                // Shows at most the first two categories joined by 、; an empty array leaves
                // tempCategory null, so the view is cleared.
                if(productCategory.length()==1){
                    tempCategory=productCategory.get(0).toString();
                }else if(productCategory.length()>=2){
                    tempCategory=productCategory.get(0).toString()+"、"+productCategory.get(1).toString();
                }
                productCategoryView.setText(tempCategory);
            }

            // Codes 0 to 3 match the type branches in fetchLiveLink; live_ext and author_openid
            // are captured once here for all four listeners.
            toPlayLiveAppButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fetchLiveLink(live_ext,0, author_openid,null);
                }
            });

            copyKlView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fetchLiveLink(live_ext,1, author_openid,null);
                }
            });

            copyLinkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fetchLiveLink(live_ext,2, author_openid,null);
                }
            });

            saveEwmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fetchLiveLink(live_ext,3, author_openid,null);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_detail);

        // Assigned before bindAuthorInfo and initProductList run, since both use it as their
        // Context.
        activity = this;
        // Created before any click can reach fetchLiveLink, which plays it.
        loadingDialog=new LoadingDialog(this);

        //用来传递参数的Intent对象
        Intent intent = getIntent();
        // The whole live record arrives as one JSON string under the data key.
        String data = intent.getStringExtra("data");
        if(data!=null) {
            liveData=JsonUtils.parseObject(data);
            bindAuthorInfo();
            initProductList();
        }

        ImageView toBackView=findViewById(R.id.to_back);

        toBackView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                getLoadingDialog(activity).playClick();
                activity.finish();
            }
        });



    }

    /**
     * Returns the activity's dialog field as it is; null before onCreate has run.
     */
    public static LoadingDialog getLoadingDialog(LiveDetailActivity activity) {
        return activity.loadingDialog;
    }

    /**
     * Binds one products entry per row, reading ext and author_openid from the activity's liveData
     * on every bind.
     */
    public class ProductAdapter extends RecyclerView.Adapter<LiveDetailActivity.ProductViewHolder> {
        public JSONArray products;

        public ProductAdapter(JSONArray products) {
            this.products = products;
        }

        @Override
        public void onBindViewHolder(LiveDetailActivity.ProductViewHolder viewHolder, int i) {
            try{
                // These throwing getters run first, so if liveData lacks ext or author_openid the
                // catch skips the whole bind and a recycled row keeps its earlier text and
                // listeners.
                final String live_ext = liveData.getString("ext");
                final String author_openid = liveData.getString("author_openid");

                final JSONObject productInfo=products.getJSONObject(i);
                // optLong gives 0 for a missing id and the result is boxed, so product_id is never
                // null and every row request sends a product_id.
                final Long product_id =productInfo.optLong("product_id");
                final String title = productInfo.optString("title");
                final Long price = productInfo.optLong("price");
                // Unlike the opt getters above, this value is checked for null when the shown
                // price is chosen.
                final Long coupon_price = JsonUtils.getLong(productInfo, "coupon_price");
                final String first_cname =productInfo.optString("first_cname");
                final Integer sales = productInfo.optInt("sales");
                final String cover =productInfo.optString("cover");
                // The value is discarded. A missing field reads as empty or 0, so the row is still
                // bound, listeners included, and shows nothing of the product it showed before.
                productInfo.optString("detail_url");
                final Integer cos_ratio =productInfo.optInt("cos_ratio");
                final Integer cos_fee=productInfo.optInt("cos_fee");
                final Integer old_fans_cos_ratio =productInfo.optInt("old_fans_cos_ratio");
                final Integer old_fans_cos_fee=productInfo.optInt("old_fans_cos_fee");

                // Uses the coupon price unless it is null or 0, falling back to the list price.
                final Long showPrice=coupon_price==null||coupon_price==0? price:coupon_price;

                Glide.with(activity).load(cover).into(viewHolder.coverView);
                viewHolder.titleView.setText(title);

                // Prices are integers in hundredths, shown with one decimal rounded half up: 1999
                // becomes 19.99, shown as 价格:20.0元.
                BigDecimal bigPrice = new BigDecimal(showPrice);
                bigPrice = bigPrice.divide(new BigDecimal(100));
                bigPrice=bigPrice.setScale(1,BigDecimal.ROUND_HALF_UP);
                viewHolder.priceView.setText("价格:" +  bigPrice.toPlainString() + "元");

                viewHolder.firstCnameView.setText(first_cname);
                // Each fee is multiplied by 50 to give the points shown: a cos_fee of 12 shows
                // 600.
                String cosFeeStr="新客预估："+cos_fee*50+"，老客预估:"+old_fans_cos_fee*50+"(积分)";
                viewHolder.cosFeeView.setText(cosFeeStr);

                // Ratios are divided by 100, then halved, and shown with three decimals: 1500
                // becomes 7.500 and 333 becomes 1.665. Both divisions terminate, so the exact
                // divide cannot throw.
                BigDecimal bigCosRatio = new BigDecimal(cos_ratio);
                bigCosRatio = bigCosRatio.divide(BigDecimal.valueOf(100))
                        .divide(BigDecimal.valueOf(2));
                bigCosRatio=bigCosRatio.setScale(3,BigDecimal.ROUND_HALF_UP);

                BigDecimal bigOldFansCosRatio = new BigDecimal(old_fans_cos_ratio);
                bigOldFansCosRatio = bigOldFansCosRatio.divide(BigDecimal.valueOf(100))
                        .divide(BigDecimal.valueOf(2));
                bigOldFansCosRatio=bigOldFansCosRatio.setScale(3,BigDecimal.ROUND_HALF_UP);

                String cosRatioStr="新客佣金率：" +  bigCosRatio + "%，老客" +  bigOldFansCosRatio + "%";

                viewHolder.cosRatioView.setText(cosRatioStr);
                String salesStr="销量："+sales;
                // Same ten-thousand formatting as the author's fans count: 25000 shows 2.50万.
                if(sales>10000){
                    BigDecimal bigDecimal=new BigDecimal(sales);
                    salesStr="销量："+bigDecimal.divide(new BigDecimal(10000)).setScale(2,BigDecimal.ROUND_HALF_UP)+"万";
                }
                viewHolder.salesView.setText(salesStr);



                // Each row's listeners capture that row's product_id, so a recycled holder gets
                // fresh listeners on every successful bind.
                viewHolder.toProductAppButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fetchLiveLink(live_ext,0, author_openid,product_id);
                    }
                });

                viewHolder.copyProductKlView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fetchLiveLink(live_ext,1, author_openid,product_id);
                    }
                });

                viewHolder.copyProductLinkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fetchLiveLink(live_ext,2, author_openid,product_id);
                    }
                });

                viewHolder.saveProductEwmView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fetchLiveLink(live_ext,3, author_openid,product_id);
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        public LiveDetailActivity.ProductViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflates without attaching, because RecyclerView adds the row view to the parent
            // itself.
            return new LiveDetailActivity.ProductViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_product, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            // Row count follows the length of the array passed in at construction.
            return products.length();
        }
    }

    /**
     * 商品列表项视图
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public TextView  titleView;
        public TextView  priceView;
        public TextView  firstCnameView;
        public TextView salesView;
        public TextView cosRatioView;
        public TextView cosFeeView;
        public Button toProductAppButton;
        public TextView copyProductKlView;
        public TextView copyProductLinkView;
        public TextView saveProductEwmView;

        /**
         * Looks up each child view once per inflated row so every later bind reuses these
         * references.
         */
        public ProductViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.cover);
            titleView = itemView.findViewById(R.id.title);
            priceView = itemView.findViewById(R.id.price);
            firstCnameView = itemView.findViewById(R.id.first_cname);
            salesView = itemView.findViewById(R.id.sales);
            cosRatioView = itemView.findViewById(R.id.cos_ratio);
            cosFeeView = itemView.findViewById(R.id.cos_fee);

            toProductAppButton = itemView.findViewById(R.id.to_product_app);
            copyProductKlView = itemView.findViewById(R.id.copy_product_kl);
            copyProductLinkView = itemView.findViewById(R.id.copy_product_link);
            saveProductEwmView = itemView.findViewById(R.id.save_product_ewm);

        }
    }

    /**
     * Downloads the QR image through Glide's file cache, decodes the cached file and hands the
     * bitmap to GalleryUtils, toasting on its boolean result. Only the success callback does any
     * work, so a failed download shows no toast.
     */
    public final void saveQrCode(String url){
        Glide.with(activity)
                .downloadOnly()
                .load(url)
                .into(new CustomTarget<File>() {
                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                        String filePath =  resource.getPath();
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                        boolean isSucceed=GalleryUtils.saveImage(activity,bitmap);
                        if(isSucceed){
                            ToastUtils.showShort(activity,"保存成功，请在相册中查看！");
                        }else{
                            ToastUtils.showShort(activity,"保存失败，请用其他方式分享！");
                        }
                    }
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) { }
                });
    }



}

/*
 * Shows a list of shop items from the server, and each row can start one of four share actions.
 * onCreate calls loadShopList. A successful response passes the "list" array through showShopList
 * to bindShopList, which installs a new ShopAdapter. Each row's four controls call
 * requestShareAction with a type from 0 to 3 and that row's materialId and cfTaskId. Its callback
 * then opens a deeplink, copies text through copyToClipboard, or saves the QR image through
 * saveQrImage. The static helpers at the end only forward to these instance methods. All callbacks
 * share the activity and loadingDialog fields that onCreate sets.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiService;

import com.zenrotor.baselib.net.NetworkApi;
import com.zenrotor.baselib.net.observer.BaseObserver;
import com.zenrotor.game.R;
import com.zenrotor.game.bean.BaseResponseBean;
import com.zenrotor.game.ui.BaseActivity;

import http.JsonRequestBody;

import java.io.File;

import log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import util.GalleryUtils;
import util.JsonUtils;
import util.LoadingDialog;
import util.ToastUtils;

public class CollectMainActivity extends BaseActivity {
  /**
   * Set in onCreate and used by every callback for toasts and Glide; it is null until then.
   */
  public CollectMainActivity activity;
  /**
   * Holds the adapter from the most recent bindShopList call; each call replaces it.
   */
  public ShopAdapter adapter;
  public LoadingDialog loadingDialog = null;


  /**
   * Replaces the system clipboard's primary clip with a plain-text clip under a fixed label, then
   * confirms with a toast.
   */
  public final void copyToClipboard(String text) {
    ClipboardManager clipboard =
        (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

    ClipData clip = ClipData.newPlainText("Label", text);
    clipboard.setPrimaryClip(clip);

    ToastUtils.showToast(activity, "复制成功，快去分享吧！");
  }

  /**
   * Creates a new layout manager and adapter each time it is called, so a reload replaces the list
   * instead of merging into it.
   */
  public final void bindShopList(JSONArray items) {
    RecyclerView recyclerView = (RecyclerView)findViewById(R.id.shop_list);
    LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter = new ShopAdapter(items));
  }

  @SuppressLint("CheckResult")
  public final void loadShopList() {
    JSONObject jsonObject = JsonUtils.createParams();

    JsonRequestBody requestBody = JsonUtils.toRequestBody(jsonObject);
    NetworkApi.createService(ApiService.class)
    .dkCollectPage(requestBody)
    .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
              @Override
              public void onSuccess(BaseResponseBean response) {
                try {
                  if(!"200".equals(response.getStatus())) {
                    String msg = response.getMessage();

                    // An empty server message is swapped for a fixed fallback so the error toast
                    // always has text.
                    if(!JsonUtils.isNotEmpty(msg)) {
                      msg = "网络异常009";
                    }

                    ToastUtils.showErrorToast(activity, msg);
                  } else {
                    JSONObject jsonData = JsonUtils.getData(response);
                    // The array goes straight to the adapter without being copied, so the rows are
                    // bound from this response's JSON.
                    JSONArray items = JsonUtils.getJsonArray(jsonData, "list");

                    // Goes through the static forwarder, which calls bindShopList on this same
                    // activity.
                    showShopList(CollectMainActivity.this, items);
                  }
                } catch(Exception e) {
                  e.printStackTrace();
                  ToastUtils.showErrorToast(activity, "参数解析异常");
                }
              }

              @Override
              public void onFail(Throwable e) {
                e.printStackTrace();
                Logger.log("CollectMainActivity", e.toString());
                ToastUtils.showErrorToast(activity, "加载数据失败");
              }
            }));
  }

  /**
   * One row has four action controls: the button and three text views. The adapter maps them to
   * share types 0, 1, 2 and 3.
   */
  public class ShopViewHolder extends RecyclerView.ViewHolder {
    public Button toShopButton;
    public TextView copyKlView;
    public TextView copyLinkView;
    public TextView downEwmView;
    public TextView titleView;
    public ImageView picView;

    public ShopViewHolder(View itemView) {
      super(itemView);

      picView = (ImageView)itemView.findViewById(R.id.shop_pic);
      titleView = (TextView)itemView.findViewById(R.id.title);
      toShopButton = (Button)itemView.findViewById(R.id.to_shop_app);
      copyKlView = (TextView)itemView.findViewById(R.id.copy_kl);
      copyLinkView = (TextView)itemView.findViewById(R.id.copy_link);
      downEwmView = (TextView)itemView.findViewById(R.id.down_ewm);
    }
  }

  // shareType: 0 opens the deeplink, 1 copies the share command, 2 copies the link, 3 saves the QR code image
  @SuppressLint("CheckResult")
  public final void requestShareAction(final int shareType, String materialId, String cfTaskId) {
    // Adds the row's identifiers to the common parameters. If a put fails, the error is only
    // printed and the request is still sent without that key.
    JSONObject jsonObject = JsonUtils.createParams();
    try{
      jsonObject.put("materialId", materialId);
      jsonObject.put("cfTaskId", cfTaskId);
    } catch(Exception e) {
      e.printStackTrace();
    }

    JsonRequestBody requestBody = JsonUtils.toRequestBody(jsonObject);
    NetworkApi.createService(ApiService.class)
    .html5(requestBody)
    .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
              @Override
              public void onSuccess(BaseResponseBean response) {
                try {
                  if(!"200".equals(response.getStatus())) {
                    String msg = response.getMessage();

                    if(!JsonUtils.isNotEmpty(msg)) {
                      msg = "网络异常009";
                    }

                    ToastUtils.showErrorToast(activity, msg);
                  } else {
                    // When the response carries no data object, nothing happens and no toast is
                    // shown.
                    JSONObject jsonData = JsonUtils.getData(response);

                    if(jsonData != null) {
                      // Any shareType outside 0 to 3 is accepted by the request but ignored here.
                      if(shareType == 0) {
                        try{
                          // This inner try has its own handling. If parsing the link or starting
                          // the activity throws, for example because no installed app handles the
                          // URI, the user gets a toast asking them to install the app, not the
                          // generic parse error.
                          String deeplink = JsonUtils.getString(jsonData, "deeplink");

                          Intent intent = new Intent();
                          intent.setData(Uri.parse(deeplink));
                          intent.putExtra("", "");
                          // FLAG_ACTIVITY_NEW_TASK makes the handling app open in its own task.
                          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                          startActivity(intent);
                        } catch(Exception e) {
                          e.printStackTrace();
                          ToastUtils.showToast(activity, "请安装'抖音APP'后重试！");
                        }
                      } else if(shareType == 1) {
                        String shareCommand = JsonUtils.getString(jsonData, "share_command");
                        copyText(CollectMainActivity.this, shareCommand);
                      } else if(shareType == 2) {
                        String zlink = JsonUtils.getString(jsonData, "zlink");
                        copyText(CollectMainActivity.this, zlink);
                      } else if(shareType == 3) {
                        // "qrcode" must be an object with a "url" string. getString throws if
                        // "url" is missing, and the outer catch turns that into the parse-error
                        // toast.
                        JSONObject qrCodeObject = JsonUtils.getJsonObject(jsonData, "qrcode");

                        String url = qrCodeObject.getString("url");
                        downloadQrImage(CollectMainActivity.this, url);
                      }
                    }
                  }
                } catch(Exception e) {
                  e.printStackTrace();
                  ToastUtils.showErrorToast(activity, "参数解析异常");
                }
              }

              @Override
              public void onFail(Throwable e) {
                e.printStackTrace();
                Logger.log("HtmlMainActivity", e.toString());
                ToastUtils.showErrorToast(activity, "加载数据失败");
              }
            }));
  }

  /**
   * Runs asynchronously. Glide downloads the URL to a cached file, and when the file is ready it
   * is decoded into a bitmap and passed to GalleryUtils.saveImage. The boolean result picks the
   * success or failure toast.
   */
  public final void saveQrImage(String url) {
    com.bumptech.glide.Glide.with(activity)
    .downloadOnly()
    .load(url)
    .into(new CustomTarget<File>(){
      @Override
      public void onLoadCleared(Drawable drawable) {
      }

      @Override
      public void onResourceReady(File resource, Transition<? super File> transition) {
        // decodeFile returns null when the file is not a decodable image, and that null goes on to
        // saveImage unchanged.
        Bitmap bitmap = BitmapFactory.decodeFile(resource.getPath());

        if(GalleryUtils.saveImage(activity, bitmap)) {
          ToastUtils.showToast(activity, "保存成功，请在相册中查看！");
        } else {
          ToastUtils.showToast(activity, "保存失败，请用其他方式分享！");
        }
      }
    });
  }

  /**
   * Binds rows straight from the held JSONArray. Every click handler it installs captures that
   * row's identifiers at bind time.
   */
  public class ShopAdapter extends RecyclerView.Adapter<ShopViewHolder> {
    public JSONArray items;

    public ShopAdapter(JSONArray items) {
      this.items = items;
    }

    @Override
    public ShopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_shop, parent, false);
      return new ShopViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ShopViewHolder holder, int p) {
      try {
        // "title", "materialId" and "imgUrl" are required because getString throws on a missing
        // key. cfTaskId is read through JsonUtils, so a missing value is left to that helper.
        JSONObject item = items.getJSONObject(p);
        String title = item.getString("title");
        // These are final so the anonymous click listeners below can capture them.
        final String materialId = item.getString("materialId");
        final String cfTaskId = JsonUtils.getString(item, "cfTaskId");
        String imgUrl = item.getString("imgUrl");

        // Glide is given the activity, so the image request follows the activity's lifecycle.
        com.bumptech.glide.Glide.with(activity)
            .load(imgUrl)
            .into(holder.picView);
        holder.titleView.setText(title);
        holder.toShopButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            startShareAction(CollectMainActivity.this, 0, materialId, cfTaskId);
            // The share request is asynchronous, so this click sound plays before any response
            // arrives.
            getLoadingDialog(CollectMainActivity.this).playClick();
          }
        });
        holder.copyKlView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            startShareAction(CollectMainActivity.this, 1, materialId, cfTaskId);
            getLoadingDialog(CollectMainActivity.this).playClick();
          }
        });
        holder.copyLinkView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            startShareAction(CollectMainActivity.this, 2, materialId, cfTaskId);
            getLoadingDialog(CollectMainActivity.this).playClick();
          }
        });
        // Share type 3, which saves the row's QR image into the gallery.
        holder.downEwmView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            startShareAction(CollectMainActivity.this, 3, materialId, cfTaskId);
            getLoadingDialog(CollectMainActivity.this).playClick();
          }
        });
      } catch (Exception e) {
        // Every read happens before any view is touched, so a missing key leaves the holder's
        // image, title and listeners exactly as its previous binding set them.
        e.printStackTrace();
      }
    }

    @Override
    public int getItemCount() {
      return items.length();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_collect_main);

    // Both fields are set before loadShopList because its callbacks use activity and the row
    // listeners use loadingDialog.
    activity = this;
    loadingDialog = new LoadingDialog(this);
    loadShopList();
    
    ((ImageView)findViewById(R.id.to_back)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getLoadingDialog(CollectMainActivity.this).playClick();

        activity.finish();
      }
    });
  }

  /**
   * The static helpers below return or forward to the matching instance member of the given
   * activity. The anonymous classes call them with CollectMainActivity.this.
   */
  public static LoadingDialog getLoadingDialog(CollectMainActivity activity) {
    return activity.loadingDialog;
  }

  public static void showShopList(CollectMainActivity activity, JSONArray items) {
    activity.bindShopList(items);
  }

  public static void startShareAction(CollectMainActivity activity, int shareType, String materialId, String cfTaskId) {
    activity.requestShareAction(shareType, materialId, cfTaskId);
  }

  public static void copyText(CollectMainActivity activity, String text) {
    activity.copyToClipboard(text);
  }

  public static void downloadQrImage(CollectMainActivity activity, String url) {
    activity.saveQrImage(url);
  }
}

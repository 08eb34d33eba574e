/*
 * Screen that lists the game's distribution channels fetched from the server and lets the user
 * open the update dialog for any channel other than the current one. onCreate wires the back
 * button and calls loadChannelList. That method posts the current channel code and, on a status
 * "200" reply, fills a RecyclerView through AdChannelAdapter. Tapping the status text of a
 * non-current row calls downloadChannel, which reads a bundled JSON asset named after that channel
 * and shows it in a full-width UpdateDialog. The LoadingDialog is used only to play click sounds
 * and is released in onDestroy.
 */
package com.zenrotor.game.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrotor.baselib.net.NetworkApi;
import com.zenrotor.baselib.net.observer.BaseObserver;
import com.zenrotor.game.R;
import com.zenrotor.game.bean.BaseResponseBean;

import util.JsonUtils;
import util.LoadingDialog;
import util.ToastUtils;

import update.UpdateDialog;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import log.Logger;
import config.AppInfo;
import api.ApiService;

public class AdChannelActivity extends BaseActivity {
  public ImageView backButton;
  /**
   * Lets anonymous listeners and the network callback refer to the activity without the
   * outer-class prefix.
   */
  public AdChannelActivity self;
  public LoadingDialog soundPlayer = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ad_channel);
    self = this;
    // Created here and destroyed in onDestroy; the click handlers only play it.
    soundPlayer = new LoadingDialog(this);
    backButton = findViewById(R.id.to_back);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        soundPlayer.playClick();
        self.finish();
      }
    });
    loadChannelList();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (soundPlayer != null) {
      soundPlayer.release();
    }
  }

  public void downloadChannel(String channelCode) {
    // The asset path is built from the code: code "abc" reads updatechannel/abc.json, and its
    // contents are passed unchanged to UpdateDialog.create.
    String data = AppInfo.readAsset("updatechannel/" + channelCode + ".json");
    // MATCH_PARENT makes the dialog span the screen width, and a dim amount of 0.7 darkens the
    // screen behind it.
    int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    UpdateDialog.create(self, data)
        .setWidth(mWidth)
        .setDimAmount(0.7f)
        .setCancelable(true)
        .show();
  }

  @SuppressLint("CheckResult")
  public final void loadChannelList() {
    final JSONObject params = JsonUtils.createParams();
    // If the field cannot be added, the error is only printed and the request still goes out with
    // the common params.
    try {
      params.put("gameChannelCode", AppInfo.channelCode);
    } catch (Exception e) {
      e.printStackTrace();
    }
    RequestBody requestBody = JsonUtils.toRequestBody(params);
    final ApiService apiService = NetworkApi.createService(ApiService.class);
    BaseObserver<BaseResponseBean> observer = new BaseObserver<BaseResponseBean>() {
      @Override
      public void onSuccess(BaseResponseBean Response) {
        try {
          // Any status other than "200" shows the server message, or a fixed fallback text when
          // that message is empty, and builds no list.
          if (!"200".equals(Response.getStatus())) {
            String message = Response.getMessage();
            if (!JsonUtils.isNotEmpty(message)) {
              message = "网络异常009";
            }
            ToastUtils.showError(self, message);
            return;
          }
          // A missing list becomes an empty array, so getItemCount always has an array to measure
          // and the screen shows no rows.
          JSONArray list = JsonUtils.getJsonArray(JsonUtils.getData(Response), "list");
          if (list == null) {
            list = new JSONArray();
          }
          // The layout manager and adapter are built again on each successful reply, which
          // replaces any earlier adapter.
          RecyclerView rv = findViewById(R.id.channel_record_view);
          LinearLayoutManager llm = new LinearLayoutManager(self);
          llm.setOrientation(LinearLayoutManager.VERTICAL);
          rv.setLayoutManager(llm);
          AdChannelAdapter adapter = new AdChannelAdapter(list);
          rv.setAdapter(adapter);
        } catch (Exception e) {
          e.printStackTrace();
          ToastUtils.showError(self, "参数解析异常");
        }
      }

      @Override
      public void onFail(Throwable throwable) {
        throwable.printStackTrace();
        String TAG = "WithdrawActivity";
        Logger.error(TAG, throwable.toString());
        ToastUtils.showError(self, "加载数据失败");
      }
    };
    // The observer is passed to NetworkApi.applySchedulers rather than subscribed here; the value
    // returned by compose is ignored, which the CheckResult suppression allows.
    apiService.appChannelList(requestBody).compose(NetworkApi.applySchedulers(observer));
  }

  /**
   * Binds one JSONArray element to each row; the array must not be null because getItemCount calls
   * its length.
   */
  public class AdChannelAdapter extends RecyclerView.Adapter<AdChannelViewHolder> {

    public JSONArray channels;

    public AdChannelAdapter(JSONArray channels) {
      this.channels = channels;
    }

    @Override
    public AdChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view =
          LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel, parent, false);
      AdChannelViewHolder adChannelViewHolder = new AdChannelViewHolder(view);
      return adChannelViewHolder;
    }

    @Override
    public void onBindViewHolder(AdChannelViewHolder holder, int position) {
      try {
        // A missing or mistyped field throws into the catch below, so that holder keeps whatever
        // it last showed.
        JSONObject itemObject = channels.getJSONObject(position);
        itemObject.getLong("id");
        String channelGameName = itemObject.getString("channelGameName");
        String channelCode = itemObject.getString("channelGameCode");
        Boolean isCurrentApp = itemObject.getBoolean("isCurrentApp");
        String version = itemObject.getString("version");

        holder.nameView.setText(channelGameName);
        holder.versionView.setText(version);
        String isCurrentAppText = "当前版本";
        // Current-app rows get the default color and no click listener, also in a reused holder.
        holder.statusView.setTextColor(ContextCompat.getColor(self, R.color.textDark));
        holder.statusView.setOnClickListener(null);
        if (!isCurrentApp) {
          isCurrentAppText = "点击下载此版本";
          holder.statusView.setTextColor(Color.RED);
          holder.statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              soundPlayer.playClick();
              // channelCode is a local captured per bind, so each listener downloads its own row's
              // channel.
              downloadChannel(channelCode);
            }
          });
        }
        holder.statusView.setText(isCurrentAppText);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    @Override
    public int getItemCount() {
      return channels.length();
    }
  }

  /**
   * Caches the three text views of item_channel so that binding does not look them up again.
   */
  public class AdChannelViewHolder extends RecyclerView.ViewHolder {
    public TextView nameView;
    public TextView statusView;
    public TextView versionView;

    public AdChannelViewHolder(View itemView) {
      super(itemView);
      nameView = itemView.findViewById(R.id.channel_game_name);
      statusView = itemView.findViewById(R.id.is_current_app);
      versionView = itemView.findViewById(R.id.channel_version);
    }
  }
}

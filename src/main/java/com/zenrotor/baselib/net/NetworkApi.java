/*
 * Builds the app's Retrofit services against AppInfo.baseUrl and turns every reply body into a
 * BaseResponseBean. createService keeps one Retrofit instance and rebuilds it, with a new OkHttp
 * client, only when none exists or baseUrl has changed since it was built, so services made before
 * a change keep the old address. Replies pass through EnvelopeConverterFactory, and
 * applySchedulers then moves the call onto the io scheduler and delivers results on the main
 * thread.
 */
package com.zenrotor.baselib.net;

import com.zenrotor.baselib.net.observer.BaseObserver;
import com.zenrotor.game.bean.BaseResponseBean;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import config.AppInfo;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import y3.NetworkInitConfig;

import org.json.JSONObject;

/**
 * Retrofit on AppInfo.baseUrl. Replies are read into BaseResponseBean with org.json.
 */
public class NetworkApi {

  /**
   * Shared by all callers, and read and replaced only inside the synchronized createService.
   */
  private static Retrofit retrofit;
  /**
   * The baseUrl that retrofit was built with, compared on each call to detect a changed server.
   */
  private static String retrofitBaseUrl;

  /**
   * Only passes the application to AppInfo; until this runs AppInfo.context is null and
   * AppInfo.readAsset returns null.
   */
  public static void init(NetworkInitConfig config) {
    AppInfo.init(config.application);
  }

  public static synchronized <T> T createService(Class<T> service) {
    if (retrofit == null || !AppInfo.baseUrl.equals(retrofitBaseUrl)) {
      OkHttpClient client = new OkHttpClient.Builder()
          .connectTimeout(15, TimeUnit.SECONDS)
          .readTimeout(15, TimeUnit.SECONDS)
          .build();
      retrofit = new Retrofit.Builder()
          .baseUrl(AppInfo.baseUrl)
          .client(client)
          .addConverterFactory(new EnvelopeConverterFactory())
          .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
          .build();
      retrofitBaseUrl = AppInfo.baseUrl;
    }
    return retrofit.create(service);
  }

  /**
   * Runs the request on io, delivers on the main thread and subscribes the observer.
   */
  public static ObservableTransformer<BaseResponseBean, BaseResponseBean> applySchedulers(
      final BaseObserver<BaseResponseBean> observer) {
    return upstream -> {
      io.reactivex.Observable<BaseResponseBean> observable = upstream
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread());
      observable.subscribe(observer);
      return observable;
    };
  }

  static final class EnvelopeConverterFactory extends Converter.Factory {
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
        Retrofit retrofit) {
      // Every declared return type gets this converter, so service methods must yield
      // BaseResponseBean. A missing status or message becomes null, and a missing or JSON null
      // data becomes null; any other data is kept as its JSON text, e.g. {"data":{"a":1}} gives
      // {"a":1}.
      return (Converter<ResponseBody, BaseResponseBean>) body -> {
        try {
          JSONObject json = new JSONObject(body.string());
          BaseResponseBean bean = new BaseResponseBean();
          bean.setStatus(json.optString("status", null));
          bean.setMessage(json.optString("message", null));
          Object data = json.opt("data");
          bean.setData(data == null || data == JSONObject.NULL ? null : data.toString());
          return bean;
        } catch (org.json.JSONException e) {
          // Malformed JSON reaches the caller as an IOException rather than a JSONException.
          throw new IOException(e);
        } finally {
          // Runs on every path, including a parse failure, so the body is always released.
          body.close();
        }
      };
    }
  }
}

/*
 * Fragment that fills a banner slot with either a self-hosted image ad or a mediation banner.
 * onViewCreated picks the self ad when the banner status is "CLOSE", and otherwise with a
 * one-in-three random chance; all other cases call showMediationBanner. showSelfAd finds the
 * "bannerA" entry in AppConfig's self-ad list, parses its adConfig string as an array and loads
 * the imgUrl of one randomly chosen element into the self_ad view with Glide.
 */
package com.zenrotor.game.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zenrotor.game.R;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import config.AppConfig;

public class BannerFragment extends Fragment {

  public static final String TAG = "TMediationSDK_" + BannerFragment.class.getSimpleName();

  public FrameLayout bannerContainer;

  public View rootView;

  //广告单元的id
  public String adUnitId = AppConfig.bannerA;

  public Activity hostActivity;

  public BannerFragment() {
  }

  public final void showSelfAd() {
    try {
      JSONArray rewardItem = null;
      int rewardCount = 0;
      JSONArray adConfigList = AppConfig.adSelfArray;
      // With no config list, or with no "bannerA" entry, nothing is shown and the self_ad view
      // keeps its layout visibility.
      if (adConfigList != null) {
        for (int i = 0; i < adConfigList.length(); i++) {
          JSONObject itemObject = adConfigList.getJSONObject(i);
          String linkCode = itemObject.getString("linkCode");
          String id = "bannerA";
          if (id.equals(linkCode)) {
            String adConfig = itemObject.getString("adConfig");
            rewardItem = new JSONArray(adConfig);
            break;
          }
        }
        // One element is used directly; with more, nextInt(count) picks an index from 0 to
        // count-1, so 3 elements give 0, 1 or 2 with equal odds.
        if (rewardItem != null && rewardItem.length() > 0) {
          rewardCount = rewardItem.length();
          JSONObject staticObject = rewardItem.getJSONObject(0);
          JSONObject itemObject = staticObject;
          if (rewardItem.length() > 1) {
            Random rd = new Random();
            int index = rd.nextInt(rewardCount);
            itemObject = rewardItem.getJSONObject(index);
          }
          String imgUrl = itemObject.getString("imgUrl");
          ImageView selfAdView = rootView.findViewById(R.id.self_ad);
          // The view becomes visible only after imgUrl was read, so an element without it leaves
          // the view unchanged.
          selfAdView.setVisibility(View.VISIBLE);
          Glide.with(rootView.getContext()).load(imgUrl).into(selfAdView);
        }
      }
    } catch (Exception e) {
      // JSON errors, such as a missing linkCode, adConfig or imgUrl, are only printed.
      e.printStackTrace();
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // rootView is the view that onCreateView returned, so it is the same as the view parameter.
    bannerContainer = rootView.findViewById(R.id.banner_container);
    try {
      if ("CLOSE".equals(AppConfig.bannerAStatus)) {
        showSelfAd();
        return;
      }
      Random rd = new Random();
      // nextInt(3) returns 0, 1 or 2, so the self ad is chosen about one time in three when the
      // status is not "CLOSE".
      int index = rd.nextInt(3);
      if (index == 0) {
        showSelfAd();
        return;
      }
      showMediationBanner();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    hostActivity = this.getActivity();
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The inflated view is cached and returned again if the view is recreated, and both
    // onViewCreated and showSelfAd look up children through it.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_banner, container, false);
    }
    return rootView;
  }

  public final void showMediationBanner() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }
}

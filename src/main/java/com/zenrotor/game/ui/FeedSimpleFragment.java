/*
 * Fills a feed area with a self-hosted image ad drawn from configuration. onCreateView inflates
 * the layout once and keeps it in rootView, which onViewCreated and showFeedAd then search for
 * views. onViewCreated either loads the ad directly or leaves the choice to a random draw in
 * showRandomFeed. showFeedAd finds the "feedA" entry in AppConfig.adSelfArray, parses that entry's
 * adConfig string as a JSON array, picks one element and loads its imgUrl into the self_ad image
 * with Glide.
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

public class FeedSimpleFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "TMediationSDK_" + FeedSimpleFragment.class.getSimpleName();

    public FrameLayout feedContainer;
    public View rootView;
    /**
     * Read once when the fragment object is built, so later changes to AppConfig.feedA are not
     * seen here.
     */
    public String adCode = AppConfig.feedA;
    public Activity hostActivity;
    public Context appContext;


    public final void showRandomFeed() {
        Random numRand = new Random();
        // nextInt returns 0 to gameFeedRandom - 1, and only 0 and 1 lead anywhere. With
        // gameFeedRandom 4, each of them gets one draw in four and the other half of the draws
        // show nothing. A value of zero or less makes nextInt throw, and onViewCreated catches
        // that.
        int num = numRand.nextInt(AppConfig.gameFeedRandom);
        if (num == 0) {
            showDefaultFeed();
        } else if (num == 1) {
            showFeedAd();
        }
    }


    public final void showDefaultFeed() {
    }

    public final void showFeedAd() {
        try {
            JSONArray adConfigs = AppConfig.adSelfArray;
            if (adConfigs == null) {
                return;
            }
            JSONObject temp = null;
            JSONArray feedAdConfigs = null;
            // The first entry whose linkCode matches wins; if none matches, feedAdConfigs stays
            // null and nothing is shown.
            for(int j = 0; j < adConfigs.length(); j++){
                temp = adConfigs.getJSONObject(j);
                if("feedA".equals(temp.getString("linkCode"))) {
                    String feedAdConfig = temp.getString("adConfig");
                    feedAdConfigs = new JSONArray(feedAdConfig);
                    break;
                }
            }
            if (feedAdConfigs != null && feedAdConfigs.length() > 0) {
                JSONObject first = feedAdConfigs.getJSONObject(0);
                int length = feedAdConfigs.length();
                // with several configs, pick one at random
                if (feedAdConfigs.length() > 1) {
                    Random random = new Random();
                    // Index 0 stays among the choices; with three configs, nextInt(3) yields 0, 1
                    // or 2 and replaces the element read above.
                    int randomNum = random.nextInt(length);
                    first = feedAdConfigs.getJSONObject(randomNum);
                }
                String imgUrl = first.getString("imgUrl");
                ImageView selfAd = rootView.findViewById(R.id.self_ad);
                selfAd.setVisibility(View.VISIBLE);
                Glide.with(rootView.getContext()).load(imgUrl).into(selfAd);
            }
        } catch (Exception e) {
            // A JSON error such as a missing imgUrl or a malformed adConfig string lands here
            // before setVisibility runs, so the image keeps the visibility the layout gave it.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is the cached view that onCreateView returned, the same object passed in as
        // view.
        feedContainer = rootView.findViewById(R.id.feed_container);
        try {
            if ("CLOSE".equals(AppConfig.feedAStatus)) {
                showFeedAd();
            } else {
                showRandomFeed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = getActivity();
        // Both fields hold the same host activity object.
        appContext = hostActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated only on the first call; later calls on the same fragment instance return the
        // same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_feed_simple, container, false);
        }

        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}

/*
 * Shows the trophy red package in a full-screen dialog that neither a touch outside nor the back
 * key can close. onAttach stores the host activity, onCreate applies the style and reads
 * arguments, and onCreateView inflates the shared red package layout, creates the sound player and
 * finds the label. onViewCreated sets the label and wires both images. Tapping the package image
 * plays a click, starts RewardVideoActivity with the reward-video ad unit id and
 * AppConfig.goodsId, and dismisses. The close image plays a click and dismisses, and onDestroy
 * releases the player.
 */
package dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zenrotor.game.R;
import com.zenrotor.game.ui.RewardVideoActivity;

import config.AppConfig;

public class TrophyRedPackageDialogFragment extends DialogFragment implements View.OnClickListener{
    public String title;
    public String content;
    public TextView successInfo;
    public View rootView;
    public Activity activity;
    public ImageView closeButton;
    /**
     * Null until onCreateView creates it; the click handlers and onDestroy rely on that order.
     */
    public util.LoadingDialog soundPlayer = null;

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fixed label; the title and content arguments do not feed it.
        successInfo.setText("领取奖杯红包奖励");

        ImageView redpackageImg = view.findViewById(R.id.red_package_img);
        redpackageImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays the click sound; onDestroy releases the player.
                soundPlayer.playClick();

                Intent intent = new Intent();
                intent.setClass(activity, RewardVideoActivity.class);
                intent.putExtra("mAdUnitIdAa", AppConfig.rewardVideoAa);
                // goodsId is read from AppConfig at tap time and sent along with the ad unit id;
                // of the three red package dialogs, only this one adds it.
                intent.putExtra("goodsId", AppConfig.goodsId);
                startActivity(intent);

                // Dismissing right after startActivity means the dialog is gone when the user
                // returns from the video screen.
                dismiss();
            }
        });

        closeButton = (ImageView) rootView.findViewById(R.id.close_package);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soundPlayer.playClick();
                dismiss();
            }
        });

    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Captured on attach. It is the sound player's context in onCreateView and the intent
        // context.
        activity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the dialog is created, which is why it sits in onCreate.
        this.setStyle(0, R.style.Dialog_FullScreen);
        Bundle arguments = getArguments();
        if (arguments != null) {
            title = arguments.getString("k_title");
            content = arguments.getString("k_content");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Keeping rootView means a repeated onCreateView returns the same view without inflating
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_red_package_dialog, container, false);
        }
        soundPlayer = new util.LoadingDialog(activity);
        requireDialog().setCanceledOnTouchOutside(false);
        requireDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the back key on both down and up, so it cannot cancel the dialog; other
                // keys return false.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        // Looked up here so onViewCreated can set its text; onCreateView runs first.
        successInfo = (TextView) rootView.findViewById(R.id.success_info);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        soundPlayer.release();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}

/*
 * Shows the combo-streak red package in a full-screen dialog that neither a touch outside nor the
 * back key can cancel, using the shared red package layout. onAttach stores the host activity,
 * onCreate applies the style and reads arguments, and onCreateView inflates, creates the sound
 * player and finds the label. onViewCreated then writes the streak and bonus into the label and
 * wires both images. The streak is read from AppConfig.continuousRightCount when the view is
 * created, and onDestroy releases the sound player.
 */
package dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

/**
 * Combo-streak red package. The package image opens RewardVideoActivity, and the close image only
 * closes. Both play the click sound first.
 */
public class ComboRedPackageDialogFragment extends DialogFragment implements View.OnClickListener{
    public String title;
    public String content;
    public TextView successInfo;
    public View rootView;
    public Activity activity;
    public ImageView closeButton;
    /**
     * Null until onCreateView builds it; both click handlers and onDestroy call into it.
     */
    public util.LoadingDialog soundPlayer = null;

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bonus equals the streak capped at 10: a streak of 14 shows "x14" then "x10%", while
        // a streak of 6 shows 6 in both places. Only the upper bound is checked, so a negative
        // count passes through unchanged.
        int comboCount = config.AppConfig.continuousRightCount;
        if (comboCount > 10) {
            comboCount = 10;
        }

        // successInfo is looked up in onCreateView, which has to run before this.
        successInfo.setText("连对x" + config.AppConfig.continuousRightCount + "，加成x" + comboCount + "%");

        ImageView redpackageImg = view.findViewById(R.id.red_package_img);
        redpackageImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays the click sound; onDestroy releases the player.
                soundPlayer.playClick();

                // Logs under the tag "redtag" before the video screen opens.
                Log.d("redtag", "打开红包");
                Intent intent = new Intent();
                intent.setClass(activity, RewardVideoActivity.class);
                // Unlike the activity bonus and trophy dialogs, this intent carries no extras.
                startActivity(intent);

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
        // Applied in onCreate because the style must be set before the dialog is created.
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
        // Reusing rootView means a second onCreateView on this instance skips inflation and
        // returns the same view.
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

        successInfo = (TextView) rootView.findViewById(R.id.success_info);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Relies on onCreateView having created the player; before that, soundPlayer is still
        // null.
        soundPlayer.release();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}

/*
 * Full-screen dialog that credits and displays a reward, then closes itself and its host on one
 * tap. In onCreateView it reads AppConfig.getRewardAmount(). It credits that amount only when it
 * is above 1 and otherwise displays a random figure, then calls updateRewardState(). The tap
 * handler unhooks itself and starts a thread that waits 200 ms, plays the click and dismisses. The
 * sound player plays its loaded sound as soon as SoundPool reports loading is done.
 */
package dialog;

import android.content.DialogInterface;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.zenrotor.game.R;
import com.zenrotor.game.ui.HappyDialogActivity;

import java.util.Random;

import config.AppConfig;
import util.LoadingDialog;

/**
 * Full-screen reward dialog that shows an amount. Its button calls dismiss() and then finishes
 * the host HappyDialogActivity.
 */
public class HappyTakeDialog extends DialogFragment {

    /**
     * Stays null if the LoadingDialog constructor throws, which is why onDestroy checks it before
     * release().
     */
    public LoadingDialog soundPlayer = null;
    public View rootView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView happyTake = view.findViewById(R.id.happy_take);
        happyTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taken once: a second tap would start a second thread that finds no host.
                view.setOnClickListener(null);
                try {
                    // The 200 ms pause comes before the click sound. If the sleep or playClick
                    // throws, the exception is only logged and the dismissal and finish still go
                    // ahead.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                Thread.sleep(200);
                                soundPlayer.playClick();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The host is read and cast before dismiss(). The cast requires
                            // getActivity() to return a HappyDialogActivity.
                            HappyDialogActivity happyDialogActivity = ((HappyDialogActivity) getActivity());
                            dismiss();
                            happyDialogActivity.finish();
                        }
                    }.start();

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(rootView.getContext(), "加载超时，请返回重试！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.Dialog_FullScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_happy_take_dialog, container, false);
        }
        try {
            // The callback fires when SoundPool finishes loading, and it plays the sound that was
            // loaded.
            soundPlayer = new LoadingDialog(rootView.getContext(), new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int i, int i1) {
                    soundPlayer.playLoadedSound();
                }
            });
            TextView show_amount = rootView.findViewById(R.id.show_amount);
            int tempAmount = AppConfig.getRewardAmount();
            // A stored amount of 3 is credited through addRewardAmount(3) and shown as "3". With 0
            // or 1, nothing is credited and nextInt(5) + 5 shows a value from 5 to 9.
            if (tempAmount > 1) {
                AppConfig.addRewardAmount(tempAmount);
            } else {
                tempAmount = new Random().nextInt(5) + 5;
            }
            show_amount.setText(String.valueOf(tempAmount));
            // Runs in both branches. Like the rest of this block, it runs again on every
            // onCreateView call, not once per fragment instance.
            AppConfig.updateRewardState();

            requireDialog().setCanceledOnTouchOutside(false);
            requireDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            // Should anything throw before requireDialog(), Back and outside touch keep their
            // default behaviour.
            Toast.makeText(rootView.getContext(), "加载超时，请返回重试！", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        // The cached view is returned even after a caught exception, so the dialog still appears.
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skips release() when the constructor never produced a player.
        if(soundPlayer != null) {
            soundPlayer.release();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}

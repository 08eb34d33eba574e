/*
 * Full-screen dialog that locks the user into choosing an action. Outside touches do not cancel it
 * and the Back key is swallowed. The "next question" button dismisses the dialog and hands control
 * back to the host by calling QuestionActivity.switchToQuestion(). to_home is routed through
 * onClick, which starts HomeActivity and leaves this dialog open. A LoadingDialog plays the click
 * sound for every handled tap.
 */
package dialog;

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

import androidx.fragment.app.DialogFragment;

import com.zenrotor.game.R;
import com.zenrotor.game.ui.HomeActivity;
import com.zenrotor.game.ui.QuestionActivity;
import com.zenrotor.game.ui.WithdrawActivity;

import config.AppConfig;
import util.LoadingDialog;

/**
 * Full-screen dialog. Each time its view is created it resets the streak to 0. It offers
 * next question and home actions.
 */
public class FailDialog extends DialogFragment
        implements View.OnClickListener {

    public LoadingDialog soundPlayer = null;
    public View rootView;
    /**
     * Set in onCreateView from the root view. onClick uses it to start activities, so clicks
     * depend on onCreateView having run.
     */
    public Context context;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView fail_info = view.findViewById(R.id.fail_info);
        fail_info.setText("连对终止，继续加油!");
        AppConfig.continuousRightCount = 0;
    }

    @Override
    public void onClick(View view) {
        // The click sound plays for any view routed here, even one whose id matches no case.
        soundPlayer.playClick();
        Intent intent;
        // to_home opens HomeActivity and submit_money opens WithdrawActivity. Any other id does
        // nothing beyond the sound.
        switch (view.getId()) {
            case R.id.to_home:
                intent = new Intent(context, HomeActivity.class);
                context.startActivity(intent);
                break;
            case R.id.submit_money:
                intent = new Intent(context, WithdrawActivity.class);
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is STYLE_NORMAL. setStyle must run before the Dialog is built, which is why it
        // is called in onCreate.
        setStyle(0, R.style.Dialog_FullScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached in the field, so a second onCreateView on the same instance
        // returns the same view.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_fail_dialog, container, false);
        }
        context = rootView.getContext();
        // A new sound player is made on each onCreateView and released in onDestroy.
        soundPlayer = new LoadingDialog(rootView.getContext());
        // The cast to QuestionActivity throws ClassCastException if the dialog is hosted by any
        // other activity.
        rootView.findViewById(R.id.next_question).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPlayer.playClick();
                dismiss();
                ((QuestionActivity) getActivity()).switchToQuestion();
            }
        });
        // requireDialog() works here because DialogFragment builds its Dialog before it calls
        // onCreateView.
        requireDialog().setCanceledOnTouchOutside(false);
        requireDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes Back; other keys return false and get normal handling.
                // Together with setCanceledOnTouchOutside(false), only the buttons close the
                // dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        ImageView to_home = rootView.findViewById(R.id.to_home);
        to_home.setOnClickListener(this);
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

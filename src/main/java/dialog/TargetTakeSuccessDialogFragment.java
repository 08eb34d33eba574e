/*
 * Shows a success dialog whose sure button calls onRewardTaken on the host TargetTakeActivity when
 * AppConfig.adType is "OPEN", then dismisses. With any other adType the button only dismisses.
 * Touch outside and the back key cannot close the dialog, so that button is the way out.
 */
package dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zenrotor.game.R;
import com.zenrotor.game.ui.TargetTakeActivity;

public class TargetTakeSuccessDialogFragment extends DialogFragment {
    public String title;
    public String content;
    public View rootView;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button sureBtn = view.findViewById(R.id.sure_btn);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast makes TargetTakeActivity the required host; it is checked only when the
                // button is tapped.
                TargetTakeActivity targetTakeActivity = (TargetTakeActivity) getActivity();
                String adType = config.AppConfig.adType;
                // adType is read at tap time, so a change to AppConfig.adType while the dialog is
                // open still takes effect.
                if ("OPEN".equals(adType)) {
                    targetTakeActivity.onRewardTaken();
                }

                dismiss();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            title = arguments.getString("k_title");
            content = arguments.getString("k_content");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // The inflated view is reused if onCreateView runs again on this instance.
            rootView = inflater.inflate(R.layout.fragment_target_take_success_dialog, container, false);
        }

        requireDialog().setCanceledOnTouchOutside(false);
        requireDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed on both down and up; other keys return false and go on as
                // normal.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
    }
}

/*
 * Simple message dialog. onCreate copies the "k_title" and "k_content" arguments into fields, and
 * onViewCreated writes them into the two TextViews. Because onCreate runs before onCreateView and
 * onViewCreated, the fields are filled before the views read them. The close button plays a click
 * and dismisses the dialog.
 */
package dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenrotor.game.R;

import util.LoadingDialog;

public class WithdrawSuccessDialog extends DialogFragment {

    /**
     * Both fields stay null when no arguments are given or a key is absent. showWithdrawNotice,
     * for instance, sets no "k_content".
     */
    public String title;
    public String content;
    public Button closeButton;
    public View rootView;
    public LoadingDialog soundPlayer = null;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title_tv = view.findViewById(R.id.title_tv);
        TextView content_tv = view.findViewById(R.id.content_tv);
        title_tv.setText(title);
        content_tv.setText(content);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // With null arguments both texts are left null.
        if (arguments != null) {
            title = arguments.getString("k_title");
            content = arguments.getString("k_content");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so recreating the view on the same instance reuses it.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dialog_simple, container, false);
        }
        closeButton = rootView.findViewById(R.id.close_btn);
        soundPlayer = new LoadingDialog(rootView.getContext());
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPlayer.playClick();
                dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player from onCreateView. This relies on onCreateView having run first.
        soundPlayer.release();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}

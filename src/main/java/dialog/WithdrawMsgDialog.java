/*
 * Non-full-screen notice dialog. No setStyle call is made, so it uses the default dialog style.
 * onCreateView inflates or reuses the layout and wires the close button to a click sound and
 * dismiss(). onViewCreated then sets the fixed title and parses AppConfig.jsonConfig into rows. A
 * parse failure is logged and reported with a toast instead of being thrown.
 */
package dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenrotor.game.R;

import org.json.JSONArray;
import org.json.JSONObject;

import config.AppConfig;
import util.ScreenUtils;
import util.LoadingDialog;
import util.ToastUtils;

/**
 * Builds one text row per entry of the "withdraw" array in AppConfig.jsonConfig, under a fixed
 * title.
 */
public class WithdrawMsgDialog extends DialogFragment {

    public Button closeButton;
    public View rootView;
    /**
     * Created in onCreateView and released in onDestroy.
     */
    public LoadingDialog soundPlayer = null;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title_tv = view.findViewById(R.id.title_tv);
        title_tv.setText("温馨提示");
        try {
            LinearLayout content_layout = view.findViewById(R.id.withdraw_content);
            String withdrawStr = AppConfig.jsonConfig;
            // A null or empty config adds no rows and shows no toast.
            if (!TextUtils.isEmpty(withdrawStr)) {
                JSONObject jsonObject = new JSONObject(withdrawStr);
                // org.json's getJSONArray throws JSONException when "withdraw" is missing or is
                // not an array. The catch below turns that into a toast.
                JSONArray jsonArray = jsonObject.getJSONArray("withdraw");
                if (jsonArray != null && jsonArray.length() > 0) {
                    // For example, ["a","b","c"] appends three TextViews in array order.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String item = jsonArray.getString(i);
                        // rootView is the view passed in here, since onCreateView returns it.
                        TextView textView = new TextView(rootView.getContext());
                        textView.setText(item);
                        // Each row fills the width and is only as tall as its text.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Each row sits 10 dp below the one before it. ScreenUtils turns that into
                        // pixels for the screen density.
                        layoutParams.topMargin = ScreenUtils.dpToPx(rootView.getContext(), 10.0F);
                        textView.setLayoutParams(layoutParams);
                        content_layout.addView(textView);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Rows appended before the failing entry stay in the layout.
            ToastUtils.show(rootView.getContext(), "信息转换异常");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dialog_withdraw_msg, container, false);
        }
        closeButton = rootView.findViewById(R.id.close_btn);
        // A new player is made on each onCreateView call, and only the latest one is referenced
        // when onDestroy releases.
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
        // Releases the player made in onCreateView. Without that call the field would be null
        // here.
        soundPlayer.release();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Unlike the other dialogs, this one sets no full-screen style.
        super.onCreate(savedInstanceState);
    }
}

/*
 * Shows a privacy consent dialog in which the user has to agree or reject. Touch outside and the
 * back key are blocked, so the two buttons are the way out. onCreateView fills four text views and
 * turns fixed character ranges of the first and third texts into coloured clickable spans. These
 * spans open PrivacyActivity, UserAgreementActivity and ThreeSdkInfoActivity without closing the
 * dialog. Both buttons route to onClick, which calls into the hosting InitActivity and then
 * dismisses.
 */
package dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zenrotor.game.R;
import com.zenrotor.game.ui.InitActivity;
import com.zenrotor.game.ui.PrivacyActivity;
import com.zenrotor.game.ui.ThreeSdkInfoActivity;
import com.zenrotor.game.ui.UserAgreementActivity;

public class PrivacyProtectDialogFragment extends DialogFragment implements View.OnClickListener{
    public View rootView;

    @Override
    public void onClick(View view) {
        // The cast makes InitActivity the required host; under any other activity this line throws
        // ClassCastException.
        InitActivity initActivity = (InitActivity) getActivity();
        int id = view.getId();
        // Agree calls onPrivacyAccepted and reject calls closeActivity; in both cases the dialog
        // is dismissed afterwards.
        if (id == R.id.agree_btn) {
            initActivity.onPrivacyAccepted();
        } else if (id == R.id.reject_btn) {
            initActivity.closeActivity();
        }

        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_privacy_protect_dialog, container, false);
        }

        TextView contentTxt1 = rootView.findViewById(R.id.content_txt1);
        TextView contentTxt2 = rootView.findViewById(R.id.content_txt2);
        TextView contentTxt3 = rootView.findViewById(R.id.content_txt3);
        TextView contentTxt4 = rootView.findViewById(R.id.content_txt4);
        // 创建一个 SpannableString 对象
        String line1 = "欢迎您使用闲来问答，为了更好的保障您的合法个人权益，我们将通过《隐私政策》和《用户协议》帮助您了解我们收集、使用、存储和共享信息的情况、我们会基于最小必要原则收集设备信息。";
        SpannableString spannableString = new SpannableString(line1);

        // 设置文本的点击事件
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // The new activity opens over the dialog, which stays open, so the user comes back
                // to the same choice.
                Intent intent = new Intent(rootView.getContext(), PrivacyActivity.class);
                startActivity(intent);
            }
        };

        // 设置文本的点击事件
        ClickableSpan userProtectClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(rootView.getContext(), UserAgreementActivity.class);
                startActivity(intent);
            }
        };

        // 设置字体颜色
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ff303F9F")); // 深蓝色
        ForegroundColorSpan userProtectColorSpan = new ForegroundColorSpan(Color.parseColor("#ff303F9F")); // 深蓝色


        // Offsets are character positions in line1 with an exclusive end, so 31 to 37 covers six
        // characters and 38 to 44 the six after a one-character gap. Any edit to line1 before or
        // inside these ranges must move them, or the links land on the wrong text.
        spannableString.setSpan(clickableSpan1, 31, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(userProtectClickableSpan, 38, 44, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 应用字体颜色
        spannableString.setSpan(colorSpan, 31, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(userProtectColorSpan, 38, 44, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置点击事件使链接可点击
        contentTxt1.setMovementMethod(LinkMovementMethod.getInstance());

        // The spans only receive taps because LinkMovementMethod was set on this view first.
        contentTxt1.setText(spannableString);

        String line2 = "为了向您提供应用服务，我们需要收集您的 写入/删除SD卡中的内容，网络定位、查看网络状态、请求安装其他应用程序、应用使用情况等权限。";
        contentTxt2.setText(line2);

        String line3 = "为保障应用相关功能的实现和应用安全稳定的运行，我们可能会接入由第三方提供的软件开发包(SDK)实现相关目的，请阅读《第三方SDK调用说明》了解详细信息。";

        SpannableString spannableString2 = new SpannableString(line3);

        // 设置文本的点击事件
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(rootView.getContext(), ThreeSdkInfoActivity.class);
                startActivity(intent);
            }
        };
        // The same rule holds for line3: 57 to 69 covers twelve characters, and the range must
        // follow any edit to that string.
        spannableString2.setSpan(clickableSpan2, 57, 69, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 应用字体颜色
        spannableString2.setSpan(colorSpan, 57, 69, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置点击事件使链接可点击
        contentTxt3.setMovementMethod(LinkMovementMethod.getInstance());

        contentTxt3.setText(spannableString2);

        String line4 = "您需要同意才能使用闲来问答。如果不同意，很遗憾我们无法为您提供服务。";
        contentTxt4.setText(line4);

        // 注册按钮事件
        View agreeBtn = rootView.findViewById(R.id.agree_btn);
        // Both buttons share this fragment as their listener, so onClick tells them apart by view
        // id.
        agreeBtn.setOnClickListener(this);
        View rejectBtn = rootView.findViewById(R.id.reject_btn);
        rejectBtn.setOnClickListener(this);

        // With touch outside and back disabled, onClick is the only place in this class that
        // dismisses the dialog.
        requireDialog().setCanceledOnTouchOutside(false);
        requireDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the back key on both down and up; every other key returns false.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}

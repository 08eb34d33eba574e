/*
 * Shows the between-questions screen after a correct answer: the streak, how many more correct
 * answers until the next points reward, and the account and energy totals from AppConfig. "Next"
 * asks the host QuestionActivity to switch back to the question screen, while the other buttons
 * open the home and withdraw screens.
 */
package app.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenrotor.game.R;
import com.zenrotor.game.ui.HomeActivity;
import com.zenrotor.game.ui.QuestionActivity;
import com.zenrotor.game.ui.WithdrawActivity;

import util.LoadingDialog;
import config.AppConfig;

public class QuestionNextFragment extends Fragment implements View.OnClickListener {
    public View rootView;

    public ImageView toHomeView;
    public TextView accountAmountView = null; // 账户金额
    public TextView energyView = null; // 能量

    public TextView takePackageNeedView;
    public TextView continuousSuccessView;

    public LoadingDialog feedback = null;

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only the balance and energy; the streak and reward lines are set in
        // onCreateView.
        accountAmountView.setText(String.valueOf(AppConfig.accountAmount));
        energyView.setText(String.valueOf(AppConfig.energy));
    }

    @Override
    public void onClick(View v) {
        feedback.playClick();
        switch (v.getId()) {
            case R.id.next_question:
                // 获取Activity
                QuestionActivity activity = (QuestionActivity) getActivity();
                // 切换到答题页
                activity.switchToQuestion();
                break;
            case R.id.to_home:
                Intent intent = new Intent(rootView.getContext(), HomeActivity.class);
                startActivity(intent);
                break;
            case R.id.submit_money:
                Intent intent2 = new Intent(rootView.getContext(), WithdrawActivity.class);
                startActivity(intent2);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and reused, but unlike the question fragment, the views below
        // are looked up again and redrawn on every call.
        if (rootView == null) {
            // 加载布局文件
            rootView = inflater.inflate(R.layout.fragment_question_next, container, false);
        }

        if (feedback == null) {
            feedback = new LoadingDialog(rootView.getContext());
        }

        accountAmountView = rootView.findViewById(R.id.account_amount);
        energyView = rootView.findViewById(R.id.energy);
        accountAmountView.setText(String.valueOf(AppConfig.accountAmount)); // 账户金额默认初始化0
        energyView.setText(String.valueOf(AppConfig.energy)); // 能量

        continuousSuccessView = rootView.findViewById(R.id.continuity_success);
        takePackageNeedView = rootView.findViewById(R.id.take_package_need);

        continuousSuccessView.setText("连续答对" + AppConfig.continuousRightCount + "题");
        // Correct answers left until the next reward. With rewardInterval 5 and a counter of 3
        // this gives 2; right after a reward the counter is 0, so it shows the full 5.
        int qNum = AppConfig.rewardInterval - AppConfig.rewardCounter % AppConfig.rewardInterval;
        takePackageNeedView.setText("再答" + qNum + "题可以领取积分");

        // 下一题直接跳转
        ImageView nextQuestionImg = (ImageView) rootView.findViewById(R.id.next_question);
        nextQuestionImg.setOnClickListener(this);

        // 返回home
        toHomeView = (ImageView) rootView.findViewById(R.id.to_home);
        toHomeView.setOnClickListener(this);

        // 提现按钮
        Button subMoneyBtn = rootView.findViewById(R.id.submit_money);
        subMoneyBtn.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is created only while null in onCreateView, so it is released only here.
        if (null != feedback) {
            feedback.release();
        }
    }
}

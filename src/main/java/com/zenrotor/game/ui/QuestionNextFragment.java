/*
 * Shows the screen between questions: lives, energy, the current combo and how many more correct
 * answers reach the next multiple of three, along with buttons to go on, go home or withdraw.
 * Every label is read from GameState when the view is created, and only lives and energy are
 * refreshed in onResume. The next button hands control back to the host QuestionActivity.
 */
package com.zenrotor.game.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrotor.game.R;

import game.GameState;

import util.FeedbackHelper;

public class QuestionNextFragment extends Fragment implements View.OnClickListener {

    public View rootView;
    public TextView livesText = null;
    public FeedbackHelper feedbackHelper = null;
    public TextView energyText = null;

    public TextView consecutiveText;
    public TextView hintText;

    public ImageView homeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated tree is kept across view recreation, so the lookups below rerun on the same
        // views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.question_next, container, false);
        }

        if (feedbackHelper == null) {
            feedbackHelper = new FeedbackHelper(rootView.getContext());
        }

        this.livesText = rootView.findViewById(R.id.lives_text);
        this.energyText = rootView.findViewById(R.id.energy_text);

        livesText.setText(String.valueOf(GameState.lives));
        energyText.setText(String.valueOf(GameState.energy));

        consecutiveText = rootView.findViewById(R.id.consecutive_text);
        hintText = rootView.findViewById(R.id.hint_text);

        consecutiveText.setText("连续答对" + GameState.comboCount + "题");
        // Counts up to the next multiple of 3: a combo of 4 gives 2 and a combo of 5 gives 1,
        // while a combo of 0 or 3 gives 3, so the hint never shows 0.
        int count = 3 - (GameState.comboCount % 3);
        hintText.setText("还差" + count + "关可以领取积分");

        ImageView nextBtn = rootView.findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(this);

        homeButton = rootView.findViewById(R.id.next_home_btn);
        homeButton.setOnClickListener(this);

        Button withdrawButton = rootView.findViewById(R.id.withdraw_btn);
        withdrawButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        livesText.setText(String.valueOf(GameState.lives));
        energyText.setText(String.valueOf(GameState.energy));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        feedbackHelper.release();
    }

    @Override
    public void onClick(View v) {
        feedbackHelper.playClick();
        switch (v.getId()) {
            case R.id.next_btn: {
                // The host must be a QuestionActivity, or this cast throws.
                QuestionActivity questionActivity = (QuestionActivity) getActivity();
                questionActivity.showNextQuestion();
                break;
            }
            case R.id.next_home_btn: {
                Intent intent = new Intent(rootView.getContext(), HomeActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.withdraw_btn: {
                Intent intent = new Intent(rootView.getContext(), WithdrawActivity.class);
                startActivity(intent);
                break;
            }
        }
    }
}

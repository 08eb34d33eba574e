/*
 * Shows a static screen: onCreate only inflates activity_user_question_set and adds no listeners,
 * data loading or state.
 */
package com.zenrotor.game.ui;

import android.os.Bundle;

import com.zenrotor.game.R;

/**
 * 添加题目设置
 */
public class UserQuestionSetActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_question_set);
    }
}

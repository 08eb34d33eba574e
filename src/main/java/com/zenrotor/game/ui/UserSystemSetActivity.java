/*
 * Shows a static screen: onCreate inflates activity_user_system_set and does nothing else, with no
 * listeners or requests.
 */
package com.zenrotor.game.ui;

import android.os.Bundle;

import com.zenrotor.game.R;

public class UserSystemSetActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_system_set);
    }
}

/*
 * Shows its layout and at once opens the happy-take dialog through DialogManager with a fixed
 * title, using this activity's support fragment manager.
 */
package com.zenrotor.game.ui;

import android.os.Bundle;

import com.zenrotor.game.R;

import dialog.DialogManager;

public class HappyDialogActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_happy_dialog);

        String title = "开心收下";
        DialogManager.showHappyTake(title, getSupportFragmentManager());
    }
}

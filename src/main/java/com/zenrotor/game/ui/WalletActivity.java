/*
 * Shows a static screen: onCreate only inflates activity_wallet, with no listeners, requests or
 * state.
 */
package com.zenrotor.game.ui;

import android.os.Bundle;

import com.zenrotor.game.R;

/**
 * 钱包
 */
public class WalletActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
    }
}

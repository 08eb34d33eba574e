/*
 * Shows the test layout as the activity's content, with no further behaviour.
 */
package com.zenrotor.game.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrotor.game.R;

public class TestActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
    }
}

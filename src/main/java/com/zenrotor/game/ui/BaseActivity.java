/*
 * Common AppCompatActivity parent whose onCreate only calls the superclass.
 */
package com.zenrotor.game.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

}

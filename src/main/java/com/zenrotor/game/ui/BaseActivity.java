package com.zenrotor.game.ui;

import android.os.Bundle;

import d.b_2;

/**
 * onCreate only delegates to the superclass; subclasses get no extra behavior.
 */
public class BaseActivity extends b_2 {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

}

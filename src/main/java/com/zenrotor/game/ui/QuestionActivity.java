/*
 * Hosts the quiz screen in two fragment slots: defaultFt holds a QuestionDefaultFragment and myFt
 * holds a QuestionNextFragment. onCreate adds the default fragment on first creation or finds both
 * fragments again after recreation, keeps the screen on, and reports the device location and the
 * class name. handleResult puts a new next fragment in myFt for a null or true result and also
 * shows a reward dialog on true; false shows only a failure dialog. switchToQuestion removes that
 * fragment and puts a fresh default fragment in defaultFt. The back key is consumed, so it cannot
 * close this screen.
 */
package com.zenrotor.game.ui;

import app.question.QuestionDefaultFragment;
import app.question.QuestionNextFragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenrotor.game.R;

import api.AppReportService;

import dialog.DialogManager;

import common.Analytics;

public class QuestionActivity extends BaseActivity {

    public QuestionNextFragment nextFragment;
    public QuestionDefaultFragment questionFragment; //默认界面
    public FragmentManager fragmentManager;

    public QuestionActivity activity;
    public View bannerView;

    /**
     * 切换至默认答题界面
     */
    public void switchToQuestion() {
        // fragmentManager is assigned in onCreate, so this and handleResult need onCreate to have
        // run.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        //用 需要显示的fragment替换掉之前的fragment
        if (nextFragment != null) {
            // The removal and the replacement go through one transaction, so both fragment changes
            // take effect together.
            transaction.remove(nextFragment);
        }
        questionFragment = new QuestionDefaultFragment();
        transaction.replace(R.id.defaultFt, questionFragment);
        transaction.commit();
    }

    // 当前的答题情况，设置显示哪个fragment
    public void handleResult(Boolean isCorrect) {
        // Null means no answer outcome: the next fragment is shown without any dialog.
        if (isCorrect == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            //用 需要显示的fragment替换掉之前的fragment
            nextFragment = new QuestionNextFragment();
            transaction.replace(R.id.myFt, nextFragment);
            transaction.commit();
        } else {
            if (isCorrect) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                //用 需要显示的fragment替换掉之前的fragment
                nextFragment = new QuestionNextFragment();
                transaction.replace(R.id.myFt, nextFragment);
                transaction.commit();
                // commit is asynchronous, so the dialog may be shown before the fragment swap is
                // applied.
                DialogManager.showRedPackage("领取红包", getSupportFragmentManager());
            } else {
                DialogManager.showFailPackage("答题失败", getSupportFragmentManager());
            }
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 屏蔽返回键
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Returning true for both the down and the up event of the back key stops it from
            // reaching the activity's back handling.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qustion);
        activity = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //设置屏幕常亮

        // The manager is looked up once and kept in the field that the transaction methods use.
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        // A recreated activity keeps the fragments the manager restored.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            questionFragment = new QuestionDefaultFragment();
            transaction.add(R.id.defaultFt, questionFragment);
            transaction.commit();
        } else {
            // After recreation the fields point to the restored fragments; nextFragment is null if
            // myFt held none.
            questionFragment = (QuestionDefaultFragment) fragmentManager.findFragmentById(R.id.defaultFt);
            nextFragment = (QuestionNextFragment) fragmentManager.findFragmentById(R.id.myFt);
        }

        bannerView = findViewById(R.id.banner_fragment);

        AppReportService.reportDeviceLocation(activity);
        Analytics.putString(activity, "KCR", this.getClass().getName());
    }


}

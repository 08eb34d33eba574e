/*
 * Shows the profile and settings screen from static fields in AppConfig and AppInfo: the nickname
 * with level and channel letter, the invite code, the avatar, the points balance and two sound
 * checkboxes. onCreate looks up the views and sets each checkbox from AppConfig before wiring the
 * listeners. The checkboxes write their new state back to AppConfig and record it through
 * Analytics. The copy button puts the invite code on the clipboard, and openOnClick wires the
 * buttons that start other screens. Every listener first plays the click sound through the
 * LoadingDialog created in onCreate, which onDestroy releases.
 */
package com.zenrotor.game.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrotor.game.R;

import util.JsonUtils;
import util.LoadingDialog;
import util.ToastUtils;

import common.Analytics;

import config.AppConfig;
import config.AppInfo;

public class MyActivity extends BaseActivity {
    public ImageView backButton;      // 返回按钮
    public ImageView headImageView;   // 头像图片
    public TextView nickNameView;     // 昵称
    public TextView rmbMoneyView;      // 人民币余额
    public TextView inviteCodeView;  // 邀请码
    public ImageView copyInviteButton; // 复制按钮

    public CheckBox musicBox;//背景音乐开关
    public CheckBox gameSoundBox;// 游戏音效开关

    /**
     * Self reference used as the context for Analytics, Glide and toasts inside the anonymous
     * listeners.
     */
    public MyActivity activity;
    public LoadingDialog loader = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        activity = this;

        loader = new LoadingDialog(this);
        //返回按钮
        backButton = (ImageView) findViewById(R.id.to_back);

        //头像图片
        headImageView = (ImageView) findViewById(R.id.user_head_img);
        //昵称
        nickNameView = (TextView) findViewById(R.id.nick_name);
        //邀请码
        inviteCodeView = (TextView) findViewById(R.id.invite_code);
        //复制邀请码
        copyInviteButton = (ImageView) findViewById(R.id.copy_invite_code);

        //人民币余额
        rmbMoneyView = (TextView) findViewById(R.id.rmb_money);
        //背景音乐
        musicBox = (CheckBox)findViewById(R.id.background_music);
        //游戏音效
        gameSoundBox = (CheckBox)findViewById(R.id.game_sound);

        // setChecked does not fire the OnClickListeners registered below, so these starting values
        // are not recorded through Analytics.
        if(AppConfig.backgroundMusicOn){
            musicBox.setChecked(true);
        }else{
            musicBox.setChecked(false);
        }
        if(AppConfig.gameSoundOn){
            gameSoundBox.setChecked(true);
        }else{
            gameSoundBox.setChecked(false);
        }

        // A CheckBox toggles itself before its click listener runs, so isChecked here is already
        // the new state.
        musicBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loader.playClick();
                // The same state goes to Analytics as "Y" or "N" and to the static flag in
                // AppConfig.
                if(musicBox.isChecked()){
                    Analytics.putString(activity,"background_music","Y");
                    AppConfig.backgroundMusicOn = true;
                }else {
                    Analytics.putString(activity,"background_music","N");
                    AppConfig.backgroundMusicOn = false;
                }
            }
        });
        gameSoundBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loader.playClick();
                if(gameSoundBox.isChecked()){
                    Analytics.putString(activity,"game_sound","Y");
                    AppConfig.gameSoundOn = true;
                }else{
                    Analytics.putString(activity,"game_sound","N");
                    AppConfig.gameSoundOn = false;
                }
            }
        });

        //跳转至设置界面
        openOnClick(R.id.system_set, SystemSetActivity.class);
        //跳转至提现界面
        openOnClick(R.id.to_withdraw, WithdrawActivity.class);
        //跳转至分享赚钱界面
        openOnClick(R.id.to_share, ShareIncomeActivity.class);

        openOnClick(R.id.toPrivacy, PrivacyActivity.class);

        // The line is built as nickname, two spaces, level, a dot and the first character of the
        // channel name; for example "Amy", "3" and "abc" give "Amy  3.a".
        if (JsonUtils.isNotEmpty(AppConfig.nickName)) {
            nickNameView.setText(AppConfig.nickName + "  " + AppConfig.levelInfo + "." + AppInfo.channelName.substring(0, 1));
        }
        // Set whether or not a nickname was shown.
        inviteCodeView.setText("邀请码:" + AppConfig.inviteCode);

        /*初始化头像*/
        if (AppConfig.headImageUrl != null) {
            Glide.with(activity).load(AppConfig.headImageUrl).into(headImageView);
        }

        copyInviteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loader.playClick();
                // The clipboard gets AppConfig.inviteCode as it is at click time, not the text
                // shown on screen.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("Label", AppConfig.inviteCode);
                cm.setPrimaryClip(clipData);
                ToastUtils.showToast(activity, "复制成功");
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loader.playClick();
                MyActivity.this.activity.finish();
            }
        });

        // The balance is read once here; no other shown code calls showScore, so the number is the
        // one held when the screen was created.
        showScore();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loader != null) {
            loader.release();
        }
    }

    public final void showScore() {
        // Shows AppConfig.accountAmount followed by a fixed suffix; for example, 120 gives "120
        // 个积分".
        rmbMoneyView.setText(AppConfig.accountAmount + " 个积分");
    }

    /**
     * Each button registered here plays the click sound, then starts the given activity. The id must
     * exist in activity_my, or findViewById returns null.
     */
    public final void openOnClick(int id, Class<?> cls) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loader.playClick();
                // The class passed in is captured by the listener, and a new Intent is built on
                // each click.
                startActivity(new Intent(MyActivity.this, cls));
            }
        };
        findViewById(id).setOnClickListener(listener);
    }
}

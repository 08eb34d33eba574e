/*
 * Contact screen that shows group numbers, an email and a remark from the contact JSON in
 * AppConfig, and opens a QQ group join link when one of the three rows is tapped. onCreate parses
 * the JSON once. Each click listener passes its captured key to openQqChat, and the boolean it
 * gets back decides whether a fallback toast appears. An empty contact string leaves the layout's
 * default texts and attaches no row listeners. Click sounds come from a LoadingDialog that is
 * released in onDestroy.
 */
package com.zenrotor.game.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrotor.game.R;

import androidx.appcompat.app.AppCompatActivity;
import util.JsonUtils;
import util.LoadingDialog;
import util.ToastUtils;

import org.json.JSONObject;

import config.AppConfig;

public class ContactActivity extends AppCompatActivity {

  public LoadingDialog soundPlayer = null;
  public ContactActivity self;

  /**
   * Returns false instead of throwing when the activity cannot be started, for example when no
   * installed app handles the scheme; the key is appended to the end of the fixed link.
   */
  public boolean openQqChat(String key) {
    Intent intent = new Intent();
    intent.setData(Uri.parse(
        "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%" +
            "3D"
            + key));
    try {
      startActivity(intent);
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_contact);
    self = this;
    soundPlayer = new LoadingDialog(this);
    ImageView goBack = findViewById(R.id.to_back);
    goBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        soundPlayer.playClick();
        ContactActivity.this.finish();
      }
    });
    try {
      String contactInfo = AppConfig.contactInfo;
      if (!TextUtils.isEmpty(contactInfo)) {
        // A malformed JSON string throws here, and the catch at the end reports it with a toast.
        JSONObject object = new JSONObject(contactInfo);
        JsonUtils.optString(object, "qqa");
        JsonUtils.optString(object, "qqb");
        JsonUtils.optString(object, "wxa");
        JsonUtils.optString(object, "wxb");
        String remark = JsonUtils.optString(object, "remark");
        String email = JsonUtils.optString(object, "email");
        String qqun1 = JsonUtils.optString(object, "qqun1");
        String qqun2 = JsonUtils.optString(object, "qqun2");
        String qqun3 = JsonUtils.optString(object, "qqun3");
        // Keys are kept as read, possibly empty, and each listener below captures the key with the
        // matching number.
        String qqKey1 = JsonUtils.optString(object, "qqunk1");
        String qqKey2 = JsonUtils.optString(object, "qqunk2");
        String qqKey3 = JsonUtils.optString(object, "qqunk3");
        // Rows map by position: the qqa view shows qqun1 and opens key 1, qqb shows qqun2 and
        // opens key 2, and qqun shows qqun3 and opens key 3.
        TextView qqaView = findViewById(R.id.qqa);
        TextView qqbView = findViewById(R.id.qqb);
        TextView qqunView = findViewById(R.id.qqun);
        qqaView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            soundPlayer.playClick();
            boolean result = openQqChat(qqKey1);
            if (!result) {
              ToastUtils.show(self, "拉起QQ失败，请手动添加");
            }
          }
        });
        qqbView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            soundPlayer.playClick();
            boolean result = openQqChat(qqKey2);
            if (!result) {
              ToastUtils.show(self, "拉起QQ失败，请手动添加");
            }
          }
        });
        qqunView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            soundPlayer.playClick();
            boolean result = openQqChat(qqKey3);
            if (!result) {
              ToastUtils.show(self, "拉起QQ失败，请手动添加");
            }
          }
        });

        TextView emailView = findViewById(R.id.email);
        TextView remarkView = findViewById(R.id.remark);
        // Each text is replaced only when its field is non-empty, so missing fields keep the
        // layout's own text.
        if (!TextUtils.isEmpty(qqun1)) {
          qqaView.setText(qqun1);
        }
        if (!TextUtils.isEmpty(qqun2)) {
          qqbView.setText(qqun2);
        }
        if (!TextUtils.isEmpty(qqun3)) {
          qqunView.setText(qqun3);
        }
        if (!TextUtils.isEmpty(email)) {
          emailView.setText(email);
        }
        if (!TextUtils.isEmpty(remark)) {
          remarkView.setText(remark);
        }
      }
    } catch (Exception e) {
      // Listeners set before the failure remain attached, and later texts stay unchanged.
      e.printStackTrace();
      Toast.makeText(self, "信息转换异常", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (soundPlayer != null) {
      soundPlayer.release();
    }
  }
}

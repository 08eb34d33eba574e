/*
 * Builds an invite page from the share URL plus the user's invite code. The link is rendered as a
 * QR code with the launcher icon in it, which the user can save to the gallery. A bottom sheet
 * shares the same link as a WeChat webpage, to friends or to moments, through ShareHelper. An
 * optional remark from AppConfig is shown or hidden. The click-sound player is created in onCreate
 * and released in onDestroy.
 */
package com.zenrotor.game.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zenrotor.game.R;

import util.ScreenUtils;
import util.GalleryUtils;
import util.JsonUtils;
import util.LoadingDialog;
import util.ToastUtils;

import e4.ShareHelper;

import config.AppConfig;

public class ShareActivity extends BaseActivity {
    /**
     * Lets the anonymous listeners reach the activity.
     */
    public ShareActivity self;
    public ImageView downImage;
    /**
     * The click sound. It plays before leaving or opening the share sheet and is released in
     * onDestroy.
     */
    public LoadingDialog soundPlayer = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        self = this;
        soundPlayer = new LoadingDialog(this);
        ImageView imageView = (ImageView) findViewById(R.id.to_back);
        downImage = (ImageView) findViewById(R.id.downImg);

        // The icon is embedded in the QR code.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_my);

        // The encoded text is shareUrl followed by "?ic=" and the invite code, with the size
        // converted from 210 dp to pixels. A null result leaves the image view at its layout
        // default.
        final Bitmap qrBit = GalleryUtils.createQrCode(AppConfig.shareUrl + "?ic=" + AppConfig.inviteCode, bitmap, ScreenUtils.dpToPx(self, 210.0F));
        if (qrBit != null) {
            downImage.setImageBitmap(qrBit);
        }

        Button downShareButton = (Button) findViewById(R.id.downImgBtn);
        downShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a QR bitmap, the save button does nothing and shows no toast.
                if (qrBit != null) {
                    boolean saveFlag = GalleryUtils.saveImage(self, qrBit);
                    if (saveFlag) {
                        ToastUtils.show(self, "保存成功，请在相册中查看！");
                    } else {
                        ToastUtils.show(self, "保存失败，请用手机截图！");
                    }
                }
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soundPlayer.playClick();
                self.finish();
            }
        });

        Button button = (Button) findViewById(R.id.share_app);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soundPlayer.playClick();
                // Each tap builds a fresh bottom sheet and view, so listeners from earlier sheets
                // are not reused.
                final ShareHelper wxHelper = ShareHelper.getInstance(self);
                final BottomSheetDialog dialog = new BottomSheetDialog(ShareActivity.this);
                View popupView = View.inflate(ShareActivity.this, R.layout.popup_share, null);
                Button mShareWeChat = (Button) popupView.findViewById(R.id.bottom_share_wechat);
                mShareWeChat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("share", "nativeshare 微信分享 ");
                        // When WeChat is not installed, a toast replaces the share.
                        if (wxHelper.isWeChatInstalled()) {
                            String title = "闲来问答，休闲益智，快来了解百科知识吧！";
                            // 我问你答，百科、解密，分享赢取奖励！
                            String description = "我问你答，百科、解密，分享赢取奖励！我的邀请码:" + AppConfig.inviteCode;
                            final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_my);
                            // The final argument is 0 here and 1 for the moments button; apart
                            // from the text, that value is the only difference between the two
                            // shares.
                            wxHelper.shareWebpage(AppConfig.shareUrl + "?ic=" + AppConfig.inviteCode, title, bitmap, description, 0);
                        } else {
                            ToastUtils.show(self, "手机上微信版本不支持分享到微信好友");
                        }

                    }
                });

                Button mShareWeChatCircle = (Button) popupView.findViewById(R.id.bottom_share_wxcircle);
                mShareWeChatCircle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("share", "nativeshare 微信朋友圈分享 ");
                        if (wxHelper.isWeChatInstalled()) {
                            // Moments uses one string as both title and description.
                            String tt = "我问你答，休闲益智，快来了解百科知识吧！我的邀请码:" + AppConfig.inviteCode;
                            final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_my);
                            wxHelper.shareWebpage(AppConfig.shareUrl + "?ic=" + AppConfig.inviteCode, tt, bitmap, tt, 1);
                        } else {
                            ToastUtils.show(self, "手机上微信版本不支持分享到朋友圈");
                        }
                    }
                });

                dialog.setContentView(popupView);
                dialog.show();
            }
        });

        TextView shareJfRemark = (TextView) this.findViewById(R.id.share_jf_remark);
        // An empty remark hides the view instead of showing blank space.
        if(JsonUtils.isNotEmpty(AppConfig.shareRemark)){
            shareJfRemark.setText(AppConfig.shareRemark);
        }else{
            shareJfRemark.setVisibility(View.GONE);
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

/*
 * Full-screen prize dialog that asks the server for a jackpot result while it shakes its close
 * button. requestPrize() posts to ApiService.openJackpot. The prize is only shown when the status
 * is "200" and the flag is "success": the amount goes into AppConfig, the text views are filled
 * and the open_show panel is revealed. Any other outcome shows a toast and calls
 * scheduleDismiss(). The happy_take button reports to the host JackpotActivity, which may also be
 * asked to open the jackpot. Then the dialog dismisses itself after a short delay.
 */
package dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenrotor.baselib.net.NetworkApi;
import com.zenrotor.baselib.net.observer.BaseObserver;
import com.zenrotor.game.R;
import com.zenrotor.game.bean.BaseResponseBean;
import com.zenrotor.game.ui.JackpotActivity;

import api.ApiService;
import config.AppConfig;
import http.JsonRequestBody;
import util.JsonUtils;
import util.LoadingDialog;
import util.ToastUtils;

import org.json.JSONObject;

public class JackpotDialog extends DialogFragment {

    /**
     * Created in onCreateView. onDestroy checks for null because the field stays null if
     * onCreateView never ran.
     */
    public LoadingDialog soundPlayer = null;

    /**
     * messageView and amountView are looked up before requestPrize() runs, so the success callback
     * finds them assigned.
     */
    public TextView messageView;

    public TextView amountView;

    public ImageView closeImage;

    public View rootView;

    /**
     * Used by every toast in the request callbacks.
     */
    public Context context;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.Dialog_FullScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_jackpot_dialog, container, false);
        }
        context = rootView.getContext();
        soundPlayer = new LoadingDialog(context, new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int i, int i1) {
                soundPlayer.playLoadedSound();
            }
        });
        messageView = rootView.findViewById(R.id.show_msg);
        amountView = rootView.findViewById(R.id.show_amount);

        // Shake the close button
        Animation shake = new TranslateAnimation(0, 10, 0, 10);
        // With CycleInterpolator(5) the 300 ms runs five back-and-forth cycles of 60 ms each. The
        // button is offset between -10 and +10 px on both axes.
        shake.setDuration(300);
        shake.setInterpolator(new CycleInterpolator(5.0f));
        closeImage = rootView.findViewById(R.id.close_show);
        closeImage.startAnimation(shake);
        // Called before the happy_take listener and the Back handling are set up. The views the
        // callback touches are all assigned above this line.
        requestPrize();


        ImageView happyTake = rootView.findViewById(R.id.happy_take);
        happyTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soundPlayer.playClick();
                // The cast requires getActivity() to return a JackpotActivity.
                JackpotActivity jackpotActivity = ((JackpotActivity) getActivity());
                // onPrizeTaken() is always called. handleOpenJackpot() follows only when
                // forceTakeSwitch is exactly "OPEN", and a null switch counts as not open.
                jackpotActivity.onPrizeTaken();
                //强制领取
                if ("OPEN".equals(AppConfig.forceTakeSwitch)) {
                    jackpotActivity.handleOpenJackpot();
                }
                // The dialog closes through the same 300 ms delayed path used by the error cases.
                scheduleDismiss();
            }
        });

        requireDialog().setCanceledOnTouchOutside(false);
        requireDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        return rootView;
    }

    /**
     * The value returned by compose() is not stored, and the annotation silences the lint check
     * that flags an ignored result.
     */
    @SuppressLint("CheckResult")
    public final void requestPrize() {
        JSONObject requestJson = JsonUtils.createParams();
        JsonRequestBody body = JsonUtils.toRequestBody(requestJson);
        NetworkApi.createService(ApiService.class)
                .openJackpot(body)
                .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean baseResponseBean) {
                        // Status is compared as the string "200". A null status also takes this
                        // error branch.
                        if (!"200".equals(baseResponseBean.getStatus())) {
                            String message = baseResponseBean.getMessage();
                            // When JsonUtils.isNotEmpty rejects the server message, a fixed
                            // fallback text is shown instead.
                            if (!JsonUtils.isNotEmpty(message)) {
                                message = "网络异常009";
                            }
                            ToastUtils.show(context, message);
                            scheduleDismiss();
                        } else {
                            JSONObject jsonObject = JsonUtils.getData(baseResponseBean);
                            String flag = JsonUtils.getString(jsonObject, "flag");
                            String takeAmount = JsonUtils.getString(jsonObject, "takeAmount");
                            String takeType = JsonUtils.getString(jsonObject, "takeType");
                            String errmsg = JsonUtils.getString(jsonObject, "errmsg");
                            if ("success".equals(flag)) {
                                // parseInt needs takeAmount to be a decimal integer string. For
                                // example, with "25" and totalTakeAmount 100, the next lines leave
                                // totalTakeAmount at 125.
                                AppConfig.takeAmount = Integer.parseInt(takeAmount);
                                messageView.setText(takeType);
                                amountView.setText(takeAmount);
                                AppConfig.jackpotTakeFlag = 2; //领取一次代表有领取抽奖标识
                                AppConfig.totalTakeAmount += AppConfig.takeAmount; //领奖完成额度增加
                                // Revealing the prize panel and hiding the shaking close image
                                // happen only on this success path.
                                RelativeLayout relativeLayout = rootView.findViewById(R.id.open_show);
                                relativeLayout.setVisibility(View.VISIBLE);
                                closeImage.setVisibility(View.INVISIBLE);

                            } else {
                                // On a flag other than "success", the server's errmsg is shown and
                                // the dialog closes after the delay.
                                ToastUtils.show(context, errmsg);
                                scheduleDismiss();
                            }

                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        e.printStackTrace();
                        scheduleDismiss();
                        ToastUtils.show(context, "初始化异常");
                    }
                }));
    }

    /**
     * Sleeps 300 ms on a new thread, then calls dismiss(). An interrupted sleep is logged and
     * dismiss() still runs. Each call starts its own thread, so repeated calls each reach dismiss().
     */
    public final void scheduleDismiss() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(300);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // dismiss() runs on the new thread, not on the thread that called
                // scheduleDismiss().
                dismiss();
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards against onDestroy running before onCreateView created a player.
        if (soundPlayer != null) {
            soundPlayer.release();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }


}

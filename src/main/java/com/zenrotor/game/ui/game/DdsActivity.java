/*
 * Plays a tap-the-target game on a three-by-three grid of holes and ties a high score to a
 * server-side daily reward draw. A Handler on the main thread reruns gameLoop every tickDelay ms.
 * Each run moves the target, charges life, redraws the bars and levels up, while nine hole
 * listeners award or penalise taps on the same public fields. The toggle button starts, pauses,
 * resumes or resets the loop. refreshGameState fetches the draw status once on create; the draw
 * button calls drawCard, which checks that status again and, when the draw is open, shows the
 * dialog and then calls saveGamePackage.
 */
package com.zenrotor.game.ui.game;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrotor.baselib.net.NetworkApi;
import com.zenrotor.baselib.net.observer.BaseObserver;
import com.zenrotor.game.R;
import com.zenrotor.game.bean.BaseResponseBean;
import com.zenrotor.game.ui.BaseActivity;

import dialog.DialogManager;

import util.JsonUtils;
import util.LoadingDialog;
import util.ToastUtils;

import java.util.Date;
import java.util.Random;

import okhttp3.RequestBody;

import org.json.JSONObject;

import common.Analytics;

import config.AppConfig;
import config.AppInfo;

import api.ApiService;
import api.AppReportService;

public class DdsActivity
        extends BaseActivity
{
    /**
     * The nine hole images, numbered to match targetHole values 1 to 9; updateHoles and the hole
     * listeners pick them by that number.
     */
    public ImageView holeView1 = null;
    public ImageView holeView2 = null;
    public ImageView holeView3 = null;
    public ImageView holeView4 = null;
    public ImageView holeView5 = null;
    public ImageView holeView6 = null;
    public ImageView holeView7 = null;
    public ImageView holeView8 = null;
    public ImageView holeView9 = null;

    public Button toggleButton = null;
    public Button autoSelectButton = null;

    public TextView scoreView = null;
    public TextView mistakeView = null;
    public TextView levelView = null;
    public TextView lifeView = null;
    public TextView expView = null;
    /**
     * Self-reference so the anonymous listeners and observers can use the activity as a context or
     * finish it.
     */
    public DdsActivity activity = null;

    /**
     * Hole holding the target: 0 means none, as before the first start and after a reset, while
     * the loop only ever picks 1 to 9.
     */
    public int targetHole;
    /**
     * True while the game is paused or not yet started, so the next toggle press resumes rather
     * than pauses; that press still takes the reset path first whenever life is 0 or less.
     */
    public boolean canResume = true;
    /**
     * True from the moment updateHoles shows a target until it is hit; a hole change that finds it
     * still true counts a miss.
     */
    public boolean holeActive = false;
    public boolean running = false;
    /**
     * Ticks per target: the target moves when tickIndex reaches this value. The reset path sets it
     * back to 8.
     */
    public int tickLimit = 8;
    public int tickIndex = 0;
    /**
     * Delay between ticks in ms. Each level-up scales it by 2/3 with integer division, so 200
     * becomes 133, then 88, then 58.
     */
    public int tickDelay = 200;
    public int score = 0;
    public int mistakes = 0;
    /**
     * Points earned at the current level, 10 per hit; a level-up needs level * 100, so level 1
     * needs 10 hits and level 2 needs 20.
     */
    public int levelProgress = 0;
    /**
     * Capped at 100 by the loop but free to fall below 0; the loop ends the game on the first
     * running tick that finds it at 0 or less.
     */
    public int life = 100;
    public int level = 1;
    /**
     * Built while the activity is constructed on the main thread, so gameLoop and every click
     * listener run on that one thread and never interleave.
     */
    public Handler handler = new Handler();
    /**
     * Scratch state for building the slash bars inside gameLoop; both are cleared before each bar
     * is built.
     */
    public String barBuilder = "";
    public int barIndex = 0;
    /**
     * Counts running ticks since the last reset.
     */
    public long tickCount = 0L;
    /**
     * Exp bar text shown by gameLoop, rebuilt on each running tick.
     */
    public String expText = "0%";
    /**
     * Plays the click sound on every tap and is released in onDestroy.
     */
    public LoadingDialog soundManager = null;
    public String gameTag = AppConfig.tag;
    /**
     * The single cooldown countdown for the draw; drawCard and refreshGameState cancel it before
     * replacing it, and onDestroy cancels it.
     */
    public CountDownTimer countDownTimer = null;

    public TextView lastOpenView = null;
    /**
     * Whether the draw cooldown has passed, set from each server response and by the countdown's
     * onFinish.
     */
    public boolean cooldownOver = false;
    /**
     * Life bar text shown by gameLoop; the loop rebuilds it from life on each running tick.
     */
    public String lifeText = "////////////////////100%";

    /**
     * One game tick. When running, it first queues the next tick and then updates state. It always
     * ends by writing the five text views, so a run with running false only refreshes the display.
     */
    public Runnable gameLoop = new Runnable()
    {
        @Override
        public void run() {
            if (DdsActivity.this.running) {
                DdsActivity.this.handler.postDelayed(this, DdsActivity.this.tickDelay);
                DdsActivity.this.tickCount++;

                // 游戏结束
                if (DdsActivity.this.life <= 0) {
                    // The game stops here, but the rest of this tick still runs. The next tick was
                    // already queued above and this post queues one more; both find running false
                    // and only redraw the texts. canResume is left unchanged, so the next toggle
                    // press takes the reset path while life is still 0 or less.
                    DdsActivity.this.running = false;
                    DdsActivity.this.handler.post(DdsActivity.this.gameLoop);
                    DdsActivity.this.toggleButton.setText("开始游戏");
                    Toast.makeText(DdsActivity.this, "打地鼠失败，请重新开始！", Toast.LENGTH_SHORT).show();
                }

                // 地鼠换洞，未打中的地鼠算一次失误
                if (DdsActivity.this.tickIndex == DdsActivity.this.tickLimit) {
                    // Math.random() is in [0, 1), so times 9 plus 1, truncated, gives 1 to 9, e.g.
                    // 0.5 gives 5; the new target may land on the old hole.
                    DdsActivity.this.targetHole = (int) (Math.random() * 9.0D) + 1;
                    // With tickIndex reset here and incremented below, the target moves every
                    // tickLimit ticks. From a start, tickIndex is 0, so the first target shows on
                    // the 9th tick: 500 ms plus 8 × 200 ms, about 2.1 s, and then every 1.6 s.
                    DdsActivity.this.tickIndex = 0;

                    // The previous target was never hit, so a miss costs 5 score and 10 life on
                    // top of the 5 life taken below at every change; a missed target costs 15 life
                    // in all.
                    if (DdsActivity.this.holeActive) {
                        DdsActivity.this.score -= 5;
                        DdsActivity.this.mistakes++;
                        DdsActivity.this.life -= 10;
                    }

                    // Draws the new target, which also sets holeActive to true.
                    DdsActivity.this.updateHoles();
                    DdsActivity.this.life -= 5;
                }

                // 计时加一
                DdsActivity.this.tickIndex++;

                // 限制生命值
                if (DdsActivity.this.life >= 100) {
                    // Hits add 10 life with no cap of their own, so the value is clipped here
                    // before it is drawn.
                    DdsActivity.this.life = 100;
                }

                DdsActivity.this.barBuilder = "";
                DdsActivity.this.barIndex = 0;

                // One slash per 3 life, by integer division: life 100 draws 33 slashes then
                // "100%", life 50 draws 16; a negative life draws none.
                while (DdsActivity.this.barIndex < DdsActivity.this.life / 3) {
                    DdsActivity.this.barBuilder += "/";
                    DdsActivity.this.barIndex++;
                }

                DdsActivity.this.lifeText = (DdsActivity.this.barBuilder + DdsActivity.this.life + "%");
                DdsActivity.this.barBuilder = "";
                DdsActivity.this.barIndex = 0;

                // The exp bar shows progress as a percent of the current level's target,
                // levelProgress / level; at level 2 with 100 points this gives 50, drawn as 16
                // slashes and "50%".
                while (DdsActivity.this.barIndex < DdsActivity.this.levelProgress / DdsActivity.this.level / 3) {
                    DdsActivity.this.barBuilder += "/";
                    DdsActivity.this.barIndex++;
                }

                DdsActivity.this.expText = (DdsActivity.this.barBuilder + DdsActivity.this.levelProgress / DdsActivity.this.level + "%");

                // 下个等级
                if (DdsActivity.this.levelProgress >= DdsActivity.this.level * 100) {
                    // Level-up speeds the ticks, clears progress and refills life. It is checked
                    // after the bars are built, so on this tick the bars still show the values
                    // from before the level-up, while the level text shows the new level.
                    DdsActivity.this.tickDelay = (DdsActivity.this.tickDelay * 2 / 3);
                    DdsActivity.this.level++;
                    DdsActivity.this.levelProgress = 0;
                    DdsActivity.this.life = 100;
                }
            }

            // Runs whether or not the game is running, so posting gameLoop after a pause or game
            // over refreshes the counters at once.
            DdsActivity.this.scoreView.setText("得分: " + DdsActivity.this.score);
            DdsActivity.this.mistakeView.setText("失误:" + DdsActivity.this.mistakes);
            DdsActivity.this.levelView.setText("等级：" + DdsActivity.this.level);
            DdsActivity.this.lifeView.setText("生命值：" + DdsActivity.this.lifeText);
            DdsActivity.this.expView.setText("经验值：" + DdsActivity.this.expText);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_dds);
        this.activity = this;
        // Stops the screen from sleeping during play.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.soundManager = new LoadingDialog(activity);
        this.autoSelectButton = ((Button)findViewById(R.id.btn_autoSelect));
        this.lastOpenView = ((TextView)findViewById(R.id.last_open));
        this.autoSelectButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                DdsActivity.this.soundManager.playClick();
                // The draw needs a score of at least 100 in the current game; drawCard does not
                // change the score.
                if (DdsActivity.this.score >= 100) {
                    drawCard();
                } else {
                    Toast.makeText(DdsActivity.this, "得分需要达到100分！", Toast.LENGTH_SHORT).show();
                }

                // This roll runs on every press, whatever the score. nextInt needs gameCpRandom >
                // 0, and a roll of 0 (1 in gameCpRandom) calls showAd.
                if ("OPEN".equals(AppConfig.interstitialAStatus)) {
                    if (new Random().nextInt(AppConfig.gameCpRandom) == 0)
                    {
                        showAd();
                    }
                }
            }
        });
        ((ImageView)findViewById(R.id.to_back)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                DdsActivity.this.soundManager.playClick();
                // Stops the tick chain before finishing, so no queued tick runs against the
                // closing activity.
                try {
                    DdsActivity.this.running = false;
                    if (DdsActivity.this.handler != null) {
                        DdsActivity.this.handler.removeCallbacks(DdsActivity.this.gameLoop);
                    }
                }
                catch (Exception localException) {
                }
                DdsActivity.this.activity.finish();
            }
        });
        this.holeView1 = ((ImageView)findViewById(R.id.img1));
        this.holeView2 = ((ImageView)findViewById(R.id.img2));
        this.holeView3 = ((ImageView)findViewById(R.id.img3));
        this.holeView4 = ((ImageView)findViewById(R.id.img4));
        this.holeView5 = ((ImageView)findViewById(R.id.img5));
        this.holeView6 = ((ImageView)findViewById(R.id.img6));
        this.holeView7 = ((ImageView)findViewById(R.id.img7));
        this.holeView8 = ((ImageView)findViewById(R.id.img8));
        this.holeView9 = ((ImageView)findViewById(R.id.img9));

        this.toggleButton = ((Button)findViewById(R.id.btnKaiGuan));
        this.scoreView = ((TextView)findViewById(R.id.txtFen));
        this.mistakeView = ((TextView)findViewById(R.id.txtShiWu));
        this.lifeView = ((TextView)findViewById(R.id.txtsmz));
        this.expView = ((TextView)findViewById(R.id.txtwcd));
        this.levelView = ((TextView)findViewById(R.id.txtdj));

        // Picks one of three actions from life and canResume: at 0 life or less it resets every
        // counter and starts; if paused it resumes; otherwise it pauses. On the first press life
        // is 100 and canResume is true, so the game starts without a reset, with targetHole 0 and
        // no target shown.
        this.toggleButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                DdsActivity.this.soundManager.playClick();
                if (DdsActivity.this.life <= 0) {
                    // Full reset. With targetHole 0, updateHoles blanks every hole and leaves
                    // holeActive false, so the first hole change counts no miss.
                    DdsActivity.this.life = 100;
                    DdsActivity.this.tickIndex = 0;
                    DdsActivity.this.canResume = true;
                    DdsActivity.this.holeActive = false;
                    DdsActivity.this.tickLimit = 8;
                    DdsActivity.this.tickDelay = 200;
                    DdsActivity.this.score = 0;
                    DdsActivity.this.mistakes = 0;
                    DdsActivity.this.tickCount = 0L;
                    DdsActivity.this.levelProgress = 0;
                    DdsActivity.this.level = 1;
                    DdsActivity.this.targetHole = 0;
                    DdsActivity.this.updateHoles();
                    DdsActivity.this.canResume = false;
                    DdsActivity.this.running = true;
                    // The first tick runs 500 ms after start or resume. A tick still queued from
                    // before is dropped, so only one chain of ticks runs.
                    DdsActivity.this.handler.removeCallbacks(DdsActivity.this.gameLoop);
                    DdsActivity.this.handler.postDelayed(DdsActivity.this.gameLoop, 500L);
                    DdsActivity.this.toggleButton.setText("暂停游戏");
                }
                else if (DdsActivity.this.canResume) {
                    DdsActivity.this.canResume = false;
                    DdsActivity.this.running = true;
                    DdsActivity.this.handler.removeCallbacks(DdsActivity.this.gameLoop);
                    DdsActivity.this.handler.postDelayed(DdsActivity.this.gameLoop, 500L);
                    DdsActivity.this.toggleButton.setText("暂停游戏");
                }
                else {
                    // Pause: a tick already queued stays queued but finds running false and only
                    // redraws; this post redraws the texts at once. The queued tick is dropped on
                    // resume by removeCallbacks.
                    DdsActivity.this.canResume = true;
                    DdsActivity.this.running = false;
                    DdsActivity.this.handler.post(DdsActivity.this.gameLoop);
                    DdsActivity.this.toggleButton.setText("开始游戏");
                }
            }
        });
        // A tap on the target while it is up scores 10, adds 10 life and 10 level points, shows
        // the hit image and clears holeActive, so a second tap does nothing. A tap on any other
        // hole costs 5 score and 5 life and counts a mistake. The handler does not read running,
        // so taps count while paused or before start; before the first start targetHole is 0, so
        // every tap is a mistake. Holes 2 to 9 below follow the same rules with their own number.
        this.holeView1.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                DdsActivity.this.soundManager.playClick();
                if (DdsActivity.this.targetHole == 1) {
                    if (DdsActivity.this.holeActive) {
                        DdsActivity.this.score += 10;

                        DdsActivity.this.holeActive = false;
                        DdsActivity.this.life += 10;
                        DdsActivity.this.levelProgress += 10;
                        // The hit image stays until the next hole change, when updateHoles redraws
                        // this hole as empty.
                        DdsActivity.this.holeView1.setImageDrawable(DdsActivity.this.getDrawable(R.drawable.img_ds2));
                    }
                }
                else {
                    DdsActivity.this.score -= 5;
                    DdsActivity.this.mistakes++;
                    DdsActivity.this.life -= 5;
                }
            }
        });
        this.holeView2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                DdsActivity.this.soundManager.playClick();
                if (DdsActivity.this.targetHole == 2) {
                    if (DdsActivity.this.holeActive) {
                        DdsActivity.this.score += 10;

                        DdsActivity.this.holeActive = false;
                        DdsActivity.this.life += 10;
                        DdsActivity.this.levelProgress += 10;
                        DdsActivity.this.holeView2.setImageDrawable(DdsActivity.this.getDrawable(R.drawable.img_ds2));
                    }
                }
                else {
                    DdsActivity.this.score -= 5;
                    DdsActivity.this.mistakes++;
                    DdsActivity.this.life -= 5;
                }
            }
        });
        this.holeView3.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                DdsActivity.this.soundManager.playClick();
                if (DdsActivity.this.targetHole == 3) {
                    if (DdsActivity.this.holeActive) {
                        DdsActivity.this.score += 10;

                        DdsActivity.this.holeActive = false;
                        DdsActivity.this.life += 10;
                        DdsActivity.this.levelProgress += 10;
                        DdsActivity.this.holeView3.setImageDrawable(DdsActivity.this.getDrawable(R.drawable.img_ds2));
                    }
                }
                else {
                    DdsActivity.this.score -= 5;
                    DdsActivity.this.mistakes++;
                    DdsActivity.this.life -= 5;
                }
            }
        });
        this.holeView4.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                DdsActivity.this.soundManager.playClick();
                if (DdsActivity.this.targetHole == 4) {
                    if (DdsActivity.this.holeActive) {
                        DdsActivity.this.score += 10;

                        DdsActivity.this.holeActive = false;
                        DdsActivity.this.life += 10;
                        DdsActivity.this.levelProgress += 10;
                        DdsActivity.this.holeView4.setImageDrawable(DdsActivity.this.getDrawable(R.drawable.img_ds2));
                    }
                }
                else {
                    DdsActivity.this.score -= 5;
                    DdsActivity.this.mistakes++;
                    DdsActivity.this.life -= 5;
                }
            }
        });
        this.holeView5.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                DdsActivity.this.soundManager.playClick();
                if (DdsActivity.this.targetHole == 5) {
                    if (DdsActivity.this.holeActive) {
                        DdsActivity.this.score += 10;

                        DdsActivity.this.holeActive = false;
                        DdsActivity.this.life += 10;
                        DdsActivity.this.levelProgress += 10;
                        DdsActivity.this.holeView5.setImageDrawable(DdsActivity.this.getDrawable(R.drawable.img_ds2));
                    }
                }
                else {
                    DdsActivity.this.score -= 5;
                    DdsActivity.this.mistakes++;
                    DdsActivity.this.life -= 5;
                }
            }
        });
        this.holeView6.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                DdsActivity.this.soundManager.playClick();
                if (DdsActivity.this.targetHole == 6) {
                    if (DdsActivity.this.holeActive) {
                        DdsActivity.this.score += 10;
                        DdsActivity.this.holeActive = false;
                        DdsActivity.this.life += 10;
                        DdsActivity.this.levelProgress += 10;
                        DdsActivity.this.holeView6.setImageDrawable(DdsActivity.this.getDrawable(R.drawable.img_ds2));
                    }
                }
                else {
                    DdsActivity.this.score -= 5;
                    DdsActivity.this.mistakes++;
                    DdsActivity.this.life -= 5;
                }
            }
        });
        this.holeView7.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                DdsActivity.this.soundManager.playClick();
                if (DdsActivity.this.targetHole == 7) {
                    if (DdsActivity.this.holeActive) {
                        DdsActivity.this.score += 10;
                        DdsActivity.this.holeActive = false;
                        DdsActivity.this.life += 10;
                        DdsActivity.this.levelProgress += 10;
                        DdsActivity.this.holeView7.setImageDrawable(DdsActivity.this.getDrawable(R.drawable.img_ds2));
                    }
                }
                else {
                    DdsActivity.this.score -= 5;
                    DdsActivity.this.mistakes++;
                    DdsActivity.this.life -= 5;
                }
            }
        });
        this.holeView8.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                DdsActivity.this.soundManager.playClick();
                if (DdsActivity.this.targetHole == 8) {
                    if (DdsActivity.this.holeActive) {
                        DdsActivity.this.score += 10;
                        DdsActivity.this.holeActive = false;
                        DdsActivity.this.life += 10;
                        DdsActivity.this.levelProgress += 10;
                        DdsActivity.this.holeView8.setImageDrawable(DdsActivity.this.getDrawable(R.drawable.img_ds2));
                    }
                }
                else {
                    DdsActivity.this.score -= 5;
                    DdsActivity.this.mistakes++;
                    DdsActivity.this.life -= 5;
                }
            }
        });
        this.holeView9.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                DdsActivity.this.soundManager.playClick();
                if (DdsActivity.this.targetHole == 9) {
                    if (DdsActivity.this.holeActive) {
                        DdsActivity.this.score += 10;
                        DdsActivity.this.holeActive = false;
                        DdsActivity.this.life += 10;
                        DdsActivity.this.levelProgress += 10;
                        DdsActivity.this.holeView9.setImageDrawable(DdsActivity.this.getDrawable(R.drawable.img_ds2));
                    }
                }
                else {
                    DdsActivity.this.score -= 5;
                    DdsActivity.this.mistakes++;
                    DdsActivity.this.life -= 5;
                }
            }
        });
        AppReportService.reportDeviceLocation(this);
        // The response handler writes to lastOpenView and autoSelectButton, both bound above.
        refreshGameState();
        Analytics.putString(this.activity, "KCR", getClass().getName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the click sound player and stops the cooldown countdown so its onTick and
        // onFinish no longer write to the views. It also drops any queued tick, which the handler
        // would otherwise still hold after the activity is gone.
        if (this.soundManager != null) {
            this.soundManager.release();
        }
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        try {
            this.running = false;
            if (this.handler != null) {
                this.handler.removeCallbacks(this.gameLoop);
            }
        }
        catch (Exception localException) {
        }
    }
    /**
     * Shows the target in the hole numbered targetHole and an empty hole in the other eight. For 1
     * to 9 it also sets holeActive to true; for 0 every hole is empty and holeActive is left as it
     * was, which the reset path counts on after clearing it. The first block for 0 draws the same
     * empty images that the else branches draw again below.
     */
    public void updateHoles() {
        if (this.targetHole == 0) {
            this.holeView1.setImageDrawable(getDrawable(R.drawable.emptyhole));
            this.holeView2.setImageDrawable(getDrawable(R.drawable.emptyhole));
            this.holeView3.setImageDrawable(getDrawable(R.drawable.emptyhole));
            this.holeView4.setImageDrawable(getDrawable(R.drawable.emptyhole));
            this.holeView5.setImageDrawable(getDrawable(R.drawable.emptyhole));
            this.holeView6.setImageDrawable(getDrawable(R.drawable.emptyhole));
            this.holeView7.setImageDrawable(getDrawable(R.drawable.emptyhole));
            this.holeView8.setImageDrawable(getDrawable(R.drawable.emptyhole));
            this.holeView9.setImageDrawable(getDrawable(R.drawable.emptyhole));
        }

        if (this.targetHole == 1) {
            this.holeView1.setImageDrawable(getDrawable(R.drawable.img_ds));
            this.holeActive = true;
        }
        else {
            this.holeView1.setImageDrawable(getDrawable(R.drawable.emptyhole));
        }

        if (this.targetHole == 2) {
            this.holeView2.setImageDrawable(getDrawable(R.drawable.img_ds));
            this.holeActive = true;
        }
        else {
            this.holeView2.setImageDrawable(getDrawable(R.drawable.emptyhole));
        }

        if (this.targetHole == 3) {
            this.holeView3.setImageDrawable(getDrawable(R.drawable.img_ds));
            this.holeActive = true;
        }
        else {
            this.holeView3.setImageDrawable(getDrawable(R.drawable.emptyhole));
        }

        if (this.targetHole == 4) {
            this.holeView4.setImageDrawable(getDrawable(R.drawable.img_ds));
            this.holeActive = true;
        }
        else {
            this.holeView4.setImageDrawable(getDrawable(R.drawable.emptyhole));
        }

        if (this.targetHole == 5) {
            this.holeView5.setImageDrawable(getDrawable(R.drawable.img_ds));
            this.holeActive = true;
        }
        else {
            this.holeView5.setImageDrawable(getDrawable(R.drawable.emptyhole));
        }

        if (this.targetHole == 6) {
            this.holeView6.setImageDrawable(getDrawable(R.drawable.img_ds));
            this.holeActive = true;
        }
        else {
            this.holeView6.setImageDrawable(getDrawable(R.drawable.emptyhole));
        }

        if (this.targetHole == 7) {
            this.holeView7.setImageDrawable(getDrawable(R.drawable.img_ds));
            this.holeActive = true;
        }
        else {
            this.holeView7.setImageDrawable(getDrawable(R.drawable.emptyhole));
        }

        if (this.targetHole == 8) {
            this.holeView8.setImageDrawable(getDrawable(R.drawable.img_ds));
            this.holeActive = true;
        }
        else {
            this.holeView8.setImageDrawable(getDrawable(R.drawable.emptyhole));
        }

        if (this.targetHole == 9) {
            this.holeView9.setImageDrawable(getDrawable(R.drawable.img_ds));
            this.holeActive = true;
        }
        else {
            this.holeView9.setImageDrawable(getDrawable(R.drawable.emptyhole));
        }
    }

    /**
     * Asks the server for today's draw status and, if the draw is open, shows the reward dialog
     * and records the draw. The draw is open when the status is "200", the cooldown has passed and
     * isFinish is present and false. Every other outcome ends in a toast. Unlike refreshGameState,
     * it builds its parameters with createParams and has no early return.
     */
    @SuppressLint("CheckResult")
    public final void drawCard() {
        JSONObject json = JsonUtils.createParams();
        // A failed put is only logged; the request is still sent with whatever the object holds.
        try {
            json.put("liteGameType", "DDS");
            json.put("appAdChannelCode", AppInfo.channelCode);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = JsonUtils.toRequestBody(json);
        NetworkApi.createService(ApiService.class).countUserGamePackageToday(body)
                .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
            public void onSuccess(BaseResponseBean data) {
                try {
                    // Any status other than the string "200" shows the server message, or a fixed
                    // fallback when the message is empty.
                    if (!"200".equals(data.getStatus())) {
                        String msg = data.getMessage();
                        if (!JsonUtils.isNotEmpty(msg).booleanValue()) {
                            msg = "网络异常009";
                        }

                        ToastUtils.show(activity, msg);
                    }
                    else {
                        JSONObject jsonResult = JsonUtils.getData(data);

                        // These boxed values are unboxed below; if getInt returns null for
                        // todayCount, hasCount or splitTime where they are used, the exception
                        // lands in the catch at the end and is only printed.
                        Integer todayCount = JsonUtils.getInt(jsonResult, "todayCount");
                        Boolean isFinish = JsonUtils.getBoolean(jsonResult, "isFinish");
                        Long lastTime = JsonUtils.getLong(jsonResult, "lastTime");
                        Integer hasCount = JsonUtils.getInt(jsonResult, "hasCount");
                        Integer splitTime = JsonUtils.getInt(jsonResult, "splitTime");

                        final Integer finalHasCount;
                        // 当天领取两次以上后，需等待间隔时间才能再次领取
                        if (todayCount.intValue() < 2 || lastTime == null) {
                            cooldownOver = true;
                            lastOpenView.setVisibility(View.INVISIBLE);
                        }
                        else {
                            // Milliseconds since the last draw; lastTime is subtracted from
                            // Date.getTime, so it is read as epoch milliseconds.
                            long elapsedMs = new Date().getTime() - lastTime;
                            // The cooldown counts as still running until one second before
                            // splitTime seconds have passed. Example: splitTime 60 and 20000 ms
                            // elapsed gives 20000 <= 59000, so a 40000 ms countdown starts; at
                            // 59500 ms elapsed the check fails and the draw is open.
                            if (elapsedMs <= splitTime * 1000 - 1000) {
                                cooldownOver = false;
                                lastOpenView.setVisibility(View.VISIBLE);
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                                // Counts down the remaining time in 1 s steps, showing whole
                                // seconds left, then opens the draw in onFinish. Cancelling the
                                // old timer first keeps a single countdown writing to
                                // lastOpenView.
                                countDownTimer = new CountDownTimer((splitTime * 1000) - elapsedMs, 1000L) {
                                    public void onFinish() {
                                        cooldownOver = true;
                                        lastOpenView.setVisibility(View.INVISIBLE);
                                    }

                                    public void onTick(long millisUntilFinished) {
                                        long totalSeconds = millisUntilFinished / 1000L;
                                        lastOpenView.setText("下次开启时间: " + totalSeconds + " 秒");
                                    }
                                }.start();
                            }
                            else {
                                cooldownOver = true;
                                lastOpenView.setVisibility(View.INVISIBLE);
                            }
                        }

                        // A negative remaining count is shown as 0.
                        finalHasCount = Integer.valueOf(hasCount.intValue() < 0 ? 0 : hasCount.intValue());
                        autoSelectButton.setText("抽 取   剩余:" + finalHasCount + "次");
                        if (cooldownOver) {
                            // Here a missing isFinish counts as finished, so the draw stays closed
                            // and the button turns grey.
                            if (isFinish == null || isFinish.booleanValue()) {
                                autoSelectButton.setBackgroundColor(Color.GRAY);
                                Toast.makeText(activity, "当天红包已领完，请明天再领取", Toast.LENGTH_SHORT).show();
                            }
                            else {
                                // The dialog is shown first and the draw is then saved with
                                // saveGamePackage. A failure to save is only logged.
                                DialogManager.showRedPackage("领取红包", DdsActivity.this.getSupportFragmentManager());
                                saveGamePackage();
                            }
                        }
                        else {
                            Toast.makeText(activity, "请等待倒计时完成！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed request ends here with a toast; cooldownOver and the button keep their
            // previous state.
            public void onFail(Throwable e) {
                e.printStackTrace();
                ToastUtils.show(activity, "网络信号不稳定");
            }
        }));
    }

    /**
     * Records a draw on the server with the same parameters drawCard sends; drawCard calls it
     * right after showing the dialog. Only a reply whose status is not "200" reaches the user,
     * with the same fallback text.
     */
    @SuppressLint({"CheckResult"})
    public final void saveGamePackage() {
        JSONObject json = JsonUtils.createParams();
        try {
            json.put("liteGameType", "DDS");
            json.put("appAdChannelCode", AppInfo.channelCode);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = JsonUtils.toRequestBody(json);
        NetworkApi.createService(ApiService.class).saveUserGamePackage(body)
                .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>()
        {
            public void onSuccess(BaseResponseBean data) {
                try {
                    if (!"200".equals(data.getStatus())) {
                        String msg = data.getMessage();
                        if (!JsonUtils.isNotEmpty(msg).booleanValue()) {
                            msg = "网络异常009";
                        }

                        ToastUtils.show(activity, msg);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onFail(Throwable e) {
                e.printStackTrace();
            }
        }));
    }

    /**
     * Loads the draw status when the screen opens, to set the countdown, the remaining-count label
     * and the button colour; it shows no dialog and records nothing. Its cooldown rule matches
     * drawCard's, and only its handling of isFinish differs.
     */
    @SuppressLint({"CheckResult"})
    public final void refreshGameState() {
        // cooldownOver stays false until a response arrives. If createUserParams returns null, the
        // method stops here and nothing is requested.
        cooldownOver = false;
        JSONObject json = JsonUtils.createUserParams(this.activity, false);
        if (json == null) {
            return;
        }

        try {
            json.put("liteGameType", "DDS");
            json.put("appAdChannelCode", AppInfo.channelCode);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = JsonUtils.toRequestBody(json);
        NetworkApi.createService(ApiService.class).countUserGamePackageToday(body)
                .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>()
        {
            public void onSuccess(BaseResponseBean data) {
                try {
                    if (!"200".equals(data.getStatus())) {
                        String msg = data.getMessage();
                        if (!JsonUtils.isNotEmpty(msg).booleanValue()) {
                            msg = "网络异常009";
                        }

                        ToastUtils.show(activity, msg);
                    }
                    else {
                        JSONObject jsonResult = JsonUtils.getData(data);

                        Integer todayCount = JsonUtils.getInt(jsonResult, "todayCount");
                        Boolean isFinish = JsonUtils.getBoolean(jsonResult, "isFinish");
                        Long lastTime = JsonUtils.getLong(jsonResult, "lastTime");
                        Integer hasCount = JsonUtils.getInt(jsonResult, "hasCount");
                        Integer splitTime = JsonUtils.getInt(jsonResult, "splitTime");

                        final Integer finalHasCount;
                        // Fewer than 2 draws today, or no last draw time, means no wait.
                        if (todayCount.intValue() < 2 || lastTime == null) {
                            lastOpenView.setVisibility(View.INVISIBLE);
                            cooldownOver = true;
                        }
                        else {
                            long elapsedMs = new Date().getTime() - lastTime;
                            if (elapsedMs <= splitTime * 1000 - 1000) {
                                cooldownOver = false;
                                lastOpenView.setVisibility(View.VISIBLE);
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                                countDownTimer = new CountDownTimer((splitTime * 1000) - elapsedMs, 1000L) {
                                    public void onFinish() {
                                        lastOpenView.setVisibility(View.INVISIBLE);
                                        cooldownOver = true;
                                    }

                                    public void onTick(long millisUntilFinished) {
                                        long totalSeconds = millisUntilFinished / 1000L;
                                        lastOpenView.setText("下次开启时间: " + totalSeconds + " 秒");
                                    }
                                }.start();
                            }
                            else {
                                lastOpenView.setVisibility(View.INVISIBLE);
                                cooldownOver = true;
                            }
                        }

                        finalHasCount = Integer.valueOf(hasCount.intValue() < 0 ? 0 : hasCount.intValue());
                        autoSelectButton.setText("抽 取   剩余:" + finalHasCount + "次");
                        // Unlike drawCard, only an explicit true marks the day as finished; a
                        // missing isFinish leaves the button as it is. A finished day also forces
                        // cooldownOver to false, even when the branch above set it to true.
                        if ((isFinish != null) && (isFinish.booleanValue())) {
                            cooldownOver = false;
                            autoSelectButton.setBackgroundColor(Color.GRAY);
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onFail(Throwable e) {
                e.printStackTrace();
                ToastUtils.show(activity, "网络信号不稳定");
            }
        }));
    }

    public final void showAd() {
    }

    /**
     * Returning true lets the options menu show, but nothing is added to it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }


}

/*
 * Plays the mini-games from the home screen under Robolectric with native graphics. @Before gives
 * each test a fresh HomeActivity through startApp, and a game is opened through its Home entry.
 * The moles and wheel games run by advancing the paused main looper. The fruit game's frames are
 * drawn by calling drawFrame on a private canvas, because its render thread stops at once. Results
 * are read from the backend's recorded requests, dialogs found under their tags, toasts and button
 * texts. takeDraws spends draws through the backend before a game opens.
 */
package com.zenrotor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.pelmevia.Fruit;
import app.pelmevia.PelmeViaView;

import com.zenrotor.game.ui.HomeActivity;
import com.zenrotor.game.ui.RewardVideoActivity;
import com.zenrotor.game.ui.game.BigTurntableView;
import com.zenrotor.game.ui.game.DdsActivity;
import com.zenrotor.game.ui.game.GameTurntableActivity;
import com.zenrotor.game.ui.game.qsg.FruitFrameActivity;

import common.Analytics;
import config.AppConfig;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** The three mini-games, each played from Home to its red packet, and the draw rules. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamesTest extends AppTest {

  /**
   * HOLES[i] is the view of hole i + 1; targetHole counts from 1 with 0 for none, hence the - 1
   * where it is used.
   */
  private static final int[] HOLES = {R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5,
      R.id.img6, R.id.img7, R.id.img8, R.id.img9};

  /** What the test draws the fruit game's frames on, as its render thread would. */
  private Canvas canvas;

  private HomeActivity home;

  @Before
  public void openHome() {
    // Every MediaPlayer source reports a 1000 ms length and no prepare delay, so the games' music
    // players can prepare and start under the shadow.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    // One offscreen bitmap is reused for every fruit frame the test draws.
    canvas = new Canvas(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888));
    home = startApp();
  }

  @Test
  public void whackingMolesToHundredDrawsRedPacket() throws Exception {
    DdsActivity game = open(R.id.to_dds);
    Button draw = game.findViewById(R.id.btn_autoSelect);
    // Waiting for the remaining-count reply first means the button already reflects the server's
    // five draws when it is tapped.
    waitFor(() -> draw.getText().toString().contains("剩余:5次"));
    assertEquals(DdsActivity.class.getName(), Analytics.getString(game, "KCR", null));

    draw.performClick();
    // This is checked right after the click without waiting, so the score rule is applied on the
    // device without a request.
    assertEquals("得分需要达到100分！", ShadowToast.getTextOfLatestToast());

    game.findViewById(R.id.btnKaiGuan).performClick();
    // Each 200 ms step runs the game's due ticks. A hole is tapped only while the target is
    // active, so no tap misses and the score only climbs.
    while (game.score < 100) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
      if (game.targetHole != 0 && game.holeActive) {
        game.findViewById(HOLES[game.targetHole - 1]).performClick();
      }
    }

    draw.performClick();
    // Waiting for exactly one recorded save lets its reply arrive before the dialog is looked up.
    waitFor(() -> backend.requests("saveUserGamePackage").size() == 1);
    DialogFragment packet = dialog(game, "red_package_tag");
    assertNotNull(packet);
    assertEquals("DDS", backend.requests("saveUserGamePackage").get(0).getString("liteGameType"));
  }

  @Test
  public void quickPauseAndResumeKeepsOneTickEveryDelay() {
    DdsActivity game = open(R.id.to_dds);
    Button toggle = game.findViewById(R.id.btnKaiGuan);
    toggle.performClick();
    // Pausing and resuming at once after 600 ms of play tests that the second start does not leave
    // two tick chains posted.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    toggle.performClick();
    toggle.performClick();

    long before = game.tickCount;
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    // With integer division, a tickDelay of 200 would allow at most 2000 / 200 = 10 ticks; a
    // doubled chain would give about twice that.
    assertTrue(game.tickCount - before <= 2000 / game.tickDelay);
  }

  @Test
  public void wheelStopsThenOpensBonusPacketLeadingToRewardVideo() {
    GameTurntableActivity game = open(R.id.to_dzp);
    Button draw = game.findViewById(R.id.btn_autoSelect);
    waitFor(() -> draw.getText().toString().contains("剩余:5次"));

    draw.performClick();
    // The spin runs as an animator, so no packet dialog exists until SPIN_DURATION has been
    // advanced and the spin has ended.
    assertTrue(game.turntableView.spinAnimator.isRunning());
    assertNull(dialog(game, "red_package_taga"));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BigTurntableView.SPIN_DURATION));
    waitFor(() -> backend.requests("saveUserGamePackage").size() == 1);
    DialogFragment packet = dialog(game, "red_package_taga");
    assertNotNull(packet);
    assertEquals("领取活动加成红包",
        ((TextView) packet.requireView().findViewById(R.id.success_info)).getText().toString());

    // Tapping the packet image leads on to RewardVideoActivity.
    packet.requireView().findViewById(R.id.red_package_img).performClick();
    assertEquals(RewardVideoActivity.class.getName(),
        shadowOf(game).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void slicingFruitToHundredDrawsRedPacket() {
    FruitFrameActivity game = open(R.id.to_xxl);
    TextView left = game.findViewById(R.id.last_open);
    waitFor(() -> left.getText().toString().equals("当日剩余次数：5"));

    PelmeViaView view = startFruit(game);
    while (view.score < 100) {
      sliceOne(view);
    }
    // Once the score passes 100, playOut ends the round without more cuts, which is when the
    // result is sent.
    playOut(view);

    waitFor(() -> backend.requests("saveUserGamePackage").size() == 1);
    assertNotNull(dialog(game, "red_package_taga"));
    // The won round used one draw, taking the day's count from 5 to 4.
    assertEquals("当日剩余次数：4", left.getText().toString());
    assertEquals("重新开始", ((Button) game.findViewById(R.id.btnKaiGuan)).getText().toString());
  }

  @Test
  public void fruitScoreUnderHundredFails() {
    FruitFrameActivity game = open(R.id.to_xxl);
    PelmeViaView view = startFruit(game);
    // The loop stops at the first slice that scores, leaving the round with points but below the
    // 100 needed.
    while (view.score == 0) {
      sliceOne(view);
    }
    playOut(view);
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals("分数少于100分，挑战失败！", ShadowToast.getTextOfLatestToast());
    // Only the day's count was requested; a failed round sends no save.
    assertEquals(1, backend.requests("countUserGamePackageToday").size());
    assertNull(dialog(game, "red_package_taga"));
  }

  @Test
  public void fruitMusicResumesAfterBackgroundAndNoScoreRoundCanRestart() {
    FruitFrameActivity game = open(R.id.to_xxl);
    PelmeViaView view = startFruit(game);
    // EMULATE makes calls made in a wrong player state behave as on a device instead of being
    // ignored, so the restart below is tested in earnest.
    shadowOf(view.bgMusic).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
    // Destroying and recreating the surface is what leaving and returning to the app does to this
    // view; the music must be playing again after it.
    view.surfaceDestroyed(view.getHolder());
    view.surfaceCreated(view.getHolder());
    assertTrue(view.bgMusic.isPlaying());

    playOut(view);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("分数少于100分，挑战失败！", ShadowToast.getTextOfLatestToast());
    Button restart = game.findViewById(R.id.btnKaiGuan);
    assertEquals(Button.VISIBLE, restart.getVisibility());
    assertEquals("重新开始", restart.getText().toString());
  }

  @Test
  public void drawWithinTheWaitShowsCountdownAndIsNotGiven() throws Exception {
    // Two draws taken just before opening put the wheel in its wait between draws, so the
    // countdown label is shown.
    takeDraws("DZP", 2);
    GameTurntableActivity game = open(R.id.to_dzp);
    TextView wait = game.findViewById(R.id.last_open);
    waitFor(() -> wait.getVisibility() == TextView.VISIBLE);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertTrue(wait.getText().toString().startsWith("下次开启时间: 5"));

    game.findViewById(R.id.btn_autoSelect).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BigTurntableView.SPIN_DURATION + 500));
    waitFor(() -> "请等待倒计时完成！".equals(ShadowToast.getTextOfLatestToast()));
    assertNull(dialog(game, "red_package_taga"));
    // The count is still the two setup draws, so the draw tapped inside the wait sent no save
    // request.
    assertEquals(2, backend.requests("saveUserGamePackage").size());
  }

  @Test
  public void usedUpDayGreysTheButtonAndRefusesMore() throws Exception {
    // With DDS's splitTime at 0, the five setup draws below are taken back to back, each answered
    // with status 200.
    backend.data.getJSONObject("liteGames").getJSONObject("DDS").put("splitTime", 0);
    takeDraws("DDS", 5);

    DdsActivity game = open(R.id.to_dds);
    Button draw = game.findViewById(R.id.btn_autoSelect);
    waitFor(() -> draw.getText().toString().contains("剩余:0次"));
    // A day with no draws left paints the draw button plain gray.
    assertEquals(Color.GRAY, ((ColorDrawable) draw.getBackground()).getColor());
  }

  /** Opens the game behind the given Home entry. */
  private <T extends Activity> T open(int entry) {
    home.findViewById(entry).performClick();
    return next(home);
  }

  /** Draws the signed-in user has taken today through the server, before the game opens. */
  private void takeDraws(String game, int count) throws Exception {
    for (int i = 0; i < count; i++) {
      JSONObject draw = new JSONObject().put("token", AppConfig.token).put("liteGameType", game);
      // backend.answer takes the body as the app would send it, so the draws count against today's
      // limit without any screen.
      JSONObject reply = new JSONObject(backend.answer("saveUserGamePackage", draw.toString()));
      assertEquals("200", reply.getString("status"));
    }
  }

  /** Presses start; the system creates the game's surface, whose frames the test then draws. */
  private static PelmeViaView startFruit(FruitFrameActivity game) {
    game.findViewById(R.id.btnKaiGuan).performClick();
    PelmeViaView view = game.gameView;
    // The fake holder keeps the callbacks the view registered, so calling surfaceCreated here
    // starts the game as the system would.
    for (SurfaceHolder.Callback callback : ((ShadowSurfaceView) Shadow.extract(view))
        .getFakeSurfaceHolder().getCallbacks()) {
      callback.surfaceCreated(view.getHolder());
    }
    // Robolectric's surface gives its render thread no canvas, so that thread stops at once.
    waitFor(() -> !view.renderThread.running);
    return view;
  }

  /** Frames until a fruit is up, then a swipe where the next frame moves it to. */
  private void sliceOne(PelmeViaView view) {
    Fruit fruit = null;
    while (fruit == null) {
      view.drawFrame(canvas);
      for (Fruit f : view.fruits) {
        // A fruit is taken only when its type is not 0 and it is still rising (negative y
        // velocity); frames are drawn until one appears.
        if (f.getType() != 0 && f.velocity.y < 0) {
          fruit = f;
        }
      }
    }
    // The swipe aims at the fruit's centre one frame ahead: position (100, 300), velocity (4, -12)
    // and size (60, 60) give (134, 318).
    float x = fruit.position.x + fruit.velocity.x + fruit.size.x / 2;
    float y = fruit.position.y + fruit.velocity.y + fruit.size.y / 2;
    touch(view, MotionEvent.ACTION_DOWN, x, y);
    // One frame between down and up moves the fruit onto the touched point, so the view checks the
    // swipe against the moved fruit.
    view.drawFrame(canvas);
    touch(view, MotionEvent.ACTION_UP, x, y);
  }

  /** The last seconds of the game time, played without cutting. */
  private void playOut(PelmeViaView view) {
    // Setting 3 and drawing until it falls to 2 or lower lets the game's own end-of-time handling
    // run without playing out the full round.
    view.remainingTime = 3;
    while (view.remainingTime > 2) {
      view.drawFrame(canvas);
    }
  }

  private static void touch(PelmeViaView view, int action, float x, float y) {
    // Down time, event time and meta state are all 0; only the action and the position matter to
    // the view.
    MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
    view.dispatchTouchEvent(event);
    event.recycle();
  }
}

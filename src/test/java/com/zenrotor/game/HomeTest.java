/*
 * Robolectric tests that drive Home and the screens reached from it by real clicks, checking which
 * activity each control starts, what each screen shows from the test backend's seed, and which
 * requests reach that backend. Tests begin with startApp and walk from screen to screen with open,
 * which clicks a view and builds the activity that click asked for. Steps share state through the
 * static AppConfig fields, values stored with Analytics, and the backend's data and request log.
 * Some tests change backend data before startApp, so the app reads the changed value when it
 * starts.
 */
package com.zenrotor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrotor.game.adapter.MarqueeTextView;
import com.zenrotor.game.ui.AdChannelActivity;
import com.zenrotor.game.ui.ContactActivity;
import com.zenrotor.game.ui.EarnOrderActivity;
import com.zenrotor.game.ui.HomeActivity;
import com.zenrotor.game.ui.IcpActivity;
import com.zenrotor.game.ui.InitActivity;
import com.zenrotor.game.ui.JackpotActivity;
import com.zenrotor.game.ui.MyActivity;
import com.zenrotor.game.ui.PrivacyActivity;
import com.zenrotor.game.ui.QuestionActivity;
import com.zenrotor.game.ui.QuestionCollectActivity;
import com.zenrotor.game.ui.ShareIncomeActivity;
import com.zenrotor.game.ui.SystemSetActivity;
import com.zenrotor.game.ui.TargetTakeActivity;
import com.zenrotor.game.ui.TestActivity;
import com.zenrotor.game.ui.UserAgreementActivity;
import com.zenrotor.game.ui.UserQuestionSetActivity;
import com.zenrotor.game.ui.UserSystemSetActivity;
import com.zenrotor.game.ui.WalletActivity;
import com.zenrotor.game.ui.WithdrawActivity;
import com.zenrotor.game.ui.game.DdsActivity;
import com.zenrotor.game.ui.game.GameTurntableActivity;
import com.zenrotor.game.ui.game.qsg.FruitFrameActivity;

import common.Analytics;
import config.AppConfig;
import util.MusicPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Home, the My page, settings, the web pages, contact, channel builds and the plain screens. */
public class HomeTest extends AppTest {

  /** Clicks a view and builds the screen it starts. */
  private static <T extends Activity> T open(Activity from, int id) {
    // The click has to come first, because next builds the activity from the intent this click
    // records. The generic return lets callers assign the result without a cast, so asking for the
    // wrong type fails only when the value is assigned.
    from.findViewById(id).performClick();
    return next(from);
  }

  /** What Robolectric's shadow of Home's music player says of it. */
  private static boolean playing(HomeActivity home) throws Exception {
    // The MediaPlayer is private inside MusicPlayer, so reflection reads the field named "player"
    // to reach the shadow. Renaming that field makes this helper throw NoSuchFieldException.
    Field player = MusicPlayer.class.getDeclaredField("player");
    player.setAccessible(true);
    // Only STARTED counts as playing. Prepared, paused and stopped players all return false.
    return shadowOf((MediaPlayer) player.get(home.musicPlayer)).getState()
        == ShadowMediaPlayer.State.STARTED;
  }

  private static String startedClass(Activity from) {
    // getNextStartedActivity takes the intent off the queue, so each check in a loop sees the
    // intent from its own click and not an earlier one. If nothing was started, this throws a
    // NullPointerException.
    return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
  }

  @Test
  public void homeShowsTheNoticeOpensItsScreensAndTheQuestionTypeDialog() throws Exception {
    HomeActivity home = startApp();
    MarqueeTextView notice = home.findViewById(R.id.notice_text_view);
    // The marquee shows the server's appNotice followed by a fixed close hint, and the test reads
    // the view's text field directly.
    assertEquals(backend.data.getJSONObject("game").getString("appNotice") + "[点击关闭]", notice.text);
    assertNull(ShadowAlertDialog.getLatestAlertDialog()); // the installed version is the latest

    // ids and screens are parallel arrays: entry i pairs a control with the activity it must
    // start. For example, entries 2 (head_image_url) and 3 (to_my) both lead to MyActivity. Keep
    // the two arrays the same length.
    int[] ids = {R.id.submit_money, R.id.to_question, R.id.head_image_url, R.id.to_my,
        R.id.share_friend, R.id.to_jackpot, R.id.to_earn_order, R.id.question_collect, R.id.to_dbj,
        R.id.to_dzp, R.id.to_dds, R.id.to_xxl};
    Class<?>[] screens = {WithdrawActivity.class, QuestionActivity.class, MyActivity.class,
        MyActivity.class, ShareIncomeActivity.class, JackpotActivity.class, EarnOrderActivity.class,
        QuestionCollectActivity.class, TargetTakeActivity.class, GameTurntableActivity.class,
        DdsActivity.class, FruitFrameActivity.class};
    // Started intents are only recorded, not launched, so every click in the loop comes from the
    // same Home instance.
    for (int i = 0; i < ids.length; i++) {
      home.findViewById(ids[i]).performClick();
      assertEquals(screens[i].getName(), startedClass(home));
    }

    home.findViewById(R.id.question_type).performClick();
    // The question-type picker is a dialog fragment found by its tag. This test only needs it to
    // appear.
    waitFor(() -> dialog(home, "question_type_tag") != null);
  }

  @Test
  public void musicPlaysWithHomeAndFollowsTheMusicSwitch() throws Exception {
    // the device's player knows the music file: one minute, ready at once
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    Analytics.putString(RuntimeEnvironment.getApplication(), "prpr", "Y");
    // Init and Home are built by hand instead of through startApp, so the test holds Home's
    // ActivityController and can pause and resume it.
    InitActivity init = Robolectric.buildActivity(InitActivity.class, launcherIntent()).setup().get();
    waitFor(() -> shadowOf(init).peekNextStartedActivity() != null);
    ActivityController<HomeActivity> controller =
        Robolectric.buildActivity(HomeActivity.class, shadowOf(init).getNextStartedActivity()).setup();
    HomeActivity home = controller.get();
    // setup has already run onResume, so the music is expected to be playing here.
    assertTrue(playing(home));
    controller.pause();
    assertFalse(playing(home));

    // Music is switched off on the My page while Home is paused. Home then resumes without
    // playing, which shows the switch is read on resume.
    MyActivity my = open(home, R.id.to_my);
    my.findViewById(R.id.background_music).performClick();
    controller.resume();
    assertFalse(playing(home));
  }

  @Test
  public void backTwiceWithinTwoSecondsExits() {
    HomeActivity home = startApp();
    KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    // The first back press only shows the exit hint and opens the two-second window.
    home.dispatchKeyEvent(back);
    assertEquals("再次返回退出程序", ShadowToast.getTextOfLatestToast());
    // Idling 2100 ms moves the clock past the two-second window, so the next press counts as a
    // first press again.
    shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    home.dispatchKeyEvent(back); // the window has closed: asks again
    assertFalse(home.isFinishing());
    // This press comes within two seconds of the previous one, so Home finishes.
    home.dispatchKeyEvent(back);
    assertTrue(home.isFinishing());
    // Exiting also reports closeApp to the backend.
    waitFor(() -> !backend.requests("closeApp").isEmpty());
  }

  @Test
  public void myPageShowsTheProfileCopiesTheCodeAndKeepsTheSwitches() {
    HomeActivity home = startApp();
    MyActivity my = open(home, R.id.to_my);
    assertEquals("游客100001  LV1.官", text(my, R.id.nick_name));
    assertEquals("邀请码:ZR100001", text(my, R.id.invite_code));
    assertEquals("0 个积分", text(my, R.id.rmb_money));
    // The copy button puts the bare code on the clipboard, without the label shown in the
    // invite_code view.
    my.findViewById(R.id.copy_invite_code).performClick();
    ClipboardManager cm = (ClipboardManager) my.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("ZR100001", cm.getPrimaryClip().getItemAt(0).getText().toString());

    CheckBox music = my.findViewById(R.id.background_music);
    assertTrue(music.isChecked());
    // Unchecking the box stores "N" under background_music.
    music.performClick();
    assertEquals("N", Analytics.getString(my, "background_music", null));
    // These are parallel arrays, like the ones in the Home test: entry i of links must start entry
    // i of screens.
    int[] links = {R.id.system_set, R.id.to_withdraw, R.id.to_share, R.id.toPrivacy};
    Class<?>[] screens = {SystemSetActivity.class, WithdrawActivity.class,
        ShareIncomeActivity.class, PrivacyActivity.class};
    for (int i = 0; i < links.length; i++) {
      my.findViewById(links[i]).performClick();
      assertEquals(screens[i].getName(), startedClass(my));
    }

    // A new process: the switches come back from what was stored, missing meaning on.
    AppConfig.token = null;
    // Both statics are set to the opposite of what storage implies: music was stored as "N", and
    // game sound was never stored. The assertions below therefore prove the screen reads storage,
    // not these fields.
    AppConfig.backgroundMusicOn = true;
    AppConfig.gameSoundOn = false;
    MyActivity again = open(startApp(), R.id.to_my);
    // The stored "N" gives an unchecked box.
    assertFalse(((CheckBox) again.findViewById(R.id.background_music)).isChecked());
    // game_sound was never stored, so it reads as on even though gameSoundOn was just set to
    // false.
    assertTrue(((CheckBox) again.findViewById(R.id.game_sound)).isChecked());
  }

  @Test
  public void settingsShowTheVersionAndSayWhenItIsTheLatest() {
    SystemSetActivity settings = open(open(startApp(), R.id.to_my), R.id.system_set);
    // The version row shows the installed version name.
    assertEquals("1.0.0", text(settings, R.id.appVersion));
    settings.findViewById(R.id.checkUpdate).performClick();
    assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test
  public void aNewerServerVersionOpensTheUpdateDialog() throws Exception {
    // Setting the server's versionNo to 2 puts it above the installed version, so Home offers the
    // update by itself when it starts.
    backend.data.getJSONObject("game").put("versionNo", 2);
    HomeActivity home = startApp();
    waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    AlertDialog auto = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("发现新版本 1.1.0", shadowOf(auto).getTitle().toString());
    // The first dialog is dismissed and kept in auto, so the wait below can tell the dialog opened
    // by checkUpdate from this one.
    auto.dismiss();

    SystemSetActivity settings = open(open(home, R.id.to_my), R.id.system_set);
    settings.findViewById(R.id.checkUpdate).performClick();
    waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != auto);
    assertEquals("发现新版本 1.1.0",
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
  }

  @Test
  public void deletingTheAccountRestartsAsANewUser() throws Exception {
    SystemSetActivity settings = open(open(startApp(), R.id.to_my), R.id.system_set);
    String oldToken = AppConfig.token;
    settings.findViewById(R.id.destroyAccount).performClick();
    // Confirms the delete in the confirmation dialog.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // After the delete, the app starts a new activity. The test waits for that intent before it
    // reads the toast or the requests.
    waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
    assertEquals("注销成功！", ShadowToast.getTextOfLatestToast());
    // The closeUser request carries the token the user had before the delete.
    assertEquals(oldToken, backend.requests("closeUser").get(0).getString("token"));
    // The stored "tno" value is removed as well.
    assertNull(Analytics.getString(settings, "tno", null));

    InitActivity init = next(settings);
    waitFor(() -> shadowOf(init).peekNextStartedActivity() != null);
    HomeActivity home = next(init);
    // There are two register requests: one from the first startApp and one after the restart as a
    // new guest.
    assertEquals(2, backend.requests("register").size());
    assertEquals("游客*2", text(home, R.id.nick_name));
    // The backend is asked directly with the old token and answers 401, so the old account no
    // longer logs in.
    JSONObject login = new JSONObject(backend.answer("loginByToken",
        new JSONObject().put("gameCode", "ZRQ").put("token", oldToken).toString()));
    assertEquals("401", login.getString("status"));
  }

  @Test
  public void webPagesLoadFromTheServerAndBackWalksTheirHistory() {
    SystemSetActivity settings = open(open(startApp(), R.id.to_my), R.id.system_set);
    // rows and pages are parallel arrays. The loop leaves page pointing at the last screen opened,
    // the user agreement.
    int[] rows = {R.id.privacyMsg, R.id.toHelp, R.id.userAgreement};
    String[] pages = {"static/sc/privacy.html", "static/help.html", "static/userAgreement.html"};
    Activity page = null;
    for (int i = 0; i < rows.length; i++) {
      page = open(settings, rows[i]);
      WebView web = page.findViewById(R.id.myWebView);
      // Each page loads from the backend's base URL plus its path.
      assertEquals(backend.url() + pages[i], shadowOf(web).getLastLoadedUrl());
    }
    assertTrue(page instanceof UserAgreementActivity);
    WebView web = page.findViewById(R.id.myWebView);
    // a link on the page: the app keeps it in this view, which adds it to the view's history
    String link = backend.url() + "static/help.html";
    // Returning true means the app handled the link itself, and it loads the link in this same
    // WebView.
    assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
    assertEquals(link, shadowOf(web).getLastLoadedUrl());
    // Two history entries are pushed by hand, so the first back press has an earlier page to
    // return to.
    shadowOf(web).pushEntryToHistory(backend.url() + pages[2]);
    shadowOf(web).pushEntryToHistory(link);
    page.findViewById(R.id.to_back).performClick();
    // The first back press goes back in the WebView instead of closing the screen.
    assertEquals(1, shadowOf(web).getGoBackInvocations());
    assertFalse(page.isFinishing());
    // After one goBack there is no earlier entry left, so this back press finishes the screen.
    page.findViewById(R.id.to_back).performClick();
    assertTrue(page.isFinishing());

    assertTrue(open(settings, R.id.bah) instanceof IcpActivity);
  }

  @Test
  public void contactShowsTheServerDetailsAndToastsWithoutQq() {
    SystemSetActivity settings = open(open(startApp(), R.id.to_my), R.id.system_set);
    ContactActivity contact = open(settings, R.id.toContact);
    assertEquals("玩家一群", text(contact, R.id.qqa));
    assertEquals("service@zenrotor.example", text(contact, R.id.email));
    // With checkActivities on, starting an intent that no installed activity resolves throws, so
    // tapping qqa cannot launch the external app and the failure toast shows.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    contact.findViewById(R.id.qqa).performClick();
    assertEquals("拉起QQ失败，请手动添加", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void channelBuildsListTheServersChannelsAndOfferTheOthers() {
    startApp();
    // The channel screen is built on its own, after startApp has set up the app state it depends
    // on.
    AdChannelActivity channels = Robolectric.buildActivity(AdChannelActivity.class).setup().get();
    RecyclerView list = channels.findViewById(R.id.channel_record_view);
    // The seed holds three channels, so the list settles at three rows.
    waitFor(() -> list.getChildCount() == 3);
    assertEquals("当前版本", ((TextView) list.getChildAt(0).findViewById(R.id.is_current_app)).getText());
    // The second row offers a download. Tapping it opens the update dialog with that channel's
    // version.
    TextView huawei = list.getChildAt(1).findViewById(R.id.is_current_app);
    assertEquals("点击下载此版本", huawei.getText().toString());
    huawei.performClick();
    assertEquals("发现新版本 1.0.2",
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
  }

  @Test
  public void channelRowOfTheCurrentAppStaysPlainWhenItsHolderIsReused() throws Exception {
    // These 26 extra rows (ids 4 to 29) make the list much longer than the screen, so scrolling
    // recycles view holders.
    for (int i = 4; i < 30; i++) {
      backend.data.getJSONArray("channels").put(new JSONObject().put("id", i)
          .put("channelGameName", "小米版").put("channelGameCode", "XM").put("version", "1.0.1"));
    }
    startApp();
    AdChannelActivity channels = Robolectric.buildActivity(AdChannelActivity.class).setup().get();
    RecyclerView list = channels.findViewById(R.id.channel_record_view);
    waitFor(() -> list.getChildCount() > 3);
    // Scrolling to the end and back rebinds position 0 on a holder that was last bound to a
    // download row.
    list.scrollBy(0, 100000);
    list.scrollBy(0, -100000);
    TextView current = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.is_current_app);
    assertEquals("当前版本", current.getText().toString());
    // The current-app row must not keep the click listener that a reused download holder carried.
    assertFalse(current.hasOnClickListeners());
  }

  @Test
  public void plainScreensOpenTheirLayouts() {
    // screens and titles are parallel arrays.
    Class<?>[] screens = {TestActivity.class, WalletActivity.class, UserQuestionSetActivity.class,
        UserSystemSetActivity.class};
    String[] titles = {"测试页", "钱包", "题目设置", "系统设置"};
    for (int i = 0; i < screens.length; i++) {
      @SuppressWarnings("unchecked")
      Activity screen = Robolectric.buildActivity((Class<Activity>) screens[i]).setup().get();
      ViewGroup content = screen.findViewById(android.R.id.content);
      // This assumes the title TextView is the first child of the layout's root ViewGroup.
      // Changing that layout breaks the cast or the title check.
      TextView title = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
      assertEquals(titles[i], title.getText().toString());
    }
  }
}

/*
 * Follows the launch path from InitActivity: a privacy consent dialog on first run, then register
 * or token login against the test backend, then the home screen with the masked nickname and
 * balance. Consent is stored under the Analytics key prpr. A second launch therefore skips the
 * dialog and logs in with the stored token. The helpers wait for the dialog or the next started
 * activity because both appear only after asynchronous work.
 */
package com.zenrotor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenrotor.game.ui.HomeActivity;
import com.zenrotor.game.ui.InitActivity;
import com.zenrotor.game.ui.PrivacyActivity;
import com.zenrotor.game.ui.ThreeSdkInfoActivity;
import com.zenrotor.game.ui.UserAgreementActivity;

import backend.Backend;
import common.Analytics;
import config.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start: launcher, privacy consent, register or login, home screen. */
public class StartTest extends AppTest {

  /**
   * Runs the full setup on the launcher intent, so the start logic runs as it does from the
   * launcher.
   */
  private InitActivity launch() {
    return Robolectric.buildActivity(InitActivity.class, launcherIntent()).setup().get();
  }

  /**
   * The consent dialog is looked up by its fragment tag, and dialog returns null until the
   * fragment is added.
   */
  private static DialogFragment consent(InitActivity init) {
    waitFor(() -> dialog(init, "privacyProtectDialog") != null);
    return dialog(init, "privacyProtectDialog");
  }

  private static HomeActivity home(InitActivity init) {
    waitFor(() -> shadowOf(init).peekNextStartedActivity() != null);
    return next(init);
  }

  @Test
  public void firstLaunchAsksConsentThenRegistersAndShowsHome() throws Exception {
    backend.data.getJSONObject("user").put("accountAmount", 88);
    InitActivity init = launch();
    DialogFragment dialog = consent(init);
    // Nothing is registered while the consent dialog is still open.
    assertTrue(backend.requests("register").isEmpty());

    // the links in the text open their pages
    int[] texts = {R.id.content_txt1, R.id.content_txt1, R.id.content_txt3};
    // These are character offsets inside each consent text where a link span sits. The first text
    // holds two links, so its id appears twice.
    int[] starts = {31, 38, 57};
    Class<?>[] pages = {PrivacyActivity.class, UserAgreementActivity.class, ThreeSdkInfoActivity.class};
    for (int i = 0; i < texts.length; i++) {
      TextView text = dialog.requireDialog().findViewById(texts[i]);
      ((Spanned) text.getText()).getSpans(starts[i], starts[i] + 1, ClickableSpan.class)[0].onClick(text);
      assertEquals(pages[i].getName(),
          shadowOf(init).getNextStartedActivity().getComponent().getClassName());
    }

    dialog.requireDialog().findViewById(R.id.agree_btn).performClick();
    HomeActivity home = home(init);
    // Agreeing stores Y under prpr and leads to exactly one register request.
    assertEquals("Y", Analytics.getString(init, "prpr", null));
    assertEquals(1, backend.requests("register").size());
    // 游客100001 is masked to its first two and last characters
    assertEquals("游客*1", ((TextView) home.findViewById(R.id.nick_name)).getText().toString());
    assertEquals("88", ((TextView) home.findViewById(R.id.account_amount)).getText().toString());
  }

  @Test
  public void secondLaunchSkipsConsentAndLogsInWithTheStoredToken() throws Exception {
    InitActivity first = launch();
    consent(first).requireDialog().findViewById(R.id.agree_btn).performClick();
    home(first);
    String token = AppConfig.token;
    AppConfig.token = null; // a new process keeps only what was stored

    // The second launch finds prpr set and a stored token, so no dialog appears and loginByToken
    // is sent instead of a second register.
    InitActivity second = launch();
    HomeActivity home = home(second);
    assertNull(dialog(second, "privacyProtectDialog"));
    assertEquals(1, backend.requests("register").size());
    assertEquals(token, backend.requests("loginByToken").get(0).getString("token"));
    assertEquals("游客*1", ((TextView) home.findViewById(R.id.nick_name)).getText().toString());
  }

  @Test
  public void shortNicknameIsShownWhole() {
    Backend.User user = backend.newUser();
    // A two-character nickname is shown whole, unlike the default guest name, which is masked.
    user.nickName = "小明";
    AppConfig.token = user.token;
    HomeActivity home = startApp();
    assertEquals("小明", ((TextView) home.findViewById(R.id.nick_name)).getText().toString());
  }

  @Test
  public void rejectingConsentClosesTheApp() {
    InitActivity init = launch();
    consent(init).requireDialog().findViewById(R.id.reject_btn).performClick();
    assertTrue(init.isFinishing());
    // Rejecting finishes the launcher, stores no consent flag and sends no register request.
    assertNull(Analytics.getString(RuntimeEnvironment.getApplication(), "prpr", null));
    assertTrue(backend.requests("register").isEmpty());
  }
}

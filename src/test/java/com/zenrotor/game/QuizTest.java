/*
 * Robolectric tests of the quiz reached from Home. They cover right and wrong answers, the
 * next-question page, the fail and red-packet dialogs, the reward video and its take dialog,
 * favourites, question types, the answer interval, energy and the question queue. quiz starts the
 * app, builds QuestionActivity from the intent that Home's quiz button recorded, and waits for the
 * first question. answer waits past AppConfig.answerInterval and taps the button showing the
 * seed's right or a wrong answer. Results are checked in three places: the screens, the backend's
 * request log, and the backend's user record from user.
 */
package com.zenrotor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrotor.game.ui.HappyDialogActivity;
import com.zenrotor.game.ui.HomeActivity;
import com.zenrotor.game.ui.QuestionActivity;
import com.zenrotor.game.ui.QuestionCollectActivity;
import com.zenrotor.game.ui.RewardVideoActivity;

import app.question.QuestionDefaultFragment;
import backend.Backend;
import config.AppConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The quiz, its red packet and reward, the favourites and the question types, from Home. */
public class QuizTest extends AppTest {

  /**
   * Set by quiz or by a test directly. Later steps use it to reach Home's favourites and question
   * types.
   */
  private HomeActivity home;

  @Test
  public void rightAnswerShowsTheNextPageAndGoesOn() throws Exception {
    QuestionActivity quiz = openQuiz();
    Backend.User user = user();
    View banner = quiz.findViewById(R.id.banner_fragment);
    // The banner shows the built-in ad.
    assertEquals(View.VISIBLE, banner.findViewById(R.id.self_ad).getVisibility());
    answer(quiz, true);
    // One right answer moves the count to 1 and energy from 30 to 29, and logs an action record
    // with the next-question remark.
    waitFor(() -> user.answerCount == 1 && user.energy == 29
        && backend.requests("saveActionRecord").stream()
            .anyMatch(r -> "答题_进入下一题".equals(r.optString("remark"))));

    View page = quiz.nextFragment.getView();
    assertEquals("29", text(page, R.id.energy));
    assertEquals("连续答对1题", text(page, R.id.continuity_success));
    assertEquals("再答2题可以领取积分", text(page, R.id.take_package_need));
    // While the next page shows, the back key is consumed and the quiz stays open.
    assertTrue(quiz.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    assertFalse(quiz.isFinishing());

    String first = title(quiz);
    page.findViewById(R.id.next_question).performClick();
    waitFor(() -> !first.equals(title(quiz)));
    // Going on removes the next page, and the question page shows question 2.
    assertNull(quiz.nextFragment.getView());
    assertEquals("第2题", text(quiz.questionFragment.getView(), R.id.question_index));
  }

  @Test
  public void wrongAnswerOpensTheFailDialogWhoseButtonsGoOnAndHome() throws Exception {
    QuestionActivity quiz = openQuiz();
    Backend.User user = user();
    String first = title(quiz);
    answer(quiz, false);
    DialogFragment fail = shownDialog(quiz, "fail_package_tag");
    assertEquals("连对终止，继续加油!", text(fail.getView(), R.id.fail_info));
    waitFor(() -> backend.requests("addUserAnswerFailRecord").size() == 1);
    // A wrong answer leaves energy at 30 and the answer count at 0. Only the fail record is sent.
    assertEquals(30, user.energy);
    assertEquals(0, user.answerCount);

    fail.getView().findViewById(R.id.next_question).performClick();
    waitFor(() -> !first.equals(title(quiz)));
    // The fail dialog's next button closes the dialog and loads a different question.
    assertFalse(fail.isAdded());

    answer(quiz, false);
    // The dialog's home button starts HomeActivity.
    shownDialog(quiz, "fail_package_tag").getView().findViewById(R.id.to_home).performClick();
    assertEquals(HomeActivity.class.getName(),
        shadowOf(quiz).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void everyThirdRightAnswerOpensTheRedPacketWhoseRewardIsTaken() throws Exception {
    QuestionActivity quiz = openQuiz();
    Backend.User user = user();
    // No packet may show before each answer. The next page is tapped only after the first two
    // answers, because the third opens the packet instead.
    for (int i = 1; i <= 3; i++) {
      assertNull(dialog(quiz, "red_package_tag"));
      answer(quiz, true);
      if (i < 3) {
        quiz.nextFragment.getView().findViewById(R.id.next_question).performClick();
      }
    }
    DialogFragment packet = shownDialog(quiz, "red_package_tag");
    assertEquals("连对x3，加成x3%", text(packet.getView(), R.id.success_info));
    waitFor(() -> backend.requests("addUserAnswerRecord").size() == 3);

    packet.getView().findViewById(R.id.red_package_img).performClick();
    RewardVideoActivity video = next(quiz);
    // Opening the packet starts the reward video. The balance reaches 103 both in AppConfig and in
    // the backend user.
    waitFor(() -> AppConfig.accountAmount == 103);
    assertEquals(103, user.balance);
    View ad = video.findViewById(R.id.self_ad);
    assertEquals(View.VISIBLE, ad.getVisibility());

    // Tapping the ad finishes the video and starts the take dialog's activity.
    ad.performClick();
    assertTrue(video.isFinishing());
    HappyDialogActivity happy = next(video);
    DialogFragment take = shownDialog(happy, "happy_take_package_tag");
    assertEquals("103", text(take.getView(), R.id.show_amount));
    // The default handler is swapped to collect exceptions thrown on any thread during the double
    // tap, which would otherwise escape the test.
    Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    List<Throwable> crashes = new CopyOnWriteArrayList<>();
    Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    View takeButton = take.getView().findViewById(R.id.happy_take);
    takeButton.performClick();
    // The 100 ms gap makes the second tap a separate, quick repeat rather than part of the first.
    Thread.sleep(100);
    takeButton.performClick(); // a quick second tap
    waitFor(() -> happy.isFinishing() && !take.isAdded());
    // Gives late work 300 ms to fail. The old handler is restored before the assertion, so later
    // tests get it back even if this check fails.
    Thread.sleep(300);
    Thread.setDefaultUncaughtExceptionHandler(handler);
    assertTrue(crashes.toString(), crashes.isEmpty());

    // Replaying the first calculateSelf request gets the "no packet" message, so the reward cannot
    // be taken twice.
    JSONObject again = new JSONObject(backend.answer("calculateSelf",
        backend.requests("calculateSelf").get(0).toString()));
    assertEquals("暂无可领取的红包", again.getString("message"));
  }

  @Test
  public void favouriteIsListedAndDeleted() throws Exception {
    QuestionActivity quiz = openQuiz();
    TextView star = quiz.questionFragment.getView().findViewById(R.id.question_collect_img);
    // Waits until the star's current state has been fetched, so the tap below is not overwritten
    // by that reply.
    waitFor(() -> !backend.requests("hasQuestionCollect").isEmpty());
    star.performClick();
    waitFor(() -> "已收藏".equals(star.getText().toString()));
    String favourite = title(quiz);
    answer(quiz, true);
    quiz.nextFragment.getView().findViewById(R.id.next_question).performClick();
    waitFor(() -> !favourite.equals(title(quiz)));
    quiz.questionFragment.getView().findViewById(R.id.question_collect_img).performClick();
    // Two questions are now starred: the first one and the one after it.
    waitFor(() -> backend.requests("addQuestionCollect").size() == 2);

    home.findViewById(R.id.question_collect).performClick();
    QuestionCollectActivity list = next(home);
    RecyclerView rows = list.findViewById(R.id.withdraw_record_view);
    waitFor(() -> rows.getChildCount() == 2);
    View row = rows.getChildAt(0);
    assertEquals(favourite, text(row, R.id.question_title));
    assertEquals("A 太平洋", text(row, R.id.answera));
    // The right answer is drawn red and the others black.
    assertEquals(Color.RED, ((TextView) row.findViewById(R.id.answera)).getCurrentTextColor());
    assertEquals(Color.BLACK, ((TextView) row.findViewById(R.id.answerb)).getCurrentTextColor());

    row.findViewById(R.id.question_del).performClick();
    // The deleted row is hidden right away, before the server replies.
    assertEquals(View.INVISIBLE, row.getVisibility());
    waitFor(() -> backend.requests("delQuestionCollect").size() == 1);
    JSONObject left = new JSONObject(backend.answer("listQuestionCollect",
        new JSONObject().put("token", AppConfig.token).toString()));
    // One favourite is left on the server.
    assertEquals(1, left.getJSONObject("data").getJSONArray("list").length());
  }

  @Test
  public void scrolledFavouritesShowTheirOwnAnswers() throws Exception {
    home = startApp();
    JSONArray questions = backend.seed("questions");
    // The first six keep seed order, then positions 6 to 11 hold seed questions 11 down to 6.
    // Those six lose their third answer, so, for example, position 6 shows question 11 with two
    // answers and answerc must be GONE.
    int[] order = {0, 1, 2, 3, 4, 5, 11, 10, 9, 8, 7, 6}; // the last six with two answers
    JSONArray ids = new JSONArray();
    for (int i : order) {
      ids.put(questions.getJSONObject(i).getLong("id"));
      if (i >= 6) {
        questions.getJSONObject(i).getJSONArray("answers").remove(2);
      }
    }
    // The user's favourites are replaced directly in the backend state, in the order above.
    user().state.put("favourites", ids);
    home.findViewById(R.id.question_collect).performClick();
    RecyclerView rows = ((QuestionCollectActivity) next(home)).findViewById(R.id.withdraw_record_view);
    waitFor(() -> rows.getChildCount() > 0);
    // Row 0 is deleted so that it becomes INVISIBLE. The check below allows that state at position
    // 0 only, so a recycled holder must not carry it to another row.
    rows.getChildAt(0).findViewById(R.id.question_del).performClick();
    int[] answerViews = {R.id.answera, R.id.answerb, R.id.answerc};
    for (int step = 0; step < 10; step++) {
      // Ten steps of 150 px rebind holders between rows with three answers and rows with two,
      // which tests colours and visibility on reuse.
      rows.scrollBy(0, 150);
      for (int c = 0; c < rows.getChildCount(); c++) {
        View row = rows.getChildAt(c);
        int at = rows.getChildAdapterPosition(row);
        JSONArray answers = questions.getJSONObject(order[at]).getJSONArray("answers");
        assertTrue(at == 0 || row.getVisibility() == View.VISIBLE);
        assertEquals(answers.length() > 2 ? View.VISIBLE : View.GONE,
            row.findViewById(R.id.answerc).getVisibility());
        for (int k = 0; k < answers.length(); k++) {
          boolean right = "Y".equals(answers.getJSONObject(k).getString("isRight"));
          assertEquals(right ? Color.RED : Color.BLACK,
              ((TextView) row.findViewById(answerViews[k])).getCurrentTextColor());
        }
      }
    }
  }

  @Test
  public void recreatedQuizKeepsOneQuestionPageAndGoesOn() throws Exception {
    ActivityController<QuestionActivity> controller = quiz();
    answer(controller.get(), true);
    // The quiz is recreated while the next page is showing.
    QuestionActivity quiz = controller.recreate().get();
    FragmentManager fragments = quiz.getSupportFragmentManager();
    // Restoring state must not add a second question page.
    assertEquals(1, fragments.getFragments().stream()
        .filter(f -> f instanceof QuestionDefaultFragment).count());
    quiz.nextFragment.getView().findViewById(R.id.next_question).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // After going on, the next-page slot is empty and defaultFt holds the current
    // questionFragment.
    assertNull(fragments.findFragmentById(R.id.myFt));
    assertEquals(quiz.questionFragment, fragments.findFragmentById(R.id.defaultFt));
  }

  @Test
  public void questionTypeTickIsKeptByTheServer() throws Exception {
    home = startApp();
    home.findViewById(R.id.question_type).performClick();
    DialogFragment types = shownDialog(home, "question_type_tag");
    RecyclerView rows = types.getView().findViewById(R.id.qt_recycler_view);
    waitFor(() -> rows.getChildCount() == 3);
    assertEquals("自然科学", text(rows.getChildAt(2), R.id.qt_name));
    CheckBox science = rows.getChildAt(2).findViewById(R.id.select_type);
    assertFalse(science.isChecked());
    // Per the seed, the first type is ticked and the third is not.
    assertTrue(((CheckBox) rows.getChildAt(0).findViewById(R.id.select_type)).isChecked());

    science.performClick();
    waitFor(() -> backend.requests("addOrDeleteUserQuestionType").size() == 1);
    // Ticking the third row sends its typeId, 3.
    assertEquals(3, backend.requests("addOrDeleteUserQuestionType").get(0).getLong("typeId"));
    types.getView().findViewById(R.id.close_qt).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(types.isAdded());

    home.findViewById(R.id.question_type).performClick();
    DialogFragment reopened = shownDialog(home, "question_type_tag");
    RecyclerView again = reopened.getView().findViewById(R.id.qt_recycler_view);
    waitFor(() -> again.getChildCount() == 3);
    // The reopened dialog shows the tick as kept by the server.
    assertTrue(((CheckBox) again.getChildAt(2).findViewById(R.id.select_type)).isChecked());
  }

  @Test
  public void answerFasterThanTheIntervalIsRefused() throws Exception {
    // Sets a 60-second interval. tap is called directly below, without answer's wait, so the tap
    // comes too soon.
    AppConfig.answerInterval = 60_000;
    QuestionActivity quiz = openQuiz();
    tap(answerView(quiz, true));
    assertEquals("答题速度太快了！", ShadowToast.getTextOfLatestToast());
    // A refused answer opens no next page and records nothing.
    assertNull(quiz.nextFragment);
    assertTrue(backend.requests("addUserAnswerRecord").isEmpty());
  }

  @Test
  public void noEnergyShowsTheMessageAndRecordsNothing() throws Exception {
    // Energy is set to 0 before the app starts, so the quiz begins with none.
    backend.data.getJSONObject("user").put("energy", 0);
    QuestionActivity quiz = openQuiz();
    answer(quiz, true);
    // The energy message reuses the dialog tagged withdraw_success_tag.
    DialogFragment message = shownDialog(quiz, "withdraw_success_tag");
    assertEquals("消息", text(message.getView(), R.id.title_tv));
    assertEquals("能量不足，请明日继续挑战", text(message.getView(), R.id.content_tv));
    assertNull(quiz.nextFragment);
    // Neither the energy deduction nor the answer record is sent.
    assertTrue(backend.requests("subEnergy").isEmpty());
    assertTrue(backend.requests("addUserAnswerRecord").isEmpty());
  }

  @Test
  public void queueIsRefilledWhenFourOrFewerRemain() throws Exception {
    QuestionActivity quiz = openQuiz();
    int fetched = backend.requests("questions").size();
    int queued = AppConfig.questionCount();
    // Each pass answers once and goes on, so the loop runs queued − 4 times. For example, with 10
    // queued it answers six, and no new fetch happens yet.
    for (int i = queued; i > 4; i--) {
      answer(quiz, true);
      quiz.nextFragment.getView().findViewById(R.id.next_question).performClick();
    }
    assertEquals(fetched, backend.requests("questions").size());
    // This next answer brings the queue to four or fewer, which triggers one more questions
    // request and a refill above four.
    answer(quiz, true);
    waitFor(() -> backend.requests("questions").size() == fetched + 1
        && AppConfig.questionCount() > 4);
  }

  private QuestionActivity openQuiz() {
    return quiz().get();
  }

  private ActivityController<QuestionActivity> quiz() {
    home = startApp();
    home.findViewById(R.id.to_question).performClick();
    ActivityController<QuestionActivity> controller = Robolectric.buildActivity(
        QuestionActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    QuestionActivity quiz = controller.get();
    // Waits for a title and for two answerCount requests: Home's and the quiz page's.
    waitFor(() -> title(quiz).length() > 0 && backend.requests("answerCount").size() >= 2);
    // lets the page's answer count reply land before the first answer counts up
    long until = System.currentTimeMillis() + 300;
    // Waits an extra 300 ms of wall-clock time so that reply lands before the first answer.
    waitFor(() -> System.currentTimeMillis() > until);
    return controller;
  }

  private Backend.User user() throws Exception {
    // Looks up the backend user record by the current token.
    return backend.user(new JSONObject().put("token", AppConfig.token));
  }

  /** Taps the right or a wrong answer of the question on screen, once the answer delay is over. */
  private void answer(QuestionActivity quiz, boolean right) throws Exception {
    // Idles first so that pending main-looper work, such as loading the question, finishes before
    // the delay starts.
    shadowOf(Looper.getMainLooper()).idle();
    // Sleeps 50 ms past the interval, so the tap counts as slow enough.
    Thread.sleep(AppConfig.answerInterval + 50);
    tap(answerView(quiz, right));
  }

  /** The answer button showing the seed's right (or a wrong) answer to the question on screen. */
  private TextView answerView(QuestionActivity quiz, boolean right) throws Exception {
    View page = quiz.questionFragment.getView();
    JSONArray questions = backend.seed("questions");
    // Matches the question on screen by title, then the answer by its right flag, then the button
    // by its text. With right false, the first wrong answer found on screen is returned. If
    // nothing matches, the test fails with an AssertionError.
    for (int i = 0; i < questions.length(); i++) {
      if (!questions.getJSONObject(i).getString("title").equals(title(quiz))) {
        continue;
      }
      JSONArray answers = questions.getJSONObject(i).getJSONArray("answers");
      for (int j = 0; j < answers.length(); j++) {
        if ("Y".equals(answers.getJSONObject(j).getString("isRight")) == right) {
          for (int id : new int[] {R.id.answer1, R.id.answer2, R.id.answer3}) {
            if (answers.getJSONObject(j).getString("title").equals(text(page, id))) {
              return page.findViewById(id);
            }
          }
        }
      }
    }
    throw new AssertionError("no such answer on screen");
  }

  private static void tap(View view) {
    long now = SystemClock.uptimeMillis();
    // Sends a single ACTION_DOWN at (20, 20) with no ACTION_UP, then idles the main looper so that
    // work posted by the touch runs.
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static DialogFragment shownDialog(FragmentActivity activity, String tag) {
    // Waits for both the fragment and its view, because the view is created after the fragment is
    // added.
    waitFor(() -> dialog(activity, tag) != null && dialog(activity, tag).getView() != null);
    DialogFragment dialog = dialog(activity, tag);
    assertNotNull(dialog.getDialog());
    return dialog;
  }

  private static String title(QuestionActivity quiz) {
    // The current question's title, read from the question page. The other helpers use it to tell
    // when a new question has loaded.
    return text(quiz.questionFragment.getView(), R.id.question_title);
  }
}

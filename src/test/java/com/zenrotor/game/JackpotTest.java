/*
 * Robolectric tests that run the jackpot, its rank list, the target rewards and the monthly
 * subsidies from Home, the way a user would. They check the figures shown against the backend
 * seed, and the AppConfig values the app updates after a reward. Each reward is taken once, then
 * tried again to confirm the refusal toast and an unchanged balance. openJackpot is the common
 * entry: it clicks Home's jackpot control and waits until jackpotInfo has been requested and the
 * amount is on screen.
 */
package com.zenrotor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrotor.game.ui.HomeActivity;
import com.zenrotor.game.ui.JackpotActivity;
import com.zenrotor.game.ui.JackpotRankActivity;
import com.zenrotor.game.ui.SubsidyActivity;
import com.zenrotor.game.ui.TargetTakeActivity;
import com.zenrotor.game.ui.WithdrawActivity;

import config.AppConfig;

import org.json.JSONObject;
import org.junit.Test;

/** Jackpot, its rank, the target rewards and the subsidies, run from Home as a user runs them. */
public class JackpotTest extends AppTest {

  private static int background(View view) {
    // A background is identified by the drawable resource it was created from, which is how the
    // tests tell the active open button from the gray one.
    return shadowOf(view.getBackground()).getCreatedFromResId();
  }

  private JackpotActivity openJackpot(HomeActivity home) {
    home.findViewById(R.id.to_jackpot).performClick();
    JackpotActivity jackpot = next(home);
    // The wait ends once the amount text is longer than one character, not just once the request
    // has been sent.
    waitFor(() -> !backend.requests("jackpotInfo").isEmpty() && text(jackpot, R.id.jackpotAmount).length() > 1);
    return jackpot;
  }

  @Test
  public void jackpotOpensOncePerDayAndKeepsTheQuizCounter() throws Exception {
    HomeActivity home = startApp();
    // lets Home's own answer count reply land before the counter is read
    waitFor(() -> backend.requests("answerCount").size() >= 1);
    // Waits an extra 300 ms of wall-clock time, because Home's answerCount reply must land before
    // the test moves on.
    long until = System.currentTimeMillis() + 300;
    waitFor(() -> System.currentTimeMillis() > until);
    // The user answered a question today: the third answer day, so the jackpot may be opened.
    backend.answer("addUserAnswerRecord", new JSONObject().put("token", AppConfig.token)
        .put("questionId", 1001).put("answerId", 10010).toString());
    // The counter is saved before the jackpot screen opens. The check below then shows that
    // opening the screen leaves it unchanged.
    int quizCounter = AppConfig.answerCount;
    JackpotActivity jackpot = openJackpot(home);
    assertEquals("52000", text(jackpot, R.id.jackpotAmount));
    assertEquals("3200", text(jackpot, R.id.todayAmount));
    // Shares are shown as count over requirement without a cap, so four shares against a need of
    // three reads "4/3".
    assertEquals("4/3", text(jackpot, R.id.shareFriend));
    // Today's recorded answer makes the third answer day, which is why the open button below is
    // active.
    assertEquals("3/3", text(jackpot, R.id.answerDay));
    assertEquals(quizCounter, AppConfig.answerCount);
    assertEquals(R.drawable.jackpot_open_btn, background(jackpot.findViewById(R.id.openBtn)));

    jackpot.findViewById(R.id.openBtn).performClick();
    // The wait covers both the dialog appearing and its amount reaching 888, because the amount is
    // filled in after the dialog shows.
    waitFor(() -> dialog(jackpot, "jackpotDialogFragment") != null
        && "888".equals(text(dialog(jackpot, "jackpotDialogFragment").getView(), R.id.show_amount)));
    View prize = dialog(jackpot, "jackpotDialogFragment").getView();
    assertEquals("现金红包", text(prize, R.id.show_msg));
    assertEquals(View.VISIBLE, prize.findViewById(R.id.open_show).getVisibility());
    // The prize is added to totalTakeAmount.
    assertEquals(888, AppConfig.totalTakeAmount);

    prize.findViewById(R.id.happy_take).performClick();
    // Taking the prize closes the dialog and moves jackpotStatus to 2, which grays the button.
    waitFor(() -> dialog(jackpot, "jackpotDialogFragment") == null && AppConfig.jackpotStatus == 2);
    assertEquals(R.drawable.gray_btn, background(jackpot.findViewById(R.id.openBtn)));
    // The pool drops by the prize: 52000 − 888 = 51112.
    assertEquals("51112", text(jackpot, R.id.jackpotAmount));

    jackpot.findViewById(R.id.openBtn).performClick();
    toastIs("当日已开启，请明天再开启");
    assertNull(dialog(jackpot, "jackpotDialogFragment"));
  }

  @Test
  public void jackpotRefusesBelowItsConditionsThenBelowItsLowLimit() throws Exception {
    HomeActivity home = startApp();
    JackpotActivity jackpot = openJackpot(home);
    // Without today's answer there are only two of three answer days, so the button is gray and
    // the tap is refused.
    assertEquals("2/3", text(jackpot, R.id.answerDay));
    assertEquals(R.drawable.gray_btn, background(jackpot.findViewById(R.id.openBtn)));
    jackpot.findViewById(R.id.openBtn).performClick();
    toastIs("不满足开启条件");

    // With the pool at 500, below the floor of 1000 named in the toast, the refusal names that
    // floor. This happens even though answer days are still two of three.
    backend.data.getJSONObject("jackpot").put("amount", 500);
    // The old screen is finished so that openJackpot builds a new one.
    jackpot.finish();
    JackpotActivity again = openJackpot(home);
    // openJackpot's request check is already met from the first visit, so this waits for the new
    // amount explicitly.
    waitFor(() -> "500".equals(text(again, R.id.jackpotAmount)));
    again.findViewById(R.id.openBtn).performClick();
    toastIs("奖励池不能低于1000，请稍后重试");
    assertNull(dialog(again, "jackpotDialogFragment"));
  }

  @Test
  public void jackpotRankListsTheWinners() {
    JackpotActivity jackpot = openJackpot(startApp());
    jackpot.findViewById(R.id.jackpotRank).performClick();
    JackpotRankActivity rank = next(jackpot);
    RecyclerView list = rank.findViewById(R.id.jackpot_record_view);
    waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
    View first = list.getChildAt(0);
    // Three winners are seeded.
    assertEquals(3, list.getAdapter().getItemCount());
    assertEquals("1", text(first, R.id.cup_index));
    assertEquals("答题达人", text(first, R.id.nick_name));
    assertEquals("1888", text(first, R.id.amount));
    // Only the date's length is checked, so the test does not depend on the day it runs.
    assertEquals(10, text(first, R.id.rg_date).length());
  }

  @Test
  public void targetTierIsTakenOnce() {
    HomeActivity home = startApp();
    // The balance is saved before anything is taken, so the reward can be measured as a
    // difference.
    int balance = AppConfig.accountAmount;
    home.findViewById(R.id.to_dbj).performClick();
    TargetTakeActivity target = next(home);
    TextView week = target.findViewById(R.id.isTarget);
    // The take button appears only once the target data has arrived.
    waitFor(() -> week.getVisibility() == View.VISIBLE);
    assertEquals("每周答对20题", text(target, R.id.w1));
    assertEquals("还差40题", text(target, R.id.mu2));
    // The monthly target is not reached, so its button stays hidden.
    assertEquals(View.GONE, target.findViewById(R.id.misTarget).getVisibility());

    week.performClick();
    waitFor(() -> dialog(target, "target_take_success_tag") != null);
    assertEquals("已领取", week.getText().toString());
    // Taking the weekly tier adds 2000 to the balance.
    assertEquals(balance + 2000, AppConfig.accountAmount);
    dialog(target, "target_take_success_tag").getView().findViewById(R.id.sure_btn).performClick();
    waitFor(() -> dialog(target, "target_take_success_tag") == null);

    // A second tap is refused, and the balance stays at +2000.
    week.performClick();
    toastIs("该目标奖励已领取");
    assertEquals(balance + 2000, AppConfig.accountAmount);

    // Reopening shows the taken state from the server, not from the previous screen.
    target.finish();
    home.findViewById(R.id.to_dbj).performClick();
    TargetTakeActivity again = next(home);
    waitFor(() -> "已领取".equals(text(again, R.id.isTarget)));
    assertEquals(View.VISIBLE, again.findViewById(R.id.isTarget).getVisibility());
  }

  @Test
  public void subsidyOfAReachedMonthIsTakenOnce() {
    HomeActivity home = startApp();
    int balance = AppConfig.accountAmount;
    home.findViewById(R.id.submit_money).performClick();
    WithdrawActivity withdraw = next(home);
    withdraw.findViewById(R.id.to_subsidy).performClick();
    SubsidyActivity subsidy = next(withdraw);
    TextView lastMonth = subsidy.findViewById(R.id.takeSubsidy2);
    waitFor(() -> "领取".equals(lastMonth.getText().toString()));
    assertEquals(View.VISIBLE, subsidy.findViewById(R.id.subsidy3).getVisibility());
    // A month with nothing to take shows a dash.
    assertEquals("-", text(subsidy, R.id.takeSubsidy1));
    assertEquals("已答对340题", text(subsidy, R.id.subsidyDetail2));
    assertEquals("0", text(subsidy, R.id.subsidyAll));

    lastMonth.performClick();
    toastIs("补贴领取成功！");
    assertEquals("已领取", lastMonth.getText().toString());
    // Last month's subsidy adds 3000, and a repeat tap adds nothing more.
    assertEquals(balance + 3000, AppConfig.accountAmount);

    lastMonth.performClick();
    toastIs("该月补贴已领取");
    assertEquals(balance + 3000, AppConfig.accountAmount);
  }
}

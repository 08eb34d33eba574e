/*
 * Covers the withdraw flow from home: the balance and its yuan value, the scrolling notice, rules
 * dialog and trophy list, and binding WeChat through WXEntryActivity. It also covers the withdraw
 * and its record, the trophy red packet with its reward video, and the earnings rank. The bind
 * click finds no WeChat client and only toasts. The test then hands a SendAuth response straight
 * to WXEntryActivity.onResp, which starts a new withdraw screen. Balances are set on the backend
 * user before a screen opens, so its first reply carries them.
 */
package com.zenrotor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zenrotor.game.adapter.MarqueeTextView;
import com.zenrotor.game.ui.EarnOrderActivity;
import com.zenrotor.game.ui.HomeActivity;
import com.zenrotor.game.ui.RewardVideoActivity;
import com.zenrotor.game.ui.WithdrawActivity;
import com.zenrotor.game.ui.WithdrawRecordActivity;
import com.zenrotor.game.wxapi.WXEntryActivity;

import common.Analytics;
import config.AppConfig;
import crypto.AesCipher;
import crypto.CryptoManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Withdraw, its records, the trophies, the WeChat bind and the earnings rank, run from Home. */
public class WithdrawTest extends AppTest {

  /**
   * Waits until trophy rows are bound and the trophy message is filled, so callers see the screen
   * after its replies.
   */
  private static WithdrawActivity openWithdraw(HomeActivity home) {
    home.findViewById(R.id.submit_money).performClick();
    WithdrawActivity withdraw = next(home);
    RecyclerView goods = withdraw.findViewById(R.id.goods_list);
    waitFor(() -> goods.getChildCount() > 0 && text(withdraw, R.id.goods_take_msg).length() > 0);
    return withdraw;
  }

  /** WeChat answers the app's login request with the given code. */
  private static WXEntryActivity wechatAnswers(int errCode, String code) {
    // A fresh WXEntryActivity receives the response as if from WeChat, and errCode decides between
    // binding and cancelling.
    WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
    SendAuth.Resp resp = new SendAuth.Resp();
    resp.errCode = errCode;
    resp.code = code;
    entry.onResp(resp);
    return entry;
  }

  /** The user ticks the consent box and binds WeChat; WeChat's answer opens the withdraw screen. */
  private WithdrawActivity bindWeChat(WithdrawActivity withdraw, String code) {
    ((CheckBox) withdraw.findViewById(R.id.agree_login)).setChecked(true);
    withdraw.findViewById(R.id.bind_wx).performClick();
    // With no client, the click only shows this toast; the test then supplies WeChat's answer
    // itself.
    toastIs("您还未安装微信客户端");
    WXEntryActivity entry = wechatAnswers(BaseResp.ErrCode.ERR_OK, code);
    waitFor(() -> shadowOf(entry).peekNextStartedActivity() != null);
    toastIs("绑定成功");
    // The bound screen is a new activity started by the entry, not the one passed in, so callers
    // must use the returned screen.
    WithdrawActivity bound = next(entry);
    waitFor(() -> !text(bound, R.id.goods_take_msg).isEmpty());
    return bound;
  }

  @Test
  public void withdrawScreenShowsBalanceNoticeRulesAndTrophies() throws Exception {
    HomeActivity home = startApp();
    // The balance is set on the backend record for the current token before opening, so the
    // screen's first reply shows 12345.
    backend.user(new JSONObject().put("token", AppConfig.token)).balance = 12345;
    WithdrawActivity withdraw = openWithdraw(home);
    waitFor(() -> "12345".equals(text(withdraw, R.id.account_amount)));
    // The yuan value is the coin count over 10000, cut to two decimals: 12345 gives 1.23, 5000
    // gives 0.50, and 2999 gives 0.29 rather than 0.30.
    assertEquals("1.23", text(withdraw, R.id.rmb_money));
    waitFor(() -> ((MarqueeTextView) withdraw.findViewById(R.id.withdraw_text_view)).text.contains("金币满3000即可提现"));
    // The 11 in 1/11 matches the eleven rows of the trophy list.
    assertEquals("已获得奖杯1/11，点击待领取的奖杯可领红包", text(withdraw, R.id.goods_take_msg));
    assertEquals("再答对10题可获得答题奖杯", text(withdraw, R.id.need_answer_msg));
    assertEquals(11, ((RecyclerView) withdraw.findViewById(R.id.goods_list)).getAdapter().getItemCount());
    // Before binding, the bind panel is shown and the withdraw panel is hidden; a successful bind
    // swaps them.
    assertEquals(View.VISIBLE, withdraw.findViewById(R.id.bind_div).getVisibility());
    assertEquals(View.GONE, withdraw.findViewById(R.id.withdraw_div).getVisibility());

    withdraw.findViewById(R.id.show_withdraw_msg).performClick();
    waitFor(() -> dialog(withdraw, "dialogWithdrawMsgFragment") != null);
    LinearLayout rules = dialog(withdraw, "dialogWithdrawMsgFragment").getView().findViewById(R.id.withdraw_content);
    assertEquals(3, rules.getChildCount());
    assertEquals("2. 提现金额满0.3元即可申请", ((TextView) rules.getChildAt(1)).getText().toString());

    // Without the consent box ticked, the bind click stops at a toast and sends no userInfo
    // request.
    withdraw.findViewById(R.id.bind_wx).performClick();
    toastIs("同意《隐私政策》和《用户协议》方可登录/注册");
    assertTrue(backend.requests("userInfo").isEmpty());
  }

  @Test
  public void weChatBindStoresTheTokenAndShowsTheWithdrawPanel() throws Exception {
    HomeActivity home = startApp();
    String token = AppConfig.token;
    WithdrawActivity bound = bindWeChat(openWithdraw(home), "wx-code-1");

    // The code from WeChat's response is the one sent to userInfo.
    assertEquals("wx-code-1", backend.requests("userInfo").get(0).getString("code"));
    assertEquals(View.VISIBLE, bound.findViewById(R.id.withdraw_div).getVisibility());
    assertEquals(View.GONE, bound.findViewById(R.id.bind_div).getVisibility());
    assertEquals("微信用户小安", AppConfig.nickName);
    assertEquals(backend.url() + "img/avatar.png", AppConfig.headImageUrl);
    // The token is stored encrypted under tno, and the key for AesCipher is stored under akey,
    // itself encrypted through CryptoManager. Decrypting both must give back the session token.
    String tno = Analytics.getString(bound, "tno", null);
    String akey = Analytics.getString(bound, "akey", null);
    assertEquals(token, AesCipher.decrypt(tno, CryptoManager.getInstance().decrypt(akey)));

    // Back from a screen opened by WeChat's answer leads home.
    bound.findViewById(R.id.to_back).performClick();
    assertEquals(HomeActivity.class.getName(), shadowOf(bound).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void cancelledWeChatAnswerBindsNothing() throws Exception {
    startApp();
    // A cancel response toasts, finishes the entry and starts nothing, so no request is sent and
    // isLogin stays false.
    WXEntryActivity entry = wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
    toastIs("取消授权");
    assertTrue(entry.isFinishing());
    assertNull(shadowOf(entry).getNextStartedActivity());
    assertTrue(backend.requests("userInfo").isEmpty());
    assertFalse(AppConfig.isLogin);
  }

  @Test
  public void withdrawTakesTheBalanceAndListsTheRecord() throws Exception {
    HomeActivity home = startApp();
    backend.user(new JSONObject().put("token", AppConfig.token)).balance = 5000;
    WithdrawActivity withdraw = bindWeChat(openWithdraw(home), "wx-code-2");
    // 5000 coins show as 0.50, at or above the 3000 minimum, so the withdraw goes through.
    waitFor(() -> "0.50".equals(text(withdraw, R.id.rmb_money)));

    // A successful withdraw takes the whole balance, so both the screen and AppConfig drop to 0,
    // and the request carries mac and sign fields.
    withdraw.findViewById(R.id.sub_amount).performClick();
    waitFor(() -> dialog(withdraw, "withdraw_success_tag") != null);
    assertEquals("领取成功", text(dialog(withdraw, "withdraw_success_tag").getView(), R.id.title_tv));
    assertEquals("0", text(withdraw, R.id.account_amount));
    assertEquals("0.00", text(withdraw, R.id.rmb_money));
    assertEquals(0, AppConfig.accountAmount);
    JSONObject sent = backend.requests("withdraw").get(0);
    assertTrue(sent.has("mac") && sent.has("sign"));

    withdraw.findViewById(R.id.withdraw_record).performClick();
    WithdrawRecordActivity records = next(withdraw);
    RecyclerView list = records.findViewById(R.id.withdraw_record_view);
    waitFor(() -> list.getChildCount() > 0);
    assertEquals("金额：0.50元", text(list.getChildAt(0), R.id.withdraw_amount));
    assertEquals("审核中", text(list.getChildAt(0), R.id.withdraw_status));
    // Only the date's prefix is checked.
    assertTrue(text(list.getChildAt(0), R.id.withdraw_date).startsWith("时间：20"));
  }

  @Test
  public void withdrawBelowTheMinimumIsNotSent() throws Exception {
    HomeActivity home = startApp();
    // 2999 is one below the 3000 minimum, so the app refuses locally: it shows a toast, sends no
    // withdraw request and leaves the balance unchanged.
    backend.user(new JSONObject().put("token", AppConfig.token)).balance = 2999;
    WithdrawActivity withdraw = bindWeChat(openWithdraw(home), "wx-code-3");
    waitFor(() -> "0.29".equals(text(withdraw, R.id.rmb_money)));
    withdraw.findViewById(R.id.sub_amount).performClick();
    toastIs("积分不能小于3000，继续努力吧！");
    assertTrue(backend.requests("withdraw").isEmpty());
    assertEquals("2999", text(withdraw, R.id.account_amount));
  }

  @Test
  public void trophyPacketIsClaimedOnceAndLeadsToTheRewardWithItsId() throws Exception {
    HomeActivity home = startApp();
    // Both screens are opened before any claim, so the second still offers the unclaimed trophy
    // for the repeat claim at the end.
    WithdrawActivity first = openWithdraw(home);
    WithdrawActivity second = openWithdraw(home);
    RecyclerView goods = first.findViewById(R.id.goods_list);
    View trophy = goods.getChildAt(0);
    assertEquals("待领取", text(trophy, R.id.goods_name));
    // Only a trophy waiting to be claimed gets a click handler, and the second row has none.
    assertFalse(goods.getChildAt(1).findViewById(R.id.goods_image).hasOnClickListeners());

    trophy.findViewById(R.id.goods_image).performClick();
    waitFor(() -> dialog(first, "red_package_tagb") != null);
    assertEquals("已领取", text(trophy, R.id.goods_name));
    // The claim marks the row as claimed and records the trophy id in AppConfig.goodsId as the red
    // packet dialog opens.
    assertEquals(Long.valueOf(1), AppConfig.goodsId);

    dialog(first, "red_package_tagb").getView().findViewById(R.id.red_package_img).performClick();
    Intent reward = shadowOf(first).peekNextStartedActivity();
    assertEquals(RewardVideoActivity.class.getName(), reward.getComponent().getClassName());
    // The red packet leads to the reward video with the trophy id as the goodsId extra. Running
    // that activity adds 300 coins through a calculateSelf request carrying the same id.
    assertEquals(1L, reward.getLongExtra("goodsId", 0));
    int balance = AppConfig.accountAmount;
    next(first);
    waitFor(() -> AppConfig.accountAmount == balance + 300);
    assertEquals(1L, backend.requests("calculateSelf").get(0).getLong("goodsId"));

    // The screen opened before the claim still offers the trophy; the server says it is taken.
    ((RecyclerView) second.findViewById(R.id.goods_list)).getChildAt(0).findViewById(R.id.goods_image).performClick();
    toastIs("奖杯红包已领取");
    assertNull(dialog(second, "red_package_tagb"));
  }

  @Test
  public void earningsRankListsTheTopEarners() {
    HomeActivity home = startApp();
    home.findViewById(R.id.to_earn_order).performClick();
    EarnOrderActivity rank = next(home);
    RecyclerView list = rank.findViewById(R.id.earn_order_view);
    waitFor(() -> list.getChildCount() > 0);
    View first = list.getChildAt(0);
    // The first rank row numbers positions from 1 and shows earnings with two decimals.
    assertEquals(5, list.getAdapter().getItemCount());
    assertEquals("1", text(first, R.id.cup_index));
    assertEquals("答题达人", text(first, R.id.nick_name));
    assertEquals("128.50", text(first, R.id.earn_amount));
    assertEquals("3560", text(first, R.id.answer_count));
  }
}

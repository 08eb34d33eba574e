/*
 * Drives the referral flow under Robolectric from the home screen: the income screen's totals,
 * friend list and invite-code copy and bind, the paged income records, and the share screen's QR
 * image, gallery save and WeChat sheet. Each test clicks through with next, which returns the
 * activity the click started. It polls with waitFor because test backend replies arrive
 * asynchronously. layout idles the main looper so RecyclerViews bind their child views before rows
 * are read. Replies come from the backend's defaults unless a test overrides a route with
 * backend.on before opening the screen.
 */
package com.zenrotor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenrotor.game.ui.HomeActivity;
import com.zenrotor.game.ui.ShareActivity;
import com.zenrotor.game.ui.ShareIncomeActivity;
import com.zenrotor.game.ui.ShareIncomeOrderActivity;

import config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Referral income, its records and the share screen, from the home screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest extends AppTest {

  /**
   * Starts at home and follows the share_friend button; next can only return the income screen
   * after the click has started it.
   */
  private ShareIncomeActivity openIncome() {
    HomeActivity home = startApp();
    home.findViewById(R.id.share_friend).performClick();
    return next(home);
  }

  /** Opens the income records from the referral screen, once their first reply is shown. */
  private ShareIncomeOrderActivity openIncomeRecords() {
    ShareIncomeActivity income = openIncome();
    income.findViewById(R.id.income_record).performClick();
    ShareIncomeOrderActivity orders = next(income);
    RecyclerView list = orders.findViewById(R.id.live_view);
    waitFor(() -> list.getAdapter() != null);
    return orders;
  }

  /**
   * Advancing the main looper by 100 ms lets posted layout passes run; before that a RecyclerView
   * with an adapter may still have no child views for getChildAt or findViewByPosition.
   */
  private static void layout() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }

  @Test
  public void incomeScreenShowsEarningsFriendsAndCopiesTheCode() {
    ShareIncomeActivity income = openIncome();
    // Waiting on one total shows the income reply has been applied; the other totals are then
    // asserted directly, without waiting again.
    waitFor(() -> "1200".equals(text(income, R.id.direct_earn)));
    assertEquals("300", text(income, R.id.today_direct_earn));
    assertEquals("45", text(income, R.id.today_share_earn));
    assertEquals("315", text(income, R.id.share_earn));
    assertEquals("1", text(income, R.id.today_share_user));
    assertEquals("4", text(income, R.id.all_share_user));
    assertEquals(AppConfig.nickName, text(income, R.id.nick_name));
    assertEquals("邀请码:ZR100001", text(income, R.id.invite_code));

    RecyclerView friends = income.findViewById(R.id.friend_user_view);
    waitFor(() -> friends.getAdapter() != null);
    layout();
    // Four friends come from the default loadFriends reply, and the first row must show today's
    // date as yyyy-MM-dd.
    assertEquals(4, friends.getAdapter().getItemCount());
    View first = friends.getChildAt(0);
    assertEquals("小鹿", ((TextView) first.findViewById(R.id.nick_name)).getText().toString());
    assertEquals(LocalDate.now().toString(),
        ((TextView) first.findViewById(R.id.rg_date)).getText().toString());

    // Copy puts only the code on the clipboard, without the 邀请码: prefix shown in the label, and
    // confirms with a toast.
    income.findViewById(R.id.copy_invite_code).performClick();
    ClipboardManager clipboard = (ClipboardManager) income.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("ZR100001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void friendDatedByDayAloneShowsThatDate() throws Exception {
    // Overrides loadFriends with one friend whose date has no time part, so the row must show that
    // day unchanged.
    backend.on("loadFriends", req -> new JSONObject().put("list", new JSONArray()
        .put(new JSONObject().put("nickname", "小鹿").put("headUrl", "").put("date", "2024-05-01"))));
    RecyclerView friends = openIncome().findViewById(R.id.friend_user_view);
    waitFor(() -> friends.getAdapter() != null);
    layout();
    assertEquals("2024-05-01", text(friends.getChildAt(0), R.id.rg_date));
  }

  @Test
  public void bindingChecksTheLengthShowsRefusalsAndStaysBound() {
    ShareIncomeActivity income = openIncome();
    EditText input = income.findViewById(R.id.input_invite_code);
    View bind = income.findViewById(R.id.bind_invite_code);
    // ZR8 and the 16-character code are both refused before any request, since bindUpUser is never
    // called for either.
    input.setText("ZR8");
    bind.performClick();
    assertEquals("邀请码错误", ShadowToast.getTextOfLatestToast());
    input.setText("ZR88888888888888");
    bind.performClick();
    assertEquals("邀请码错误", ShadowToast.getTextOfLatestToast());
    assertTrue(backend.requests("bindUpUser").isEmpty());

    // ZR88 passes the local length check but the backend refuses it; the bind form must stay
    // visible after a refusal.
    input.setText("ZR88");
    bind.performClick();
    waitFor(() -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(View.VISIBLE, income.findViewById(R.id.bind_invite_layout).getVisibility());

    input.setText("ZR888888");
    bind.performClick();
    // Success is detected by the balance reaching 1000 from the bind reply; only then is the form
    // hidden and the bound panel shown.
    waitFor(() -> AppConfig.accountAmount == 1000);
    assertEquals("绑定成功，邀请人答题达人，奖励1000金币", ShadowToast.getTextOfLatestToast());
    assertEquals(View.GONE, income.findViewById(R.id.bind_invite_layout).getVisibility());
    assertEquals(View.VISIBLE, income.findViewById(R.id.has_bind_invite_layout).getVisibility());

    // A new start of the app learns the bound state and its remark from the login.
    AppConfig.hasBindInvite = false;
    // The reopened screen reads hasBindInvite again, so only the login reply can have set it back
    // to true.
    ShareIncomeActivity again = openIncome();
    assertEquals(View.VISIBLE, again.findViewById(R.id.has_bind_invite_layout).getVisibility());
    assertEquals("绑定后，你答题所得的部分收益将计入邀请人的分享收益", text(again, R.id.bind_invite_remark));
  }

  @Test
  public void incomeRecordsPageUntilThePagesRunOut() throws Exception {
    ShareIncomeOrderActivity orders = openIncomeRecords();
    RecyclerView list = orders.findViewById(R.id.live_view);
    // Scrolls to the last row at most ten times, waiting on the activity's loading flag after each
    // scroll. It stops once the end-of-data toast appears, and the cap keeps a pager that never
    // ends from looping forever.
    for (int i = 0; i < 10 && !"数据已经加载完了".equals(ShadowToast.getTextOfLatestToast()); i++) {
      layout();
      list.scrollToPosition(list.getAdapter().getItemCount() - 1);
      waitFor(() -> !orders.loading);
    }
    assertEquals("数据已经加载完了", ShadowToast.getTextOfLatestToast());
    // Four requests yield twelve rows, and the fourth request carries page 3, so each scroll asks
    // for the following page number.
    assertEquals(12, list.getAdapter().getItemCount());
    assertEquals(4, backend.requests("shareIncomeOrderPage").size());
    assertEquals(3, backend.requests("shareIncomeOrderPage").get(3).getInt("page"));
    layout();
    // findViewByPosition returns only rows that are laid out, so another layout runs first;
    // position 11 is the last of the twelve rows.
    View last = list.getLayoutManager().findViewByPosition(11);
    assertEquals("19", ((TextView) last.findViewById(R.id.amount)).getText().toString());
    assertEquals("分享收益", ((TextView) last.findViewById(R.id.type_name)).getText().toString());
  }

  @Test
  public void incomeRecordsAskAgainForAPageTheServerRefused() throws Exception {
    // The first reply fills 12 rows; a scroll past the end then asks for the next page with an
    // expired token, so the server refuses it.
    RecyclerView list = openIncomeRecords().findViewById(R.id.live_view);
    layout();
    waitFor(() -> list.getAdapter().getItemCount() == 12);
    String token = AppConfig.token;
    AppConfig.token = "expired";
    list.scrollBy(0, 100000);
    waitFor(() -> "0010 登录已失效".equals(ShadowToast.getTextOfLatestToast()));
    // Once the token is restored, a small scroll back triggers another load. The last two requests
    // must carry the same page, so a refused page is asked for again instead of being skipped.
    AppConfig.token = token;
    list.scrollBy(0, -50);
    waitFor(() -> "数据已经加载完了".equals(ShadowToast.getTextOfLatestToast()));
    List<JSONObject> sent = backend.requests("shareIncomeOrderPage");
    assertEquals(sent.get(sent.size() - 2).getInt("page"), sent.get(sent.size() - 1).getInt("page"));
  }

  @Test
  public void incomeRecordsReplyWithoutAListShowsAnEmptyList() throws Exception {
    // The reply keeps the page but has no list key, and the screen must show no rows instead of
    // failing.
    backend.on("shareIncomeOrderPage", req -> new JSONObject().put("page", req.getInt("page")));
    RecyclerView list = openIncomeRecords().findViewById(R.id.live_view);
    layout();
    assertEquals(0, list.getAdapter().getItemCount());
  }

  @Test
  public void shareScreenShowsTheCodeSavesItAndSaysWeChatIsMissing() throws Exception {
    ShareIncomeActivity income = openIncome();
    income.findViewById(R.id.share_friend).performClick();
    ShareActivity share = next(income);

    // Reads the QR bitmap's pixels and decodes them with ZXing, to check that the encoded link
    // carries the invite code as the ic parameter.
    Bitmap qr = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.downImg)).getDrawable()).getBitmap();
    int[] pixels = new int[qr.getWidth() * qr.getHeight()];
    qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
    String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
        new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
    assertEquals(AppConfig.shareUrl + "?ic=ZR100001", url);
    assertEquals("好友扫码下载并填写你的邀请码，好友答题你也有收益", text(share, R.id.share_jf_remark));

    // The gallery as the system's media store takes the picture.
    ByteArrayOutputStream gallery = new ByteArrayOutputStream();
    // The shadow content resolver writes whatever goes to this media store uri into the stream.
    // The saved bytes must decode to an image as wide as the QR.
    shadowOf(share.getContentResolver()).registerOutputStream(
        Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), gallery);
    share.findViewById(R.id.downImgBtn).performClick();
    assertEquals("保存成功，请在相册中查看！", ShadowToast.getTextOfLatestToast());
    byte[] png = gallery.toByteArray();
    assertEquals(qr.getWidth(), BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());

    // Under the test runtime both targets in the share sheet report an unsupported WeChat version
    // by toast instead of sharing.
    share.findViewById(R.id.share_app).performClick();
    Dialog sheet = ShadowDialog.getLatestDialog();
    assertTrue(sheet.isShowing());
    sheet.findViewById(R.id.bottom_share_wechat).performClick();
    assertEquals("手机上微信版本不支持分享到微信好友", ShadowToast.getTextOfLatestToast());
    sheet.findViewById(R.id.bottom_share_wxcircle).performClick();
    assertEquals("手机上微信版本不支持分享到朋友圈", ShadowToast.getTextOfLatestToast());
  }
}

/*
 * Covers the affiliate summary, the live room list and detail, the collected products and the
 * commission orders against the backend's dk data. Most tests sign in by putting a new user's
 * token into AppConfig and building the screen directly. They then wait for the requests to finish
 * and check the shown texts, toasts, clipboard text and started intents. They also check the JSON
 * bodies the backend recorded for each endpoint. Helpers reach a RecyclerView row by scrolling it
 * into being, read the clipboard, and catch the picture a save writes to the media store.
 */
package com.zenrotor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrotor.game.ui.dk.CollectMainActivity;
import com.zenrotor.game.ui.dk.FxMainActivity;
import com.zenrotor.game.ui.dk.LiveDetailActivity;
import com.zenrotor.game.ui.dk.LiveListActivity;
import com.zenrotor.game.ui.dk.OrderSellActivity;

import config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The live and affiliate screens, started directly as the host starts them. */
public class DkTest extends AppTest {

  @Test
  public void summaryShowsTheReportAndTheConfigTextAndOpensTheThreeScreens() {
    // startApp runs the normal start-up first, so the summary is built with the session and
    // configuration that start-up left behind.
    startApp();
    FxMainActivity fx = Robolectric.buildActivity(FxMainActivity.class).setup().get();
    // The score fields show "0" until the report is bound, so any other value in all_score means
    // the reply has arrived.
    waitFor(() -> !"0".equals(text(fx, R.id.all_score)));

    assertEquals("1190", text(fx, R.id.today_all_score));
    assertEquals("3260", text(fx, R.id.all_score));
    assertEquals("120", text(fx, R.id.today_share_score));
    assertEquals("390", text(fx, R.id.all_share_score));
    assertEquals("1070", text(fx, R.id.waiting_score));
    assertEquals("430", text(fx, R.id.today_live_score));
    assertEquals("640", text(fx, R.id.today_shop_score));
    assertEquals("分享商品给好友，好友下单即可获得佣金", text(fx, R.id.fxms));
    // next takes each started intent off the queue, so every check after a click sees only the
    // start that click caused.
    fx.findViewById(R.id.to_dy_live).performClick();
    assertTrue(next(fx) instanceof LiveListActivity);
    fx.findViewById(R.id.to_dy_shop).performClick();
    assertTrue(next(fx) instanceof CollectMainActivity);
    fx.findViewById(R.id.split_order).performClick();
    assertTrue(next(fx) instanceof OrderSellActivity);
  }

  @Test
  public void liveListSearchesSortsAndPagesToTheEnd() throws Exception {
    // A new user from the backend gives a valid token without going through start-up.
    AppConfig.token = backend.newUser().token;
    LiveListActivity list = Robolectric.buildActivity(LiveListActivity.class).setup().get();
    waitFor(() -> "共23条数据".equals(text(list, R.id.total_count)));

    ((TextView) list.findViewById(R.id.search_content)).setText("小");
    list.findViewById(R.id.search_live_btn).performClick();
    waitFor(() -> "共3条数据".equals(text(list, R.id.total_count)));
    // Index 1 is the search request; index 0 is the first, unfiltered load.
    assertEquals("小", backend.requests("liveSearch").get(1).getString("author_info"));
    // three rows are already near the end: the next page is asked for at once, and is empty
    waitFor(() -> "数据已经加载完了".equals(ShadowToast.getTextOfLatestToast()) && !list.loadingMore);

    ((TextView) list.findViewById(R.id.search_content)).setText("");
    // With the search field empty, this sort option reloads the full list. The sort_by 2 requests
    // picked out below start with this reload.
    list.findViewById(R.id.xlorder).performClick();
    waitFor(() -> "共23条数据".equals(text(list, R.id.total_count)));
    // The chosen sort label takes fontColor and the other keeps blackFont1, which is how the list
    // shows its active order.
    assertEquals(ContextCompat.getColor(list, R.color.fontColor),
        ((TextView) list.findViewById(R.id.xlorder)).getCurrentTextColor());
    assertEquals(ContextCompat.getColor(list, R.color.blackFont1),
        ((TextView) list.findViewById(R.id.zhorder)).getCurrentTextColor());
    RecyclerView rooms = list.findViewById(R.id.live_view);
    assertEquals("花间茶舍", text(row(rooms, 0), R.id.author_name));
    // a short scroll at the top asks for no page, whatever lists came before
    rooms.scrollBy(0, 10);
    assertFalse(list.loadingMore);

    ShadowToast.reset();
    // Each round scrolls to the bottom only while no page is loading, so every page is asked for
    // once. The loop ends on the toast the list shows when no more pages come.
    waitFor(() -> {
      if (!list.loadingMore) {
        rooms.scrollBy(0, 100000);
      }
      return "数据已经加载完了".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
    });
    // The rooms arrive in pages of ten (20 rows after page 2 in the refused-page test), so pages 1
    // to 3 bring 10 + 10 + 3 = 23 and page 4 comes back empty.
    assertEquals(23, rooms.getAdapter().getItemCount());
    List<Integer> pages = new ArrayList<>();
    for (JSONObject request : backend.requests("liveSearch")) {
      if (request.getInt("sort_by") == 2) {
        pages.add(request.getInt("page"));
      }
    }
    assertEquals(Arrays.asList(1, 2, 3, 4), pages.subList(0, 4));
  }

  @Test
  public void liveListAsksAgainForAPageTheServerRefused() throws Exception {
    String token = backend.newUser().token;
    AppConfig.token = token;
    LiveListActivity list = Robolectric.buildActivity(LiveListActivity.class).setup().get();
    waitFor(() -> "共23条数据".equals(text(list, R.id.total_count)));
    RecyclerView rooms = list.findViewById(R.id.live_view);
    // The backend rejects this token, so the page 2 request fails with the session toast while
    // page 1 stays on screen.
    AppConfig.token = "expired";
    rooms.scrollBy(0, 100000);
    waitFor(() -> "0010 登录已失效".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    AppConfig.token = token;
    // With the token restored, a small upward scroll is enough to ask again. A count of 20 and a
    // last request for page 2 show that the refused page was fetched again rather than skipped.
    rooms.scrollBy(0, -100);
    waitFor(() -> rooms.getAdapter().getItemCount() == 20);
    assertEquals(2, last("liveSearch").getInt("page"));
  }

  @Test
  public void liveRowFetchesItsLinksAndOpensTheDetail() throws Exception {
    AppConfig.token = backend.newUser().token;
    LiveListActivity list = Robolectric.buildActivity(LiveListActivity.class).setup().get();
    waitFor(() -> "共23条数据".equals(text(list, R.id.total_count)));
    View first = row(list.findViewById(R.id.live_view), 0);
    assertEquals("粉丝：2.56万", text(first, R.id.fans_num));
    assertEquals("平均佣金率：6.25%", text(first, R.id.average_commission_rate));

    first.findViewById(R.id.copy_kl).performClick();
    waitFor(() -> "复制成功，快去分享吧！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    // last gives the most recent body sent to an endpoint, here the link request made by the copy
    // tap on the first row.
    JSONObject request = last("liveLink");
    assertEquals("ext001", request.getString("live_ext"));
    assertEquals("dk_author_001", request.getString("author_openid"));
    assertTrue(clip(list).startsWith("复制整段文字打开APP，看看【晨光小厨】的直播间 #"));

    first.findViewById(R.id.to_live_app).performClick();
    waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
    // Robolectric resolves any intent by default, so the first tap starts the app-link activity.
    assertTrue(shadowOf(list).getNextStartedActivity().getDataString().startsWith("dklive://room/7200000000"));
    // From here startActivity throws for intents no activity handles, so the second tap takes the
    // app's not-installed path and shows a toast.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    first.findViewById(R.id.to_live_app).performClick();
    waitFor(() -> "请安装'抖音APP'后重试！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

    first.findViewById(R.id.view_detail).performClick();
    Intent detail = shadowOf(list).getNextStartedActivity();
    assertEquals(LiveDetailActivity.class.getName(), detail.getComponent().getClassName());
    assertEquals("dk_author_001", new JSONObject(detail.getStringExtra("data")).getString("author_openid"));
  }

  @Test
  public void liveDetailShowsTheRoomAndItsProductsAndActsOnThem() throws Exception {
    AppConfig.token = backend.newUser().token;
    // Removing first_cname from the first room's second product checks that a product without that
    // field still renders; its title is checked below.
    backend.data.getJSONObject("dk").getJSONArray("rooms").getJSONObject(0)
        .getJSONArray("products").getJSONObject(1).remove("first_cname");
    LiveListActivity list = Robolectric.buildActivity(LiveListActivity.class).setup().get();
    waitFor(() -> "共23条数据".equals(text(list, R.id.total_count)));
    row(list.findViewById(R.id.live_view), 0).findViewById(R.id.view_detail).performClick();
    LiveDetailActivity detail = next(list);
    assertEquals("晨光小厨", text(detail, R.id.author_name));
    assertEquals("美食、生鲜", text(detail, R.id.product_category));
    assertEquals("平均返佣率：6.25%", text(detail, R.id.average_commission_rate));
    RecyclerView products = detail.findViewById(R.id.product_view);
    View product = row(products, 0);
    assertEquals("价格:24.9元", text(product, R.id.price));
    // Both rates and both estimates are formatted from the backend's product fields for the first
    // row.
    assertEquals("新客佣金率：12.500%，老客5.000%", text(product, R.id.cos_ratio));
    assertEquals("新客预估：2450，老客预估:1000(积分)", text(product, R.id.cos_fee));

    product.findViewById(R.id.copy_product_link).performClick();
    waitFor(() -> "复制成功，快去分享吧！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    assertEquals(3100001L, last("liveLink").getLong("product_id"));
    assertTrue(clip(detail).startsWith(backend.url() + "dk/s/"));

    assertEquals("晨光小厨直播间好物2号", text(row(products, 1), R.id.title));
    // The third product's kl button is expected to refuse with a toast instead of copying.
    row(products, 2).findViewById(R.id.copy_product_kl).performClick();
    waitFor(() -> "商品已售罄，请选择其他商品".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

    // The stream is registered before the save tap, so the picture the app writes lands in it and
    // can be decoded.
    ByteArrayOutputStream gallery = gallery(detail);
    detail.findViewById(R.id.save_ewm).performClick();
    waitFor(() -> "保存成功，请在相册中查看！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    // The save goes through liveLink too, but without a product_id, unlike the product copy above.
    assertFalse(last("liveLink").has("product_id"));
    assertEquals(96, BitmapFactory.decodeByteArray(gallery.toByteArray(), 0, gallery.size()).getWidth());
  }

  @Test
  public void collectItemsShareThroughTheirLinks() throws Exception {
    AppConfig.token = backend.newUser().token;
    CollectMainActivity collect = Robolectric.buildActivity(CollectMainActivity.class).setup().get();
    RecyclerView items = collect.findViewById(R.id.shop_list);
    // The adapter is set only when the reply arrives, so the wait tests for null before counting
    // the five items.
    waitFor(() -> items.getAdapter() != null && items.getAdapter().getItemCount() == 5);
    assertEquals("夏日冰丝凉席三件套", text(row(items, 0), R.id.title));

    row(items, 0).findViewById(R.id.copy_kl).performClick();
    waitFor(() -> "复制成功，快去分享吧！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    // Row 0's copy sends its cfTaskId in the html5 request; row 2's link copy below sends a body
    // without that field.
    assertEquals("t501", last("html5").getString("cfTaskId"));
    assertTrue(clip(collect).startsWith("复制整段文字打开APP，看看【夏日冰丝凉席三件套】 #"));

    // Reset so that the toast awaited next can only come from this tap; its text is not checked,
    // only that the copy finished.
    ShadowToast.reset();
    row(items, 2).findViewById(R.id.copy_link).performClick();
    waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    assertFalse(last("html5").has("cfTaskId"));
    assertTrue(clip(collect).startsWith(backend.url() + "dk/s/"));

    ByteArrayOutputStream gallery = gallery(collect);
    row(items, 0).findViewById(R.id.down_ewm).performClick();
    waitFor(() -> "保存成功，请在相册中查看！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    assertEquals(96, BitmapFactory.decodeByteArray(gallery.toByteArray(), 0, gallery.size()).getWidth());

    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    // checkActivities(true) again makes the unhandled app intent fail, so this tap must end in the
    // not-installed toast.
    row(items, 0).findViewById(R.id.to_shop_app).performClick();
    waitFor(() -> "请安装'抖音APP'后重试！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
  }

  @Test
  public void ordersListTheUsersCommissions() {
    AppConfig.token = backend.newUser().token;
    OrderSellActivity orders = Robolectric.buildActivity(OrderSellActivity.class).setup().get();
    RecyclerView list = orders.findViewById(R.id.split_order_view);
    waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
    View first = row(list, 0);
    assertEquals("夏日冰丝凉席三件套", text(first, R.id.productName));
    assertEquals("商品推广", text(first, R.id.typeName));
    assertEquals("640", text(first, R.id.flowPoint));
    assertEquals("50%", text(first, R.id.localSplit));
    // The estimate of 12.80 at the shown 50% split gives the user income of 6.40 checked next.
    assertEquals("12.80", text(first, R.id.ygAmount));
    assertEquals("6.40", text(first, R.id.userIncome));
    // The expected time is today's date plus a fixed clock time, so the order must be shown dated
    // on the day the test runs.
    assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date()) + " 10:21:05",
        text(first, R.id.paySuccessTime));
  }

  private JSONObject last(String endpoint) {
    List<JSONObject> requests = backend.requests(endpoint);
    // Fails with an index error when the endpoint was never called, because size() - 1 is then -1.
    return requests.get(requests.size() - 1);
  }

  /** The row at the position, scrolled into view and laid out. */
  private static View row(RecyclerView list, int position) {
    // RecyclerView makes holders only for laid-out positions, so the position is scrolled in and
    // the looper run until its holder exists.
    list.scrollToPosition(position);
    waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  /** The gallery, as the system's media store, taking the first picture saved. */
  private static ByteArrayOutputStream gallery(Activity activity) {
    ByteArrayOutputStream gallery = new ByteArrayOutputStream();
    // Only a write to this exact URI is captured; a save stored under another id leaves the stream
    // empty, and the decode in the test then fails.
    shadowOf(activity.getContentResolver()).registerOutputStream(
        Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), gallery);
    return gallery;
  }

  private static String clip(Activity activity) {
    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    // getPrimaryClip is null when nothing was copied, so this throws unless the app put a clip on
    // the clipboard.
    return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
  }
}

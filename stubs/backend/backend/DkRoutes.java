/* Part of the backend stand-in (see Backend.java): the Dk endpoints. */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Live and affiliate screens: live rooms with their products (searched, sorted and paged), shareable
 * items, the links a user shares for them, and the user's commission orders with the score report
 * they add up to. Seed rows of the "dk" section count for every user; orders are dated relative to
 * today. Each link request makes a new share code for the user.
 */
final class DkRoutes {

  private DkRoutes() {
  }

  static void register(Backend b) {
    b.on("liveSearch", req -> {
      b.user(req);
      int sortBy = req.optInt("sort_by", 1);
      int page = req.optInt("page", 0);
      if (sortBy < 1 || sortBy > 4 || page < 1) {
        throw new Backend.Refusal("400", "参数错误");
      }
      String authorInfo = req.optString("author_info");
      List<JSONObject> found = new ArrayList<>();
      JSONArray rooms = dk(b).getJSONArray("rooms");
      for (int i = 0; i < rooms.length(); i++) {
        JSONObject room = rooms.getJSONObject(i);
        if (authorInfo.isEmpty() || room.getString("author_name").contains(authorInfo)
            || room.getString("author_openid").equals(authorInfo)) {
          found.add(room);
        }
      }
      if (sortBy == 2) {
        found.sort(Comparator.comparingLong(DkRoutes::sales).reversed());
      } else if (sortBy == 3) {
        found.sort(Comparator.comparingDouble(
            (JSONObject room) -> Double.parseDouble(room.optString("average_commission_rate"))).reversed());
      } else if (sortBy == 4) {
        found.sort(Comparator.comparingInt((JSONObject room) -> room.optInt("fans_num")).reversed());
      }
      int size = dk(b).getInt("pageSize");
      JSONArray infos = new JSONArray();
      for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
        infos.put(liveInfo(b, found.get(i)));
      }
      return new JSONObject().put("total", found.size()).put("live_infos", infos);
    });
    b.on("liveLink", req -> {
      Backend.User user = b.user(req);
      JSONObject room = room(b, req.optString("author_openid"));
      if (room == null || !room.getString("ext").equals(req.optString("live_ext"))) {
        throw new Backend.Refusal("400", "直播间不存在");
      }
      String target = "room/" + room.getString("room_id");
      if (req.has("product_id")) {
        JSONObject product = product(room, req.getLong("product_id"));
        if (product == null) {
          throw new Backend.Refusal("400", "商品不在该直播间");
        }
        if (product.getInt("stock") <= 0) {
          throw new Backend.Refusal("400", "商品已售罄，请选择其他商品");
        }
        target = "product/" + product.getLong("product_id");
      }
      String code = shareCode(user);
      String title = req.has("product_id") ? "【" + room.getString("author_name") + "】直播间的好物"
          : "【" + room.getString("author_name") + "】的直播间";
      return new JSONObject()
          .put("dy_deeplink", "dklive://" + target + "?share=" + code)
          .put("dy_password", "复制整段文字打开APP，看看" + title + " #" + code + "#")
          .put("dy_zlink", b.url() + "dk/s/" + code)
          .put("dy_qr_code", new JSONObject().put("url", b.url() + "img/dk_qr.png"));
    });
    b.on("dkCollectPage", req -> {
      b.user(req);
      JSONArray items = dk(b).getJSONArray("items");
      JSONArray list = new JSONArray();
      for (int i = 0; i < items.length(); i++) {
        JSONObject item = new JSONObject(items.getJSONObject(i).toString());
        list.put(item.put("imgUrl", b.url() + item.getString("imgUrl")));
      }
      return new JSONObject().put("list", list);
    });
    b.on("html5", req -> {
      Backend.User user = b.user(req);
      JSONObject item = item(b, req.optString("materialId"));
      if (item == null || !item.optString("cfTaskId").equals(req.optString("cfTaskId"))) {
        throw new Backend.Refusal("400", "商品已下架");
      }
      String code = shareCode(user);
      return new JSONObject()
          .put("deeplink", "dklive://material/" + item.getString("materialId") + "?share=" + code)
          .put("share_command", "复制整段文字打开APP，看看【" + item.getString("title") + "】 #" + code + "#")
          .put("zlink", b.url() + "dk/s/" + code)
          .put("qrcode", new JSONObject().put("url", b.url() + "img/dk_qr.png"));
    });
    b.on("findUserSellOrders", req -> {
      b.user(req);
      JSONArray orders = dk(b).getJSONArray("orders");
      JSONArray list = new JSONArray();
      for (int i = 0; i < orders.length(); i++) {
        JSONObject order = orders.getJSONObject(i);
        int income = income(order);
        list.put(new JSONObject()
            .put("productName", order.getString("productName"))
            .put("typeName", dk(b).getJSONObject("typeNames").getString(order.getString("type")))
            .put("flowPoint", String.valueOf(income))
            .put("localSplit", order.getInt("split") + "%")
            .put("productImg", b.url() + order.getString("productImg"))
            .put("ygAmount", yuan(order.getInt("ygAmount")))
            .put("userIncome", yuan(income))
            .put("paySuccessTime", Backend.day(order.getInt("daysAgo")) + " " + order.getString("time")));
      }
      return new JSONObject().put("list", list);
    });
    b.on("findSplitReport", req -> {
      b.user(req);
      int todayAll = 0;
      int all = 0;
      int todayShare = 0;
      int allShare = 0;
      int waiting = 0;
      int todayLive = 0;
      int todayShop = 0;
      JSONArray orders = dk(b).getJSONArray("orders");
      for (int i = 0; i < orders.length(); i++) {
        JSONObject order = orders.getJSONObject(i);
        int points = income(order);
        boolean today = order.getInt("daysAgo") == 0;
        String type = order.getString("type");
        all += points;
        todayAll += today ? points : 0;
        waiting += order.getBoolean("settled") ? 0 : points;
        allShare += "SHARE".equals(type) ? points : 0;
        todayShare += today && "SHARE".equals(type) ? points : 0;
        todayLive += today && "LIVE".equals(type) ? points : 0;
        todayShop += today && "SHOP".equals(type) ? points : 0;
      }
      return new JSONObject()
          .put("todayAllScore", String.valueOf(todayAll))
          .put("allScore", String.valueOf(all))
          .put("todayShareScore", String.valueOf(todayShare))
          .put("allShareScore", String.valueOf(allShare))
          .put("waitingScore", String.valueOf(waiting))
          .put("todayLiveScore", String.valueOf(todayLive))
          .put("todayShopScore", String.valueOf(todayShop));
    });
  }

  static JSONObject dk(Backend b) throws Exception {
    return b.data.getJSONObject("dk");
  }

  /** A room as the search lists it: the seed row with its pictures at this server. */
  static JSONObject liveInfo(Backend b, JSONObject room) throws Exception {
    JSONObject info = new JSONObject(room.toString());
    info.put("author_pic", b.url() + room.getString("author_pic"));
    JSONArray products = info.getJSONArray("products");
    for (int i = 0; i < products.length(); i++) {
      JSONObject product = products.getJSONObject(i);
      product.put("cover", b.url() + product.getString("cover"));
      product.put("detail_url", b.url() + product.getString("detail_url"));
      product.remove("stock");
    }
    return info;
  }

  static long sales(JSONObject room) {
    long sales = 0;
    JSONArray products = room.optJSONArray("products");
    for (int i = 0; i < products.length(); i++) {
      sales += products.optJSONObject(i).optLong("sales");
    }
    return sales;
  }

  static JSONObject room(Backend b, String openid) throws Exception {
    JSONArray rooms = dk(b).getJSONArray("rooms");
    for (int i = 0; i < rooms.length(); i++) {
      if (rooms.getJSONObject(i).getString("author_openid").equals(openid)) {
        return rooms.getJSONObject(i);
      }
    }
    return null;
  }

  static JSONObject product(JSONObject room, long productId) throws Exception {
    JSONArray products = room.getJSONArray("products");
    for (int i = 0; i < products.length(); i++) {
      if (products.getJSONObject(i).getLong("product_id") == productId) {
        return products.getJSONObject(i);
      }
    }
    return null;
  }

  static JSONObject item(Backend b, String materialId) throws Exception {
    JSONArray items = dk(b).getJSONArray("items");
    for (int i = 0; i < items.length(); i++) {
      if (items.getJSONObject(i).getString("materialId").equals(materialId)) {
        return items.getJSONObject(i);
      }
    }
    return null;
  }

  /** A new share code of the user: the user's id and the count of links made so far. */
  static String shareCode(Backend.User user) throws Exception {
    int count = user.state.optInt("dkLinks") + 1;
    user.state.put("dkLinks", count);
    return Long.toString(user.id * 100000 + count, 36).toUpperCase(Locale.ROOT);
  }

  /** The user's part of an order's estimated commission, in fen (one fen, one point). */
  static int income(JSONObject order) throws Exception {
    return order.getInt("ygAmount") * order.getInt("split") / 100;
  }

  static String yuan(int fen) {
    return String.format(Locale.ROOT, "%d.%02d", fen / 100, fen % 100);
  }
}

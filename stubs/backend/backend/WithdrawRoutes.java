/* Part of the backend stand-in (see Backend.java): the Withdraw endpoints. */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The balance, withdrawals and their records, the trophies (earned by answering, each with one
 * red packet), the WeChat bind and the earnings rank. The trophies, the coins per cent, the
 * WeChat profile, the notice and the rank's other players come from the "withdraw" section; the
 * minimum is the game's minWithdrawAmount (cents). What a user withdrew and which trophy packets
 * it opened or was paid are kept in its state.
 */
final class WithdrawRoutes {

  private WithdrawRoutes() {
  }

  static void register(Backend b) {
    Set<String> usedCodes = new HashSet<>();
    b.on("userAccount", req -> new JSONObject().put("account", b.user(req).balance));
    b.on("loadWithdrawMsg", req -> {
      b.user(req);
      List<String> lines = new ArrayList<>();
      for (Backend.User other : b.users.values()) {
        JSONArray records = records(other);
        for (int i = 0; i < records.length(); i++) {
          lines.add("恭喜" + other.nickName + "成功提现" + records.getJSONObject(i).getString("amount") + "元");
        }
      }
      Collections.reverse(lines);
      lines.add(section(b).getString("notice"));
      return new JSONObject().put("msg", String.join("    ", lines));
    });
    b.on("loadGoods", req -> {
      Backend.User user = b.user(req);
      JSONArray goods = section(b).getJSONArray("goods");
      JSONArray list = new JSONArray();
      for (int i = 0; i < goods.length(); i++) {
        JSONObject item = goods.getJSONObject(i);
        list.put(new JSONObject()
            .put("id", item.getLong("id"))
            .put("goodsName", item.getString("goodsName"))
            .put("goodsCode", item.getString("goodsCode"))
            .put("taked", user.answerCount >= item.getInt("needAnswerCount"))
            .put("takedPackage", opened(user).has(String.valueOf(item.getLong("id")))));
      }
      return new JSONObject().put("list", list);
    });
    b.on("withdrawRate", req -> {
      Backend.User user = b.user(req);
      JSONArray goods = section(b).getJSONArray("goods");
      int earned = 0;
      JSONObject next = null;
      for (int i = 0; i < goods.length(); i++) {
        JSONObject item = goods.getJSONObject(i);
        if (user.answerCount >= item.getInt("needAnswerCount")) {
          earned++;
        } else if (next == null) {
          next = item;
        }
      }
      return new JSONObject()
          .put("msga", "已获得奖杯" + earned + "/" + goods.length() + "，点击待领取的奖杯可领红包")
          .put("msgb", next == null ? "已获得全部奖杯"
              : "再答对" + (next.getInt("needAnswerCount") - user.answerCount) + "题可获得" + next.getString("goodsName"))
          .put("answerCount", user.answerCount);
    });
    b.on("checkGoodsCupPackage", req -> {
      Backend.User user = b.user(req);
      JSONObject item = goods(b, req.optLong("goodsId"));
      if (user.answerCount < item.getInt("needAnswerCount")) {
        throw new Backend.Refusal("400", "尚未获得该奖杯");
      }
      String id = String.valueOf(item.getLong("id"));
      boolean taken = opened(user).has(id);
      if (!taken) {
        opened(user).put(id, false);
      }
      return new JSONObject().put("takedPackage", taken);
    });
    b.on("withdraw", req -> {
      Backend.User user = b.user(req);
      Backend.requireSigned(req, "latitude", "longitude");
      if (!user.wxBound) {
        throw new Backend.Refusal("400", "请先绑定微信");
      }
      int coinsPerCent = section(b).getInt("coinsPerCent");
      int cents = req.has("amount") ? req.getInt("amount") : user.balance / coinsPerCent;
      int minimum = b.data.getJSONObject("game").getInt("minWithdrawAmount");
      if (cents * coinsPerCent > user.balance) {
        throw new Backend.Refusal("400", "余额不足");
      }
      if (cents < minimum) {
        throw new Backend.Refusal("400", "提现金额不能低于" + yuan(minimum) + "元");
      }
      String today = Backend.day(0);
      JSONArray done = records(user);
      if (done.length() > 0 && done.getJSONObject(done.length() - 1).getString("date").startsWith(today)) {
        throw new Backend.Refusal("400", "每日只能提现一次");
      }
      user.balance -= cents * coinsPerCent;
      records(user).put(new JSONObject()
          .put("id", records(user).length() + 1)
          .put("amount", yuan(cents))
          .put("orderStatus", "审核中")
          .put("date", Backend.now()));
      return new JSONObject().put("amount", user.balance);
    });
    b.on("loadWithdrawRecords", req -> {
      JSONArray records = records(b.user(req));
      JSONArray list = new JSONArray();
      for (int i = records.length() - 1; i >= 0; i--) {
        list.put(records.get(i));
      }
      return new JSONObject().put("list", list);
    });
    b.on("userInfo", req -> {
      Backend.User user = b.user(req);
      String code = req.optString("code");
      if (code.isEmpty() || !usedCodes.add(code)) {
        throw new Backend.Refusal("400", "微信授权码无效");
      }
      JSONObject profile = section(b).getJSONObject("wechat");
      user.wxBound = true;
      user.nickName = profile.getString("nickname");
      user.headImageUrl = b.url() + profile.getString("headImgUrl");
      return StartRoutes.userInfo(b, user)
          .put("nickname", user.nickName)
          .put("headImgUrl", user.headImageUrl);
    });
    b.on("findEarnOrder", req -> {
      List<JSONObject> rows = new ArrayList<>();
      int coinsPerCent = section(b).getInt("coinsPerCent");
      for (Backend.User other : b.users.values()) {
        int cents = 0;
        JSONArray records = records(other);
        for (int i = 0; i < records.length(); i++) {
          cents += new BigDecimal(records.getJSONObject(i).getString("amount")).movePointRight(2).intValue();
        }
        rows.add(new JSONObject()
            .put("nickname", other.nickName)
            .put("headImgUrl", other.headImageUrl == null ? b.url() + "img/avatar.png" : other.headImageUrl)
            .put("cents", cents + other.balance / coinsPerCent)
            .put("answerCount", other.answerCount));
      }
      JSONArray seed = section(b).getJSONArray("earners");
      for (int i = 0; i < seed.length(); i++) {
        JSONObject earner = seed.getJSONObject(i);
        rows.add(new JSONObject()
            .put("nickname", earner.getString("nickname"))
            .put("headImgUrl", b.url() + earner.getString("headImgUrl"))
            .put("cents", earner.getInt("cents"))
            .put("answerCount", earner.getInt("answerCount")));
      }
      rows.sort((x, y) -> y.optInt("cents") - x.optInt("cents"));
      JSONArray list = new JSONArray();
      for (int i = 0; i < rows.size(); i++) {
        JSONObject row = rows.get(i);
        list.put(row.put("amount", yuan((Integer) row.remove("cents")))
            .put("answerCount", String.valueOf(row.getInt("answerCount")))
            .put("index", String.valueOf(i + 1)));
      }
      return new JSONObject().put("list", list);
    });
  }

  /**
   * The coins of a trophy's red packet, paid once, after its packet was opened on the withdraw
   * screen (checkGoodsCupPackage); for the reward claim that carries the trophy's goodsId.
   */
  static int takeTrophyReward(Backend b, Backend.User user, long goodsId) throws Exception {
    JSONObject item = goods(b, goodsId);
    String id = String.valueOf(goodsId);
    if (!opened(user).has(id)) {
      throw new Backend.Refusal("400", "奖杯红包未领取");
    }
    if (opened(user).getBoolean(id)) {
      throw new Backend.Refusal("400", "奖杯红包已领取");
    }
    opened(user).put(id, true);
    return item.getInt("packageAmount");
  }

  private static JSONObject section(Backend b) throws Exception {
    return b.data.getJSONObject("withdraw");
  }

  private static JSONObject goods(Backend b, long id) throws Exception {
    JSONArray goods = section(b).getJSONArray("goods");
    for (int i = 0; i < goods.length(); i++) {
      if (goods.getJSONObject(i).getLong("id") == id) {
        return goods.getJSONObject(i);
      }
    }
    throw new Backend.Refusal("400", "奖杯不存在");
  }

  /** The trophies whose packet the user opened: id to whether its reward was paid. */
  private static JSONObject opened(Backend.User user) throws Exception {
    if (!user.state.has("withdrawTrophies")) {
      user.state.put("withdrawTrophies", new JSONObject());
    }
    return user.state.getJSONObject("withdrawTrophies");
  }

  private static JSONArray records(Backend.User user) throws Exception {
    if (!user.state.has("withdrawRecords")) {
      user.state.put("withdrawRecords", new JSONArray());
    }
    return user.state.getJSONArray("withdrawRecords");
  }

  private static String yuan(int cents) {
    return BigDecimal.valueOf(cents, 2).toPlainString();
  }
}

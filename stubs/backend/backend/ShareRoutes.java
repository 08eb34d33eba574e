/* Part of the backend stand-in (see Backend.java): the Share endpoints. */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;

/**
 * Referral: the inviter a user binds, the friends who bound the user's code, and the referral
 * income with its totals. Seed friends and income records of the "share" section count for
 * every user, dated relative to today.
 */
final class ShareRoutes {

  private ShareRoutes() {
  }

  static void register(Backend b) {
    b.on("bindUpUser", req -> {
      Backend.User user = b.user(req);
      String code = req.optString("inviteCode");
      if (code.isEmpty()) {
        throw new Backend.Refusal("400", "邀请码不能为空");
      }
      if (user.state.has("shareUpCode")) {
        throw new Backend.Refusal("400", "您已绑定过邀请人");
      }
      if (code.equals(user.inviteCode)) {
        throw new Backend.Refusal("400", "不能绑定自己的邀请码");
      }
      String inviter = inviterName(b, code);
      if (inviter == null) {
        throw new Backend.Refusal("400", "邀请码不存在");
      }
      int reward = share(b).getInt("bindReward");
      user.state.put("shareUpCode", code).put("shareBindTime", System.currentTimeMillis());
      user.balance += reward;
      return new JSONObject()
          .put("msg", "绑定成功，邀请人" + inviter + "，奖励" + reward + "金币")
          .put("levelInfo", b.data.getJSONObject("user").getString("levelInfo"));
    });
    b.on("loadFriends", req -> new JSONObject().put("list", friends(b, b.user(req))));
    b.on("loadEarn", req -> {
      Backend.User user = b.user(req);
      String today = Backend.day(0);
      int todayDirect = 0;
      int todayShare = 0;
      int direct = 0;
      int shared = 0;
      JSONArray incomes = incomes(b);
      for (int i = 0; i < incomes.length(); i++) {
        JSONObject income = incomes.getJSONObject(i);
        boolean isToday = income.getString("incomeTime").startsWith(today);
        int amount = income.getInt("amount");
        if ("DIRECT".equals(income.getString("type"))) {
          direct += amount;
          todayDirect += isToday ? amount : 0;
        } else {
          shared += amount;
          todayShare += isToday ? amount : 0;
        }
      }
      JSONArray friends = friends(b, user);
      int todayUsers = 0;
      for (int i = 0; i < friends.length(); i++) {
        if (friends.getJSONObject(i).getString("date").startsWith(today)) {
          todayUsers++;
        }
      }
      return new JSONObject()
          .put("todayDirectEarn", String.valueOf(todayDirect))
          .put("todayShareEarn", String.valueOf(todayShare))
          .put("directEarn", String.valueOf(direct))
          .put("shareEarn", String.valueOf(shared))
          .put("todayShareUser", String.valueOf(todayUsers))
          .put("allShareUser", String.valueOf(friends.length()));
    });
    b.on("shareIncomeOrderPage", req -> {
      b.user(req);
      int page = req.optInt("page", -1);
      if (page < 0) {
        throw new Backend.Refusal("400", "页码错误");
      }
      int size = share(b).getInt("pageSize");
      JSONArray incomes = incomes(b);
      JSONArray list = new JSONArray();
      for (int i = page * size; i < Math.min(incomes.length(), (page + 1) * size); i++) {
        JSONObject income = incomes.getJSONObject(i);
        list.put(new JSONObject()
            .put("amount", String.valueOf(income.getInt("amount")))
            .put("typeName", "DIRECT".equals(income.getString("type")) ? "直推收益" : "分享收益")
            .put("incomeTime", income.getString("incomeTime")));
      }
      return new JSONObject().put("list", list).put("page", page);
    });
  }

  /** The referral fields of a register, login or WeChat reply: bound state and remarks. */
  static JSONObject userInfo(Backend b, Backend.User user, JSONObject info) throws Exception {
    return info.put("hasBindInvite", user.state.has("shareUpCode"))
        .put("bindInviteRemark", share(b).getString("bindInviteRemark"))
        .put("shareRemark", share(b).getString("shareRemark"));
  }

  static JSONObject share(Backend b) throws Exception {
    return b.data.getJSONObject("share");
  }

  /** The nickname behind an invite code: another user of the game or a seed inviter; else null. */
  static String inviterName(Backend b, String code) throws Exception {
    for (Backend.User other : b.users.values()) {
      if (other.inviteCode.equals(code)) {
        return other.nickName;
      }
    }
    JSONArray inviters = share(b).getJSONArray("inviters");
    for (int i = 0; i < inviters.length(); i++) {
      if (inviters.getJSONObject(i).getString("inviteCode").equals(code)) {
        return inviters.getJSONObject(i).getString("nickName");
      }
    }
    return null;
  }

  /** The seed friends and the users who bound this user's code, newest first. */
  static JSONArray friends(Backend b, Backend.User user) throws Exception {
    JSONArray list = new JSONArray();
    for (Backend.User other : b.users.values()) {
      if (user.inviteCode.equals(other.state.optString("shareUpCode"))) {
        list.put(new JSONObject()
            .put("nickname", other.nickName)
            .put("headUrl", other.headImageUrl == null ? b.url() + "img/avatar.png" : other.headImageUrl)
            .put("date", Backend.time(new Date(other.state.getLong("shareBindTime")))));
      }
    }
    JSONArray seed = share(b).getJSONArray("friends");
    for (int i = 0; i < seed.length(); i++) {
      JSONObject friend = seed.getJSONObject(i);
      list.put(new JSONObject()
          .put("nickname", friend.getString("nickName"))
          .put("headUrl", b.url() + friend.getString("headImageUrl"))
          .put("date", Backend.day(friend.getInt("daysAgo")) + " " + friend.getString("time")));
    }
    return list;
  }

  /** The seed income records, dated relative to today, newest first. */
  static JSONArray incomes(Backend b) throws Exception {
    JSONArray seed = share(b).getJSONArray("incomes");
    JSONArray list = new JSONArray();
    for (int i = 0; i < seed.length(); i++) {
      JSONObject income = seed.getJSONObject(i);
      list.put(new JSONObject()
          .put("amount", income.getInt("amount"))
          .put("type", income.getString("type"))
          .put("incomeTime", Backend.day(income.getInt("daysAgo")) + " " + income.getString("time")));
    }
    return list;
  }

}

/* Part of the backend stand-in (see Backend.java): the Jackpot endpoints. */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The jackpot (a pool any user who meets its conditions may open once a day), its winners, the
 * week/month/year answer targets and the monthly subsidies. The pool and its conditions come
 * from the "jackpot" section, the tiers from "target", the months from "subsidy"; answers counted
 * before the stand-in started are the sections' "answerDays"/"answered" figures, to which the
 * user's answers here are added. What a user opened or took is kept in its state.
 */
final class JackpotRoutes {

  private static final String[] TIERS = {"W", "M", "Y"};

  private JackpotRoutes() {
  }

  static void register(Backend b) {
    b.on("jackpotInfo", req -> {
      Backend.User user = b.user(req);
      JSONObject jackpot = b.data.getJSONObject("jackpot");
      return new JSONObject()
          .put("amount", jackpot.getInt("amount"))
          .put("lowLimit", jackpot.getInt("lowLimit"))
          .put("amountDay", jackpot.getInt("amountDay"))
          .put("amountType", jackpot.getString("amountType"))
          .put("userCount", jackpot.getInt("userCount"))
          .put("refUserCount", ShareRoutes.friends(b, user).length())
          .put("answerCount", jackpot.getInt("answerCount"))
          .put("answerCountDay", answerDays(b, user))
          .put("jackpotStatus", jackpotStatus(b, user));
    });
    b.on("openJackpot", req -> {
      Backend.User user = b.user(req);
      JSONObject jackpot = b.data.getJSONObject("jackpot");
      int pool = jackpot.getInt("amount");
      int status = jackpotStatus(b, user);
      String refusal = pool < jackpot.getInt("lowLimit") ? "奖励池不能低于" + jackpot.getInt("lowLimit")
          : status == 0 ? "不满足开启条件"
          : status == 2 ? "当日已开启，请明天再开启" : null;
      if (refusal != null) {
        return new JSONObject().put("flag", "fail").put("errmsg", refusal);
      }
      JSONArray prizes = jackpot.getJSONArray("prizes");
      int opened = jackpot.optInt("opened");
      JSONObject prize = prizes.getJSONObject(opened % prizes.length());
      int amount = Math.min(prize.getInt("takeAmount"), pool);
      jackpot.put("amount", pool - amount).put("opened", opened + 1);
      user.balance += amount;
      JSONArray takes = user.state.optJSONArray("jackpotTakes");
      user.state.put("jackpotTakes", (takes == null ? new JSONArray() : takes)
          .put(new JSONObject().put("amount", amount).put("time", Backend.now())));
      user.state.put("jackpotOpenDay", LocalDate.now().toString());
      return new JSONObject()
          .put("flag", "success")
          .put("takeAmount", String.valueOf(amount))
          .put("takeType", prize.getString("takeType"))
          .put("errmsg", "");
    });
    b.on("findJackpots", req -> {
      b.user(req);
      List<JSONObject> winners = new ArrayList<>();
      for (Backend.User other : b.users.values()) {
        JSONArray takes = other.state.optJSONArray("jackpotTakes");
        for (int i = 0; takes != null && i < takes.length(); i++) {
          winners.add(new JSONObject()
              .put("nickname", other.nickName)
              .put("headImgUrl", other.headImageUrl == null ? b.url() + "img/avatar.png" : other.headImageUrl)
              .put("amount", takes.getJSONObject(i).getInt("amount"))
              .put("createTime", takes.getJSONObject(i).getString("time")));
        }
      }
      JSONArray seed = b.data.getJSONObject("jackpot").getJSONArray("winners");
      for (int i = 0; i < seed.length(); i++) {
        JSONObject winner = seed.getJSONObject(i);
        String head = winner.getString("headImageUrl");
        winners.add(new JSONObject()
            .put("nickname", winner.getString("nickname"))
            .put("headImgUrl", head.isEmpty() ? "" : b.url() + head)
            .put("amount", winner.getInt("amount"))
            .put("createTime", LocalDate.now().minusDays(winner.getInt("daysAgo")) + " " + winner.getString("time")));
      }
      winners.sort((x, y) -> y.optInt("amount") - x.optInt("amount"));
      JSONArray list = new JSONArray();
      for (int i = 0; i < winners.size(); i++) {
        JSONObject winner = winners.get(i);
        list.put(winner.put("amount", String.valueOf(winner.getInt("amount"))).put("index", String.valueOf(i + 1)));
      }
      return new JSONObject().put("list", list);
    });
    b.on("userTargetTakeMsg", req -> {
      Backend.User user = b.user(req);
      JSONObject reply = new JSONObject();
      for (String type : TIERS) {
        JSONObject tier = b.data.getJSONObject("target").getJSONObject(type);
        String p = type.toLowerCase(Locale.US);
        int target = tier.getInt("target");
        int answered = tier.getInt("answered") + user.answerCount;
        reply.put(p + "1", tier.getString("name") + "答对" + target + "题")
            .put(p + "2", "奖励" + tier.getInt("amount") + "金币")
            .put(p + "u1", "已答对" + answered + "题")
            .put(p + "u2", answered >= target ? "已达标" : "还差" + (target - answered) + "题")
            .put(("w".equals(p) ? "" : p) + "isTarget", answered >= target)
            .put(("w".equals(p) ? "" : p) + "isTake", targetTaken(user).has(targetKey(type)));
      }
      return reply;
    });
    b.on("userTargetTake", req -> {
      Backend.User user = b.user(req);
      String type = req.optString("targetType");
      JSONObject tier = b.data.getJSONObject("target").optJSONObject(type);
      if (tier == null) {
        throw new Backend.Refusal("400", "目标类型错误");
      }
      if (tier.getInt("answered") + user.answerCount < tier.getInt("target")) {
        throw new Backend.Refusal("400", "未达到目标，暂不能领取");
      }
      if (targetTaken(user).has(targetKey(type))) {
        throw new Backend.Refusal("400", "该目标奖励已领取");
      }
      int amount = tier.getInt("amount");
      targetTaken(user).put(targetKey(type), amount);
      user.balance += amount;
      return new JSONObject().put("amount", amount);
    });
    b.on("userSubsidyRecord", req -> {
      Backend.User user = b.user(req);
      JSONObject subsidy = b.data.getJSONObject("subsidy");
      JSONObject taken = subsidyTaken(user);
      int all = 0;
      int today = 0;
      for (java.util.Iterator<String> keys = taken.keys(); keys.hasNext(); ) {
        JSONObject take = taken.getJSONObject(keys.next());
        all += take.getInt("amount");
        today += LocalDate.now().toString().equals(take.getString("day")) ? take.getInt("amount") : 0;
      }
      JSONArray list = new JSONArray();
      JSONArray months = subsidy.getJSONArray("months");
      for (int i = 0; i < months.length(); i++) {
        JSONObject month = months.getJSONObject(i);
        YearMonth ym = YearMonth.now().minusMonths(month.getInt("monthsAgo"));
        int answered = subsidyAnswered(user, month);
        list.put(new JSONObject()
            .put("year", ym.getYear())
            .put("month", ym.getMonthValue())
            .put("target", "目标" + month.getInt("target") + "题")
            .put("subsidy", "已答对" + answered + "题")
            .put("targetStatus", answered >= month.getInt("target"))
            .put("hasTake", taken.has(ym.toString()) ? 1 : 0)
            .put("amount", String.valueOf(month.getInt("amount"))));
      }
      JSONArray rules = subsidy.getJSONArray("rules");
      return new JSONObject()
          .put("list", list)
          .put("dayAmount", today)
          .put("allAmount", all)
          .put("rule1", rules.getString(0))
          .put("rule2", rules.getString(1))
          .put("rule3", rules.getString(2));
    });
    b.on("takeSubsidy", req -> {
      Backend.User user = b.user(req);
      JSONArray months = b.data.getJSONObject("subsidy").getJSONArray("months");
      for (int i = 0; i < months.length(); i++) {
        JSONObject month = months.getJSONObject(i);
        YearMonth ym = YearMonth.now().minusMonths(month.getInt("monthsAgo"));
        if (ym.getYear() != req.optInt("year") || ym.getMonthValue() != req.optInt("month")) {
          continue;
        }
        if (subsidyAnswered(user, month) < month.getInt("target")) {
          throw new Backend.Refusal("400", "未达到补贴目标，暂不能领取");
        }
        if (subsidyTaken(user).has(ym.toString())) {
          throw new Backend.Refusal("400", "该月补贴已领取");
        }
        int amount = month.getInt("amount");
        subsidyTaken(user).put(ym.toString(),
            new JSONObject().put("amount", amount).put("day", LocalDate.now().toString()));
        user.balance += amount;
        return new JSONObject().put("takeAmount", amount);
      }
      throw new Backend.Refusal("400", "没有该月的补贴");
    });
  }

  /** Days with answers: those before the stand-in started, and today once the user answered. */
  static int answerDays(Backend b, Backend.User user) throws Exception {
    return b.data.getJSONObject("jackpot").getInt("answerDays") + (user.answerCount > 0 ? 1 : 0);
  }

  /** 2 opened today, 1 the friends and answer days reached, 0 otherwise. */
  static int jackpotStatus(Backend b, Backend.User user) throws Exception {
    if (LocalDate.now().toString().equals(user.state.optString("jackpotOpenDay"))) {
      return 2;
    }
    JSONObject jackpot = b.data.getJSONObject("jackpot");
    boolean friends = ShareRoutes.friends(b, user).length() >= jackpot.getInt("userCount");
    return friends && answerDays(b, user) >= jackpot.getInt("answerCount") ? 1 : 0;
  }

  /** A tier is taken once per its week, month or year. */
  static String targetKey(String type) {
    LocalDate day = LocalDate.now();
    String period = "W".equals(type) ? day.getYear() + "-W" + day.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)
        : "M".equals(type) ? YearMonth.from(day).toString() : String.valueOf(day.getYear());
    return type + ":" + period;
  }

  static JSONObject targetTaken(Backend.User user) throws Exception {
    if (!user.state.has("targetTaken")) {
      user.state.put("targetTaken", new JSONObject());
    }
    return user.state.getJSONObject("targetTaken");
  }

  static JSONObject subsidyTaken(Backend.User user) throws Exception {
    if (!user.state.has("subsidyTaken")) {
      user.state.put("subsidyTaken", new JSONObject());
    }
    return user.state.getJSONObject("subsidyTaken");
  }

  /** A month's answers: the seed's, plus the user's answers here for the current month. */
  static int subsidyAnswered(Backend.User user, JSONObject month) throws Exception {
    return month.getInt("answered") + (month.getInt("monthsAgo") == 0 ? user.answerCount : 0);
  }
}

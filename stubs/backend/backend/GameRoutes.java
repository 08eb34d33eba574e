/* Part of the backend stand-in (see Backend.java): the Game endpoints. */
package backend;

import org.json.JSONObject;


/**
 * The red packets of the three mini-games: a daily number per game, and after the first draws
 * of the day a wait between two draws. The user's draws are kept per game and day; each draw
 * grants the red packet that the reward video then claims.
 */
final class GameRoutes {

  /** Draws of a day that need no wait before them, as the app counts them. */
  static final int FREE_DRAWS = 2;

  private GameRoutes() {
  }

  static void register(Backend b) {
    b.on("countUserGamePackageToday", req -> {
      Backend.User user = b.user(req);
      JSONObject rule = rule(b, req);
      JSONObject today = today(user, req.getString("liteGameType"));
      int count = today.getInt("count");
      int limit = rule.getInt("dailyLimit");
      JSONObject reply = new JSONObject()
          .put("todayCount", count)
          .put("isFinish", count >= limit)
          .put("hasCount", limit - count)
          .put("splitTime", rule.getInt("splitTime"));
      if (today.has("lastTime")) {
        reply.put("lastTime", today.getLong("lastTime"));
      }
      return reply;
    });
    b.on("saveUserGamePackage", req -> {
      Backend.User user = b.user(req);
      JSONObject rule = rule(b, req);
      JSONObject today = today(user, req.getString("liteGameType"));
      int count = today.getInt("count");
      long now = System.currentTimeMillis();
      if (count >= rule.getInt("dailyLimit")) {
        throw new Backend.Refusal("400", "当天红包已领完，请明天再领取");
      }
      if (count >= FREE_DRAWS && today.has("lastTime")
          && now - today.getLong("lastTime") <= rule.getInt("splitTime") * 1000L - 1000) {
        throw new Backend.Refusal("400", "请等待倒计时完成！");
      }
      today.put("count", count + 1).put("lastTime", now);
      // The red packet the dialog opens, paid once when the reward video claims it.
      QuizRoutes.grantPacket(user, rule.getInt("packetAmount"));
      return new JSONObject().put("todayCount", count + 1);
    });
  }

  /** The seed rule of the request's game; refused for a game that is not there. */
  static JSONObject rule(Backend b, JSONObject req) throws Exception {
    JSONObject rule = b.data.getJSONObject("liteGames").optJSONObject(req.optString("liteGameType"));
    if (rule == null) {
      throw new Backend.Refusal("400", "游戏类型错误");
    }
    return rule;
  }

  /** The user's draws of this game today; a new day starts from none. */
  static JSONObject today(Backend.User user, String game) throws Exception {
    JSONObject games = user.state.optJSONObject("liteGames");
    if (games == null) {
      games = new JSONObject();
      user.state.put("liteGames", games);
    }
    String day = Backend.day(0);
    JSONObject today = games.optJSONObject(game);
    if (today == null || !day.equals(today.getString("day"))) {
      today = new JSONObject().put("day", day).put("count", 0);
      games.put(game, today);
    }
    return today;
  }
}

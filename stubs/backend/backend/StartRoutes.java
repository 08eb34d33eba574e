/* Part of the backend stand-in (see Backend.java): the Start endpoints. */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/** Sign-in, game detail and the app's own reports. */
final class StartRoutes {

  private StartRoutes() {
  }

  static void register(Backend b) {
    b.on("register", req -> {
      requireGame(b, req);
      return userInfo(b, b.newUser());
    });
    b.on("loginByToken", req -> {
      requireGame(b, req);
      return userInfo(b, b.user(req));
    });
    b.on("gameDetail", req -> {
      requireGame(b, req);
      return gameDetail(b);
    });
    b.on("appChannelList", req -> {
      requireGame(b, req);
      String current = req.optString("gameChannelCode");
      if (current.isEmpty()) {
        throw new Backend.Refusal("400", "缺少渠道编码");
      }
      JSONArray list = new JSONArray();
      JSONArray channels = b.seed("channels");
      for (int i = 0; i < channels.length(); i++) {
        JSONObject channel = new JSONObject(channels.getJSONObject(i).toString());
        list.put(channel.put("isCurrentApp", current.equals(channel.getString("channelGameCode"))));
      }
      return new JSONObject().put("list", list);
    });
    b.on("checkIpMacIsOk", req -> {
      b.user(req);
      boolean ok = req.has("mac");
      return new JSONObject().put("isOk", ok).put("msg", ok ? "" : "设备信息不完整");
    });
    b.on("closeApp", req -> null);
    b.on("saveActionRecord", req -> {
      if (req.optString("actionType").isEmpty()) {
        throw new Backend.Refusal("400", "缺少actionType");
      }
      return null;
    });
    b.on("appRight", req -> null);
    b.on("closeUser", req -> {
      b.remove(b.user(req));
      return null;
    });
  }

  static void requireGame(Backend b, JSONObject req) throws Exception {
    if (!b.data.getJSONObject("game").getString("gameCode").equals(req.optString("gameCode"))) {
      throw new Backend.Refusal("400", "游戏不存在");
    }
  }

  /** What register, login and the WeChat bind answer about the user. */
  static JSONObject userInfo(Backend b, Backend.User user) throws Exception {
    JSONObject info = new JSONObject(b.data.getJSONObject("user").toString());
    return ShareRoutes.userInfo(b, user, info.put("id", user.id)
        .put("token", user.token)
        .put("aesKey", user.aesKey)
        .put("nickName", user.nickName)
        .put("headImageUrl", user.headImageUrl == null ? b.url() + "img/avatar.png" : user.headImageUrl)
        .put("inviteCode", user.inviteCode)
        .put("visitorNo", String.valueOf(user.id))
        .put("accountAmount", user.balance)
        .put("energy", user.energy)
        .put("answerCount", user.answerCount)
        .put("isBinded", user.wxBound));
  }

  /** The game detail, its pictures given with this server's address. */
  static JSONObject gameDetail(Backend b) throws Exception {
    JSONObject game = new JSONObject(b.data.getJSONObject("game").toString());
    String img = b.url() + "img/";
    if (game.getString("imgUrl").startsWith("img/")) {
      game.put("imgUrl", b.url() + game.getString("imgUrl"));
    }
    return game.put("adSelf", game.getString("adSelf").replace("\\\"img/", "\\\"" + img));
  }
}

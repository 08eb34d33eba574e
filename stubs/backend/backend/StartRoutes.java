package backend;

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
      return b.data.getJSONObject("game");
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
    return info.put("id", user.id)
        .put("token", user.token)
        .put("aesKey", user.aesKey)
        .put("nickName", user.nickName)
        .put("headImageUrl", user.headImageUrl == null ? b.url() + "img/avatar.png" : user.headImageUrl)
        .put("inviteCode", user.inviteCode)
        .put("visitorNo", String.valueOf(user.id))
        .put("accountAmount", user.balance)
        .put("energy", user.energy)
        .put("answerCount", user.answerCount)
        .put("isBinded", user.wxBound);
  }
}

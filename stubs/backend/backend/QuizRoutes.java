/* Part of the backend stand-in (see Backend.java): the Quiz endpoints. */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.UUID;

/**
 * Questions, answers and what the quiz keeps per user: the question queue position, the streak,
 * today's counts, energy, favourites, question types, and the red packets earned and claimed.
 *
 * <p>Red packets: a packet the app opens without a goods id (the quiz's combo packet, the games'
 * bonus packet) is claimed from the user's pending packets, which {@link #grantPacket} adds to;
 * a trophy packet (with a goods id) is the withdraw screen's trophy reward. Each is paid once.
 */
final class QuizRoutes {

  static final int PAGE = 10;

  private QuizRoutes() {
  }

  static void register(Backend b) {
    b.on("questions", req -> {
      Backend.User user = b.user(req);
      JSONArray all = pool(b, user);
      int next = user.state.optInt("quizNext") % all.length();
      JSONArray list = new JSONArray();
      for (int i = 0; i < Math.min(PAGE, all.length()); i++) {
        list.put(all.get((next + i) % all.length()));
      }
      user.state.put("quizNext", (next + list.length()) % all.length());
      return new JSONObject().put("list", list);
    });
    b.on("answerCount", req -> new JSONObject().put("answerCount", b.user(req).answerCount));
    b.on("addUserAnswerRecord", req -> {
      Backend.User user = b.user(req);
      requireAnswer(b, req, true);
      user.answerCount++;
      int streak = user.state.optInt("quizStreak") + 1;
      user.state.put("quizStreak", streak);
      int right = user.state.optInt("quizRight") + 1;
      user.state.put("quizRight", right);
      today(user).put("success", today(user).optInt("success") + 1);
      JSONObject quiz = b.data.getJSONObject("quiz");
      if (right % quiz.getInt("rewardInterval") == 0) {
        int base = quiz.getInt("packetAmount");
        grantPacket(user, base + base * Math.min(streak, quiz.getInt("maxBonus")) / 100);
      }
      return null;
    });
    b.on("addUserAnswerFailRecord", req -> {
      Backend.User user = b.user(req);
      requireAnswer(b, req, false);
      user.state.put("quizStreak", 0);
      today(user).put("fail", today(user).optInt("fail") + 1);
      return null;
    });
    b.on("subEnergy", req -> {
      Backend.User user = b.user(req);
      if (user.energy <= 0) {
        throw new Backend.Refusal("400", "能量不足，请明日继续挑战");
      }
      user.energy--;
      return new JSONObject().put("energy", user.energy);
    });
    b.on("todayQuestionDetail", req -> {
      JSONObject today = today(b.user(req));
      return new JSONObject()
          .put("todaySuccessCount", today.optInt("success"))
          .put("todayFailCount", today.optInt("fail"))
          .put("showad", false);
    });

    b.on("hasQuestionCollect", req -> {
      Backend.User user = b.user(req);
      long id = question(b, req).getLong("id");
      return new JSONObject().put("hasExist", indexOf(favourites(user), id) >= 0);
    });
    b.on("addQuestionCollect", req -> {
      Backend.User user = b.user(req);
      long id = question(b, req).getLong("id");
      JSONArray favourites = favourites(user);
      int at = indexOf(favourites, id);
      if (at >= 0) {
        favourites.remove(at);
      } else {
        favourites.put(id);
      }
      return new JSONObject().put("hasExist", at < 0);
    });
    b.on("delQuestionCollect", req -> {
      Backend.User user = b.user(req);
      JSONArray favourites = favourites(user);
      int at = indexOf(favourites, req.optLong("questionId"));
      if (at < 0) {
        throw new Backend.Refusal("400", "收藏不存在");
      }
      favourites.remove(at);
      return null;
    });
    b.on("listQuestionCollect", req -> {
      Backend.User user = b.user(req);
      JSONArray favourites = favourites(user);
      JSONArray list = new JSONArray();
      for (int i = 0; i < favourites.length(); i++) {
        JSONObject question = byId(b, favourites.getLong(i));
        JSONArray answers = new JSONArray();
        JSONArray seedAnswers = question.getJSONArray("answers");
        for (int j = 0; j < seedAnswers.length(); j++) {
          JSONObject answer = seedAnswers.getJSONObject(j);
          answers.put(new JSONObject()
              .put("code", answer.getString("answerCode"))
              .put("title", answer.getString("title"))
              .put("isRight", answer.getString("isRight")));
        }
        list.put(new JSONObject()
            .put("questionId", question.getLong("id"))
            .put("title", question.getString("title"))
            .put("answers", answers));
      }
      return new JSONObject().put("list", list);
    });

    b.on("userQuestionTypes", req -> {
      Backend.User user = b.user(req);
      JSONArray selected = types(b, user);
      JSONArray seed = b.seed("questionTypes");
      JSONArray list = new JSONArray();
      for (int i = 0; i < seed.length(); i++) {
        JSONObject type = seed.getJSONObject(i);
        list.put(new JSONObject()
            .put("id", type.getLong("id"))
            .put("title", type.getString("title"))
            .put("imgUrl", b.url() + type.getString("imgUrl"))
            .put("isSelect", indexOf(selected, type.getLong("id")) >= 0));
      }
      return new JSONObject().put("list", list);
    });
    b.on("addOrDeleteUserQuestionType", req -> {
      Backend.User user = b.user(req);
      long typeId = req.optLong("typeId", -1);
      if (typeById(b, typeId) == null) {
        throw new Backend.Refusal("400", "题目分类不存在");
      }
      JSONArray selected = types(b, user);
      int at = indexOf(selected, typeId);
      if (at >= 0) {
        selected.remove(at);
      } else {
        selected.put(typeId);
      }
      return new JSONObject().put("isSelect", at < 0);
    });

    b.on("calculateSelf", req -> {
      Backend.User user = b.user(req);
      Backend.requireSigned(req, "goodsId");
      long goodsId = req.optLong("goodsId");
      int amount;
      if (goodsId > 0) {
        amount = WithdrawRoutes.takeTrophyReward(b, user, goodsId);
      } else {
        JSONArray pending = pendingPackets(user);
        if (pending.length() == 0) {
          throw new Backend.Refusal("400", "暂无可领取的红包");
        }
        amount = pending.getInt(0);
        pending.remove(0);
      }
      user.balance += amount;
      String transId = UUID.randomUUID().toString().replace("-", "");
      packets(user, "transactions").put(transId, amount);
      return new JSONObject().put("amount", amount).put("transId", transId)
          .put("accountAmount", user.balance);
    });
    b.on("queryPackageForFail", req -> {
      Backend.User user = b.user(req);
      JSONObject transactions = packets(user, "transactions");
      String transId = req.optString("transId");
      if (!transactions.has(transId)) {
        throw new Backend.Refusal("400", "红包记录不存在");
      }
      return new JSONObject().put("amount", transactions.getInt(transId)).put("transId", transId);
    });
  }

  /** A red packet the user may claim once without a goods id (quiz combo, game bonus). */
  static void grantPacket(Backend.User user, int amount) throws Exception {
    pendingPackets(user).put(amount);
  }

  static JSONArray pendingPackets(Backend.User user) throws Exception {
    if (!user.state.has("packets")) {
      user.state.put("packets", new JSONArray());
    }
    return user.state.getJSONArray("packets");
  }

  static JSONObject packets(Backend.User user, String key) throws Exception {
    if (!user.state.has(key)) {
      user.state.put(key, new JSONObject());
    }
    return user.state.getJSONObject(key);
  }

  /** The questions of the user's selected types, or all when none is selected. */
  static JSONArray pool(Backend b, Backend.User user) throws Exception {
    JSONArray all = b.seed("questions");
    JSONArray selected = types(b, user);
    JSONArray pool = new JSONArray();
    for (int i = 0; i < all.length(); i++) {
      if (indexOf(selected, all.getJSONObject(i).optLong("typeId")) >= 0) {
        pool.put(all.get(i));
      }
    }
    return pool.length() == 0 ? all : pool;
  }

  static JSONArray types(Backend b, Backend.User user) throws Exception {
    if (!user.state.has("quizTypes")) {
      JSONArray selected = new JSONArray();
      JSONArray seed = b.seed("questionTypes");
      for (int i = 0; i < seed.length(); i++) {
        if (seed.getJSONObject(i).optBoolean("isSelect")) {
          selected.put(seed.getJSONObject(i).getLong("id"));
        }
      }
      user.state.put("quizTypes", selected);
    }
    return user.state.getJSONArray("quizTypes");
  }

  static JSONObject typeById(Backend b, long id) throws Exception {
    JSONArray seed = b.seed("questionTypes");
    for (int i = 0; i < seed.length(); i++) {
      if (seed.getJSONObject(i).getLong("id") == id) {
        return seed.getJSONObject(i);
      }
    }
    return null;
  }

  static JSONArray favourites(Backend.User user) throws Exception {
    if (!user.state.has("favourites")) {
      user.state.put("favourites", new JSONArray());
    }
    return user.state.getJSONArray("favourites");
  }

  /** Today's answer counts; a new day starts from zero. */
  static JSONObject today(Backend.User user) throws Exception {
    String date = LocalDate.now().toString();
    JSONObject today = user.state.optJSONObject("quizToday");
    if (today == null || !date.equals(today.optString("date"))) {
      today = new JSONObject().put("date", date);
      user.state.put("quizToday", today);
    }
    return today;
  }

  static int indexOf(JSONArray ids, long id) throws Exception {
    for (int i = 0; i < ids.length(); i++) {
      if (ids.getLong(i) == id) {
        return i;
      }
    }
    return -1;
  }

  static JSONObject byId(Backend b, long id) throws Exception {
    JSONArray all = b.seed("questions");
    for (int i = 0; i < all.length(); i++) {
      if (all.getJSONObject(i).getLong("id") == id) {
        return all.getJSONObject(i);
      }
    }
    return null;
  }

  /** The question the request names; refused when there is none. */
  static JSONObject question(Backend b, JSONObject req) throws Exception {
    JSONObject question = byId(b, req.optLong("questionId", -1));
    if (question == null) {
      throw new Backend.Refusal("400", "题目不存在");
    }
    return question;
  }

  /** The answered question and answer must exist, the answer being right or wrong as recorded. */
  static void requireAnswer(Backend b, JSONObject req, boolean right) throws Exception {
    JSONArray all = b.seed("questions");
    for (int i = 0; i < all.length(); i++) {
      JSONObject question = all.getJSONObject(i);
      if (question.getLong("id") != req.optLong("questionId")) {
        continue;
      }
      JSONArray answers = question.getJSONArray("answers");
      for (int j = 0; j < answers.length(); j++) {
        JSONObject answer = answers.getJSONObject(j);
        if (answer.getLong("id") == req.optLong("answerId")) {
          if ("Y".equals(answer.getString("isRight")) != right) {
            throw new Backend.Refusal("400", "答题记录与答案不符");
          }
          return;
        }
      }
    }
    throw new Backend.Refusal("400", "题目不存在");
  }
}

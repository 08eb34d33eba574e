package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/** Questions, answers and what the quiz keeps per user. */
final class QuizRoutes {

  static final int PAGE = 10;

  private QuizRoutes() {
  }

  static void register(Backend b) {
    b.on("questions", req -> {
      Backend.User user = b.user(req);
      JSONArray all = b.seed("questions");
      int next = user.state.optInt("quizNext");
      JSONArray list = new JSONArray();
      for (int i = 0; i < PAGE; i++) {
        list.put(all.get((next + i) % all.length()));
      }
      user.state.put("quizNext", (next + PAGE) % all.length());
      return new JSONObject().put("list", list);
    });
    b.on("answerCount", req -> new JSONObject().put("answerCount", b.user(req).answerCount));
    b.on("addUserAnswerRecord", req -> {
      Backend.User user = b.user(req);
      requireAnswer(b, req, true);
      user.answerCount++;
      return null;
    });
    b.on("addUserAnswerFailRecord", req -> {
      b.user(req);
      requireAnswer(b, req, false);
      return null;
    });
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

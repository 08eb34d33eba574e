/*
 * Checks that an answer report and a UI action report, both sent without waiting on a reply, reach
 * the test backend carrying the values passed in. The token comes from a fresh backend user first,
 * because the answer record is expected to carry it. The test then polls until both endpoints have
 * logged a request.
 */
package com.zenrotor.game;

import static org.junit.Assert.assertEquals;

import api.AppReportService;
import api.QuestionService;
import config.AppConfig;

import org.json.JSONObject;
import org.junit.Test;

public class ReportTest extends AppTest {

  @Test
  public void answerAndActionReportsReachTheServerWithTheirFields() throws Exception {
    AppConfig.token = backend.newUser().token;
    QuestionService.reportAnswer(1001, 10010);
    AppReportService.reportAction("click", "太平洋", "120,480", "ui.QuestionActivity");
    waitFor(() -> !backend.requests("addUserAnswerRecord").isEmpty()
        && !backend.requests("saveActionRecord").isEmpty());

    JSONObject answer = backend.requests("addUserAnswerRecord").get(0);
    assertEquals(1001, answer.getLong("questionId"));
    assertEquals(10010, answer.getLong("answerId"));
    assertEquals(AppConfig.token, answer.getString("token"));
    JSONObject action = backend.requests("saveActionRecord").get(0);
    assertEquals("click", action.getString("actionType"));
    assertEquals("120,480", action.getString("positionXy"));
    assertEquals("ui.QuestionActivity", action.getString("className"));
  }
}

/*
 * Data holder for one answer option of a question, with its code, the id of the question it
 * belongs to, a correctness status kept as a string, a title and a remark, all read and written
 * through plain getters and setters.
 */
package com.zenrotor.game.bean;

public class Answer extends BaseBean {

  private String answerCode;

  private String isRightStatus;

  private Long questionId;

  private String remark;

  private String title;

  public String getAnswerCode() {
    return answerCode;
  }

  public String getIsRightStatus() {
    return isRightStatus;
  }

  public Long getQuestionId() {
    return questionId;
  }

  public String getRemark() {
    return remark;
  }

  public String getTitle() {
    return title;
  }

  public void setAnswerCode(String answerCode) {
    this.answerCode = answerCode;
  }

  public void setIsRightStatus(String isRightStatus) {
    this.isRightStatus = isRightStatus;
  }

  public void setQuestionId(Long questionId) {
    this.questionId = questionId;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}

/*
 * Data holder for a quiz question with its code, title, type name, remark and list of Answer
 * options. The answer list is public and also has a getter and setter, so callers can read or
 * replace it either way without any copy being made.
 */
package com.zenrotor.game.bean;

import java.util.List;

public class Question extends BaseBean {
  public List<Answer> answerList;
  private String questionCode;
  private String remark;

  private String title;

  private String typeName;

  public List<Answer> getAnswerList() {
    return answerList;
  }

  public String getQuestionCode() {
    return questionCode;
  }

  public String getRemark() {
    return remark;
  }

  public String getTitle() {
    return title;
  }

  public String getTypeName() {
    return typeName;
  }

  public void setAnswerList(List<Answer> answerList) {
    this.answerList = answerList;
  }

  public void setQuestionCode(String questionCode) {
    this.questionCode = questionCode;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setTypeName(String typeName) {
    this.typeName = typeName;
  }
}

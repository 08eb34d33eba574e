/*
 * A plain holder that the network converter fills from each reply; each field stays null when the
 * reply lacks it, and data holds raw JSON text, not a parsed object.
 */
package com.zenrotor.game.bean;

/**
 * The reply envelope every endpoint answers with: status as text ("200" is success), a message,
 * and the payload, kept as JSON text and read through JsonUtils.getData.
 */
public class BaseResponseBean {

  private String status;

  private String message;

  private String data;

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getData() {
    return data;
  }

  public void setData(String data) {
    this.data = data;
  }
}

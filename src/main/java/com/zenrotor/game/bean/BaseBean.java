/*
 * Keeps one nullable Long id, null until set, with a plain getter and setter.
 */
package com.zenrotor.game.bean;

/**
 * Base of the data beans: the server id of the record.
 */
public class BaseBean {

  private Long id;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }
}

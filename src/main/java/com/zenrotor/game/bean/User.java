/*
 * Subclass of BaseBean that adds no fields or methods of its own.
 */
package com.zenrotor.game.bean;

public class User extends BaseBean {
}

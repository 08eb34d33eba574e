package com.zenrotor.baselib.net.observer;

import a5.b_2;

import x4.h_2;

/**
 * Reduces the four observer callbacks to two; subscription and completion are ignored.
 */
public abstract class BaseObserver<T> implements h_2<T> {
  @Override
  public void onSubscribe(b_2 d) {

  }

  @Override
  public void onNext(T t) {
    onSuccess(t);
  }

  @Override
  public void onError(Throwable e) {
    onFail(e);
  }

  @Override
  public void onComplete() {

  }

  public abstract void onSuccess(T Response);

  public abstract void onFail(Throwable e);
}

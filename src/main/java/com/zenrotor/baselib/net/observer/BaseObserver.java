/*
 * Adapts RxJava's four-callback Observer to two abstract callbacks: each emitted item goes to
 * onSuccess and any error goes to onFail, while subscribe and complete events are ignored.
 */
package com.zenrotor.baselib.net.observer;

import io.reactivex.disposables.Disposable;

import io.reactivex.Observer;

public abstract class BaseObserver<T> implements Observer<T> {
  @Override
  public void onSubscribe(Disposable d) {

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

  public abstract void onSuccess(T response);

  public abstract void onFail(Throwable e);
}

/*
 * Callback contract for a stream consumer covering the subscription handle, each item, failure and
 * completion.
 */
package io.observer;

import io.reactivex.disposables.Disposable;

public interface Observer<T> {
    void onSubscribe(Disposable d);
    void onNext(T t);
    void onError(Throwable e);
    void onComplete();
}

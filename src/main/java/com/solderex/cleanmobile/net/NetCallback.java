/*
 * Generic callback receiving a typed result, an error string, or an RxJava Disposable.
 */
package com.solderex.cleanmobile.net;

import io.reactivex.disposables.Disposable;

public abstract class NetCallback<T> {

    public abstract void returnResult(T result);
    public abstract void returnError(String error);
    public abstract void returnDisposable(Disposable disposable);
}

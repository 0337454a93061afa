package com.pelvano.api;

/**
 * Reply of an ApiClient request, delivered on the main thread. onSuccess gets the reply of the
 * server (for String the whole JSON body, whatever its "result" is). onFailure is called when the
 * request itself failed (no connection, HTTP error, unreadable reply) with an error code and a
 * message; by default it hands them on to onError, so a caller may override either one.
 */
public abstract class ResponseCallback<T> {

    public abstract void onSuccess(T data);

    public void onFailure(String code, String msg) {
        onError(code, msg);
    }

    public void onError(String code, String msg) {
    }
}

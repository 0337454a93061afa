package com.pelvano.api;

/**
 * Reply of an ApiService call, delivered on the main thread.
 */
public interface ApiCallback<T> {

    void onSuccess(T data);

    void onFailure(String code, String message);
}

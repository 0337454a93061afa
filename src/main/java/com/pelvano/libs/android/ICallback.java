package com.pelvano.libs.android;

/**
 * A callback with one value.
 */
public interface ICallback<T> {
	void callback(T context);
}

package com.pelvano.libs.android;

/**
 * Listener of an Events / EventOne: sender is the object that fired, arg what it fired with.
 */
public interface IEventListener<T> {
	void onEventOccur(Object sender, T arg);
}

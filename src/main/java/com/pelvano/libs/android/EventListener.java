package com.pelvano.libs.android;

/**
 * IEventListener with a shorter method name: onEvent(sender, arg).
 */
public abstract class EventListener<T> implements IEventListener<T> {

	public abstract void onEvent(Object sender, T arg);

	@Override
	public void onEventOccur(Object sender, T arg) {
		onEvent(sender, arg);
	}
}

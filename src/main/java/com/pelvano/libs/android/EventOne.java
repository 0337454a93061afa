package com.pelvano.libs.android;

/**
 * An event with a single listener: setListener replaces it (null removes it), fire calls it.
 */
public class EventOne<T> {

	private IEventListener<T> listener;

	public synchronized void setListener(IEventListener<T> listener) {
		this.listener = listener;
	}

	public synchronized IEventListener<T> getListener() {
		return listener;
	}

	public void fire(Object sender, T arg) {
		IEventListener<T> l = getListener();
		if (l != null) {
			l.onEventOccur(sender, arg);
		}
	}
}

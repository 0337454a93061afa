package com.pelvano.libs.android;

import java.util.ArrayList;
import java.util.List;

/**
 * An event with any number of listeners; fire calls each of them in the order they were added.
 */
public class Events<T> {

	private final List<IEventListener<T>> listeners = new ArrayList<IEventListener<T>>();

	public synchronized void add(IEventListener<T> listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}



	public void fire(Object sender, T arg) {
		List<IEventListener<T>> copy;
		synchronized (this) {
			copy = new ArrayList<IEventListener<T>>(listeners);
		}
		for (IEventListener<T> l : copy) {
			l.onEventOccur(sender, arg);
		}
	}
}

package com.pelvano.event;

import org.greenrobot.eventbus.EventBus;

/**
 * Subscribes screens to the default EventBus (their @Subscribe methods get the EventMessages)
 * and posts messages to them.
 */
public class ActivityHelper {

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void add(Object subscriber) {
        register(subscriber);
    }

    public static void init(Object subscriber) {
        register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void post(EventMessage message) {
        EventBus.getDefault().post(message);
    }
}

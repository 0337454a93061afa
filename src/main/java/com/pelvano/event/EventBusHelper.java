package com.pelvano.event;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts on the default EventBus.
 */
public class EventBusHelper {

    public static void post(EventMessage message) {
        EventBus.getDefault().post(message);
    }
}

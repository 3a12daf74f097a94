package com.baijiahulian.common.event;

import de.greenrobot.event.EventBus;

/**
 * The app's event bus: subscribers get events in their onEvent / onEventMainThread methods.
 */
public class EventUtils {

    public static void registerEvent(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unRegisterEvent(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * Posted now and also kept for subscribers that ask for the last event of its type.
     */
    public static void postStickyEvent(Object event) {
        EventBus.getDefault().postSticky(event);
    }
}

package com.dorritix.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * The one event bus of the app: the player posts on it, the song lists listen.
 */
public class BusProvider {
    public static EventBus getInstance() {
        return EventBus.getDefault();
    }
}

package com.zenbefen.android.community.util;

/**
 * EventBus event carrying a message.
 */
public class BaseEvent {
    /**
     * Stays null for events built with the empty constructor.
     */
    protected String msg;

    public BaseEvent() {
    }

    public BaseEvent(String msg) {
        this.msg = msg;
    }
}

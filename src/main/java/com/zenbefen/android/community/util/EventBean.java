package com.zenbefen.android.community.util;

/**
 * EventBus payload posted by EventUtil: which module (sign), what happened (action) and its data.
 */
public class EventBean {
    public String sign;
    public String action;
    /**
     * The payload has no fixed type, so a reader must cast it according to sign and action.
     */
    public Object object;

    public EventBean(String sign, String action, Object object) {
        this.sign = sign;
        this.action = action;
        this.object = object;
    }
}

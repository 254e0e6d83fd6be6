/*
 * Thin wrapper over the default EventBus: registration errors are caught rather than thrown, and
 * posts can carry an EventBean built from a sign, an action and a payload, which isEvent later
 * matches on.
 */
package com.zenbefen.android.community.util;

import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

public class EventUtil {

    /**
     * Created lazily on first getInstance; it holds no state beyond forwarding to the default
     * EventBus.
     */
    private static EventUtil mInstance;

    private EventUtil() {
    }

    public static EventUtil getInstance() {
        if (mInstance == null) {
            mInstance = new EventUtil();
        }
        return mInstance;
    }

    public void register(Object object) {
        try {
            EventBus.getDefault().register(object);
        } catch (EventBusException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception thrown by unregister is swallowed without logging.
     */
    public void unregister(Object object) {
        try {
            EventBus.getDefault().unregister(object);
        } catch (Exception e) {

        }
    }

    /**
     * True only for a non-null event whose sign and action both equal the given ones;
     * TextUtils.equals treats two nulls as equal, so a null sign matches an event whose sign is
     * null.
     */
    public static boolean isEvent(EventBean event, String sign, String action) {
        if (event != null
                && TextUtils.equals(sign, event.sign)
                && TextUtils.equals(action, event.action)) {
            return true;
        } else {
            return false;
        }
    }

    public void post(String sign, String action, Object object) {
        post(new EventBean(sign, action, object));
    }

    public void post(Object object) {
        EventBus.getDefault().post(object);
    }
}

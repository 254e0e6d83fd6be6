/*
 * Event that carries a login result state along with the message held by BaseEvent.
 */
package com.zenbefen.android.factory.util;

import com.zenbefen.android.community.util.BaseEvent;

/**
 * 登录事件
 */
public class MyLoginEvent extends BaseEvent {

    public enum LOGIN_STATE {
        LOGIN_SUCCESS,
        LOGIN_FLAIL,
        LOGIN_CANCEL,
        BIND_SUCCESS;
    }

    /**
     * Constructors without a state keep LOGIN_SUCCESS, so a bare event reports success.
     */
    private LOGIN_STATE state = LOGIN_STATE.LOGIN_SUCCESS;

    public MyLoginEvent() {
    }

    public MyLoginEvent(String msg) {
        super(msg);
    }

    public MyLoginEvent(String msg, LOGIN_STATE state) {
        super(msg);
        this.state = state;
    }

    public LOGIN_STATE getState() {
        return state;
    }

    public void setState(LOGIN_STATE state) {
        this.state = state;
    }

}

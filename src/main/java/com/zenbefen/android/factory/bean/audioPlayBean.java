/*
 * Holds a single boolean play flag, which stays false until the setter changes it.
 */
package com.zenbefen.android.factory.bean;

public class audioPlayBean {
    private boolean play_state;

    public boolean isPlay_state() {
        return play_state;
    }

    public void setPlay_state(boolean play_state) {
        this.play_state = play_state;
    }
}

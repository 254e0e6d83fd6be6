package com.zenbefen.android.community.bean;

import java.io.Serializable;

/**
 * A picture as the API describes it: its full url and its size in pixels (0 when not given).
 * Serializable because the Serializable post and member beans carry it.
 */
public class ImageData implements Serializable {
    /**
     * Fixed, so stored instances stay readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    public String url;
    /**
     * Width and height are 0 when not given; check before dividing for an aspect ratio.
     */
    public int width;
    public int height;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}

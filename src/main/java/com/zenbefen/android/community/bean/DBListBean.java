package com.zenbefen.android.community.bean;

/**
 * DDSqlite cache row of a list response: the JSON text (data) stored under its request url, with the save time in milliseconds.
 */
public class DBListBean {
    /**
     * The request url is the cache key.
     */
    private String url;
    private String data;
    /**
     * Milliseconds as text; parse it before comparing ages.
     */
    private String save_time;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSave_time() {
        return save_time;
    }

    public void setSave_time(String save_time) {
        this.save_time = save_time;
    }
}

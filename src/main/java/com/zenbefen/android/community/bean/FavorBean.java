/*
 * Plain holder for one favourite row, all fields Strings. data_id, module_id, title, pic1 and
 * save_time have getters and setters. pic2, pic3, comment_count and count have only setters, so
 * they cannot be read back through this class.
 */
package com.zenbefen.android.community.bean;

/**
 * DDSqlite row of a favourite, keyed by data_id and module_id, with up to three picture urls and the save time in milliseconds.
 */
public class FavorBean {
    private String data_id;
    private String module_id;
    private String title;
    /**
     * pic1 to pic3 hold the picture urls in order; any not set stay null.
     */
    private String pic1;
    private String pic2;
    private String pic3;
    /**
     * Counts are kept as text; turn them into numbers, for example with ConvertUtils.toInt, which
     * gives 0 for null or non-numeric text, before any arithmetic.
     */
    private String comment_count;
    private String count;
    private String save_time;

    public String getData_id() {
        return data_id;
    }

    public void setData_id(String data_id) {
        this.data_id = data_id;
    }

    public String getModule_id() {
        return module_id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic1() {
        return pic1;
    }

    public void setPic1(String pic1) {
        this.pic1 = pic1;
    }

    public void setPic2(String pic2) {
        this.pic2 = pic2;
    }

    public void setPic3(String pic3) {
        this.pic3 = pic3;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getSave_time() {
        return save_time;
    }

    public void setSave_time(String save_time) {
        this.save_time = save_time;
    }
}

/*
 * Plain holder for one browsing-history row, every field a String. All fields have a getter and a
 * setter except userId, which can only be set.
 */
package com.zenbefen.android.community.bean;

/**
 * DDSqlite row of the browsing history: a post a member opened, with its forum title and the save time in milliseconds.
 */
public class BrowsingRecordBean {
    private String postId;
    private String title;
    private String forum_title;
    private String module_id;
    /**
     * Has no getter, so code holding this object cannot read the member id back from it.
     */
    private String userId;
    /**
     * Milliseconds kept as decimal text; parse it before comparing times, because string order
     * differs from number order once lengths differ.
     */
    private String savetime;

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getForum_title() {
        return forum_title;
    }

    public void setForum_title(String forum_title) {
        this.forum_title = forum_title;
    }

    public String getModule_id() {
        return module_id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSavetime() {
        return savetime;
    }

    public void setSavetime(String savetime) {
        this.savetime = savetime;
    }
}

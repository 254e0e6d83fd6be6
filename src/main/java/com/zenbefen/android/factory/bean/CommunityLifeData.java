/*
 * One entry in the community feed: either a section holding a child list or a single row holding
 * one object. Each entry is tagged with a DATA_TYPE and an optional shown title.
 */
package com.zenbefen.android.factory.bean;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class CommunityLifeData implements Serializable {

    public static final String TITLE_HOT = "热帖";
    public static final String TITLE_GOOD = "精华帖";
    public static final String TITLE_CARE = "关注人的帖子";


    private String title;
    private Object data;
    private List<?> childs;
    /**
     * Each constant pairs a name string with an int from 0 to 4, and only the int is exposed.
     */
    public enum DATA_TYPE{
        SLIDER("slider",0),
        FORUM("index_forum", 1),
        POST("post", 2),
        POST_TITLE("post_title", 3),
        POST_MORE("post_more",4);
        private String type;
        private int value;
        private DATA_TYPE(String type, int value){
            this.type = type;
            this.value = value;
        }

        /**
         * Returns the int, not the string; for example, POST_TITLE gives 3.
         */
        public int getType(){
            return this.value;
        }
    }
    public DATA_TYPE dataType;

    public void setShowTitle(String name){
        this.title = name;
    }

    public String getShowTitle(){
        return title;
    }

    public void setData(Object data){
        this.data = data;
    }

    public Object getData(){
        return data;
    }

    /**
     * False both for a null child list and for an empty one.
     */
    public boolean hasChild(){
        return (childs != null && childs.size() > 0);
    }

    public int getChildCount(){
        return childs != null?childs.size():0;
    }
    public void setChildDatas(List<?> data){
        this.childs = data;
    }

    public List<?> getChildDatas(){
        return this.childs;
    }
}

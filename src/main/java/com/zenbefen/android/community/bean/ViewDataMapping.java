/*
 * Holds the display values of one content item: title, brief, pictures, counts, media links and
 * flags. Getters that each take an Object argument hand these values out by returning the matching
 * field. Only a few values (the three content flags, author, the module flag, video, image URL,
 * praise and picture-set counts) have setters, and those setters take just the value. The other
 * fields have no value-taking setter here and stay null, or false for booleans, until filled some
 * other way.
 */
package com.zenbefen.android.community.bean;

import java.util.List;

public class ViewDataMapping {

    private String type;
    private String title;
    /**
     * Counts such as click_num, comment_num, praise_num and tuji_num are kept as strings, so no
     * numeric format or range is checked by this class.
     */
    private String click_num;
    private String indexPic;
    private String brief;
    private String play;
    private String publish_user;
    private String source;
    private String time;
    private String id;
    private String content_fromid;
    private String sign;
    private String subTitle;
    private String comment_num;
    /**
     * A single image object, next to childs, a list of image objects, and imgList, a list of plain
     * strings.
     */
    private ImageData img;
    private List<ImageData> childs;
    private List<String> imgList;
    private String outlink;
    /**
     * The booleans isSlide, isModule and read default to false when never set.
     */
    private boolean isSlide;
    private String groupName;
    private String audioOnly;
    private String logo;
    private String uname;
    private String keyWords;
    private String video;
    private String duration;
    private String cssid;
    private boolean isModule;
    private String author;
    private String is_have_content_video;
    private String is_have_content_tuji;
    private String is_have_content_audio;
    private String publishTimeAndSource;
    private String content_url;
    private String imgUrl;
    private String photoLog;//图集的log
    private String videoLog;//视频的log
    private String replay;
    private String praise_num;//点赞数量
    private String tuji_num;//图集数量
    /**
     * Read through getModuleid, whose name differs from this field's spelling.
     */
    private String modualid;
    private String column_name;
    private boolean read;

    public String getPublish_user(Object data) {
        return publish_user;
    }

    public String getSource(Object data) {
        return source;
    }

    public String getType(Object data) {
        return type;
    }

    public String getTitle(Object data) {
        return title;
    }

    public String getPlay(Object data) {
        return play;
    }

    public String getBrief(Object data) {
        return brief;
    }

    public String getModuleid(Object data) {
        return modualid;
    }

    public String getOutlink(Object data) {
        return outlink;
    }

    public String getId(Object data) {
        return id;
    }

    public boolean getRead(Object data) {
        return read;
    }

    public String getGroupName(Object data) {
        return groupName;
    }

    public boolean isSlide(Object data) {
        return isSlide;
    }

    public ImageData getImg(Object data) {
        return img;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this object.
     * The result is null if the list was never set.
     */
    public List<ImageData> getChilds(Object data) {
        return childs;
    }

    public void setGroupName(Object data, String groupName) {
    }

    public String getPublishTimeAndSource(Object data) {
        return publishTimeAndSource;
    }

    public void setPublishTimeAndSource(Object data, String publishTimeAndSource) {
    }

    public String getCssid(Object data) {
        return cssid;
    }

    public void setCssid(Object data, String cssid) {
    }

    public String getAudioOnly(Object data) {
        return audioOnly;
    }

    public String getLogo(Object data) {
        return logo;
    }

    public String getTime(Object data) {
        return time;
    }

    public String getUname(Object data) {
        return uname;
    }

    public String getReplay(Object data) {
        return replay;
    }

    public String getVideoLog(Object data) {
        return videoLog;
    }

    public String getPhotoLog(Object data) {
        return photoLog;
    }

    public String getIndexPic(Object data) {
        return indexPic;
    }

    /**
     * Like getChilds, this hands out the stored list itself rather than a copy.
     */
    public List<String> getImgList(Object data) {
        return imgList;
    }

    public String getKeyWords(Object data) {
        return keyWords;
    }

    public String getSign(Object data) {
        return sign;
    }

    public String getSubTitle(Object data) {
        return subTitle;
    }

    /**
     * Returns content_fromid.
     */
    public String getConent_fromid(Object data) {
        return content_fromid;
    }

    /**
     * Backed by comment_num; getClickNum likewise reads click_num.
     */
    public String getCommentNum(Object data) {
        return comment_num;
    }

    public String getClickNum(Object data) {
        return click_num;
    }

    /**
     * The video, picture-set and audio markers are strings, not booleans, so deciding what counts
     * as present is left to the caller.
     */
    public String getIs_have_content_video(Object data) {
        return is_have_content_video;
    }

    public void setIs_have_content_video(String is_have_content_video) {
        this.is_have_content_video = is_have_content_video;
    }

    public String getIs_have_content_tuji(Object data) {
        return is_have_content_tuji;
    }

    public void setIs_have_content_tuji(String is_have_content_tuji) {
        this.is_have_content_tuji = is_have_content_tuji;
    }

    public String getIs_have_content_audio(Object data) {
        return is_have_content_audio;
    }

    public void setIs_have_content_audio(String is_have_content_audio) {
        this.is_have_content_audio = is_have_content_audio;
    }

    public String getColumn_name(Object data) {
        return column_name;
    }

    public String getAuthor(Object data) {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public boolean isModule(Object data) {
        return isModule;
    }

    /**
     * Writes isModule, which is read back through isModule(Object).
     */
    public void setModule(boolean module) {
        isModule = module;
    }

    public String getVideo(Object data) {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getDuration(Object data) {
        return duration;
    }

    public String getContent_url(Object data) {
        return content_url;
    }

    public String getImgUrl(Object data) {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getPraise_num(Object data) {
        return praise_num;
    }

    public void setPraise_num(String praise_num) {
        this.praise_num = praise_num;
    }

    public String getTuji_num(Object data) {
        return tuji_num;
    }

    public void setTuji_num(String tuji_num) {
        this.tuji_num = tuji_num;
    }
}

/*
 * Carries one entry's data (id, names, color, link, picture and flags kept as strings, an int hide
 * value and a nested icon) and lets it pass between Android components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel move the fields in one fixed sequence that must match
 * on both sides, and the icon travels as its own nested Parcelable. Equality and hashing look only
 * at id, so two beans with the same id count as one entry in lists and sets whatever their other
 * fields hold.
 */
package com.zenbefen.android.community.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class TagBean implements Parcelable {
    private String id;
    private String name;
    private String title;
    private String color;
    private String linkUrl;
    private String indexpic;
    private String haveSecondColumn;
    private String new_tag;
    private String sign;

    public String getNew_tag() {
        return new_tag;
    }

    public void setNew_tag(String new_tag) {
        this.new_tag = new_tag;
    }

    public String getIsKeyWord() {
        return isKeyWord;
    }

    public void setIsKeyWord(String isKeyWord) {
        this.isKeyWord = isKeyWord;
    }

    private String isKeyWord;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    private String keyword;

    public String getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(String subscribe) {
        this.subscribe = subscribe;
    }

    private String subscribe;

    private TagBeanIcon icon;

    /**
     * A plain int rather than a string, so it reads 0 until set and goes through writeInt/readInt
     * in the parcel.
     */
    private int hide;

    public String getIs_dy() {
        return is_dy;
    }

    public void setIs_dy(String is_dy) {
        this.is_dy = is_dy;
    }

    private String is_dy;

    public String getColumn_num() {
        return column_num;
    }

    public void setColumn_num(String column_num) {
        this.column_num = column_num;
    }

    private String column_num;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getHaveSecondColumn() {
        return haveSecondColumn;
    }

    public void setHaveSecondColumn(String haveSecondColumn) {
        this.haveSecondColumn = haveSecondColumn;
    }

    public TagBeanIcon getIcon() {
        return icon;
    }

    public void setIcon(TagBeanIcon icon) {
        this.icon = icon;
    }

    public String getIndexpic() {
        return indexpic;
    }

    public void setIndexpic(String indexpic) {
        this.indexpic = indexpic;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getHide() {
        return hide;
    }

    public void setHide(int hide) {
        this.hide = hide;
    }

    /**
     * Only icon_2 is carried, written and read back as a single string.
     */
    public static class TagBeanIcon implements Parcelable {

        private String icon_2;

        public String getIcon_2() {
            return icon_2;
        }

        public void setIcon_2(String icon_2) {
            this.icon_2 = icon_2;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported; the outer class
            // does the same.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(icon_2);
        }

        public static final Parcelable.Creator<TagBeanIcon> CREATOR = new Parcelable.Creator<TagBeanIcon>() {
            @Override
            public TagBeanIcon createFromParcel(Parcel source) {
                TagBeanIcon tagBeanIcon = new TagBeanIcon();
                tagBeanIcon.icon_2 = source.readString();
                return tagBeanIcon;
            }

            @Override
            public TagBeanIcon[] newArray(int size) {
                return new TagBeanIcon[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write sequence differs from the field declaration sequence, and createFromParcel
        // reads exactly this sequence. A new field must be added at the same position in both
        // methods, or every later value lands in the wrong field; for example, a string slipped in
        // before hide would make readInt consume string data.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(color);
        dest.writeString(linkUrl);
        dest.writeString(indexpic);
        dest.writeString(haveSecondColumn);
        // A null icon is allowed: writeParcelable records a null marker, and readParcelable then
        // returns null.
        dest.writeParcelable(icon, 0);
        dest.writeString(sign);
        dest.writeInt(hide);
        dest.writeString(is_dy);
        dest.writeString(new_tag);
        dest.writeString(subscribe);
        dest.writeString(keyword);
        dest.writeString(isKeyWord);
        dest.writeString(column_num);
    }

    public static final Parcelable.Creator<TagBean> CREATOR = new Parcelable.Creator<TagBean>() {
        @Override
        public TagBean createFromParcel(Parcel source) {
            TagBean bean = new TagBean();
            bean.id = source.readString();
            bean.name = source.readString();
            bean.title = source.readString();
            bean.color = source.readString();
            bean.linkUrl = source.readString();
            bean.indexpic = source.readString();
            bean.haveSecondColumn = source.readString();
            // The loader of TagBeanIcon lets the parcel locate that class's CREATOR when it
            // rebuilds the icon.
            bean.icon = source.readParcelable(TagBeanIcon.class.getClassLoader());
            bean.sign = source.readString();
            bean.hide = source.readInt();
            bean.is_dy = source.readString();
            bean.new_tag = source.readString();
            bean.subscribe = source.readString();
            bean.keyword = source.readString();
            bean.isKeyWord = source.readString();
            bean.column_num = source.readString();
            return bean;
        }

        @Override
        public TagBean[] newArray(int size) {
            return new TagBean[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // Objects that are not TagBean, including null, fail the instanceof test and are unequal.
        // TextUtils.equals treats two null ids as equal, so all beans without an id match each
        // other.
        if (o instanceof TagBean) {
            TagBean tagBean = (TagBean) o;
            return TextUtils.equals(getId(), tagBean.getId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null id hashes to 0, which id-less beans share, so beans that
        // are equal by id always get equal hash codes.
        return getId() == null ? 0 : getId().hashCode();
    }
}

/*
 * Defines the string keys used to read a module's settings. API, Attrs, Icon and Column_id are
 * single names, and every other key is a slash path below "attrs". All keys are compile-time
 * constant expressions, so classes that use them keep the value from their own build and must be
 * rebuilt when one changes here.
 */
package com.zenbefen.android.community.bean;

public class ModuleData {

    public static final String API = "api";
    /**
     * Prefix shared by every key from SlideScale on, so changing it renames all of them at once.
     */
    public static final String Attrs = "attrs";

    public static final String Icon = "icon";

    public static final String Column_id = "column_id";

    /**
     * Example: Attrs + "/" + "slideScale" gives "attrs/slideScale". The same join builds each key
     * below, and the value after the slash is matched character for character.
     */
    public static final String SlideScale = Attrs + "/" + "slideScale";
    public static final String ButtonBgColor = Attrs + "/" + "button_backgroundcolor";
    public static final String CanSubscribe = Attrs + "/" + "canSubscribe";
    public static final String OpenColumn = Attrs + "/" + "openColumn";
    public static final String OpenColumnSort = Attrs + "/" + "openColumnSort";


    public static final String ListBackground = Attrs + "/" + "listBackground";

    public static final String ShowSlide = Attrs + "/" + "showSlide";
    public static final String ShouldShowSlideTitle = Attrs + "/" + "shouldShowSlideTitle";
    public static final String SlidePicCount = Attrs + "/" + "slidePicCount";
    public static final String SlideTitleBold = Attrs + "/" + "slideTitleBold";
    public static final String SlideImageHeightAsWidthRatio = Attrs + "/" + "slideImageHeightAsWidthRatio";
    public static final String SliderStyle = Attrs + "/" + "sliderStyle";
    public static final String ColomnUnchangeTitle = Attrs + "/" + "colomnUnchangeTitle";
    public static final String Card_Color = Attrs + "/" + "card_color";
    public static final String Card_Vertical_Space = Attrs + "/" + "card_vertical_space";
    public static final String ColumnLocalCity = Attrs + "/" + "columnLocalCity";

    // 栏目配置
    public static final String ColumnStyle = Attrs + "/" + "columnStyle";
    public static final String ColumnHeight = Attrs + "/" + "columnHeight";
    public static final String ColumnSpace = Attrs + "/" + "columnSpace";
    public static final String ColumnAverage = Attrs + "/" + "columnAverage";
    /**
     * The three background color keys in this group each have a partner ending in Alpha:
     * ColumnBackgroundColor, ColumnCheckedBackgroundColor and SubColumnBackgroundColor.
     */
    public static final String ColumnBackgroundColor = Attrs + "/" + "columnBackgroundColor";
    public static final String ColumnBackgroundColorAlpha = Attrs + "/" + "columnBackgroundColorAlpha";
    public static final String ColumnUnderLineHeight = Attrs + "/" + "columnUnderLineHeight";
    public static final String ColumnFontSize = Attrs + "/" + "columnFontSize";
    public static final String ColumnFontColor = Attrs + "/" + "columnFontColor";
    public static final String ColumnCheckedBackgroundColor = Attrs + "/" + "columnCheckedBackgroundColor";
    public static final String ColumnCheckedBackgroundColorAlpha = Attrs + "/" + "columnCheckedBackgroundColorAlpha";
    public static final String SubColumnBackgroundColor = Attrs + "/" + "subColumnBackgroundColor";
    public static final String SubColumnBackgroundColorAlpha = Attrs + "/" + "subColumnBackgroundColorAlpha";

    public static final String DividerColor = Attrs + "/" + "dividerColor";

    public static final String TitleTextSize = Attrs + "/" + "titleTextSize";


}

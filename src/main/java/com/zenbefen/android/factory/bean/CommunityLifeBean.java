/*
 * Gathers feed sections into a map keyed by the TYPE_ strings, then flattens them into an ordered
 * list of display rows. putPostList and putGridForum wrap each incoming list in a
 * CommunityLifeData, set its row type and title, and store it through putDataList. putDataList
 * creates the map on first use and replaces any earlier section under the same key. parseShowList
 * then walks the keys in a fixed order and expands each post section into title, post and "more"
 * rows.
 */
package com.zenbefen.android.factory.bean;

import android.text.TextUtils;

import com.zenbefen.android.factory.util.CommunityDataParse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("serial")
public class CommunityLifeBean implements Serializable {

    public static final String TYPE_INDEX_FORUM = "bbs_index_forum";
    public static final String TYPE_INDEX_POST = "bbs_index_post";
    public static final String TYPE_POST_HOT = "bbs_index_hot_post";
    public static final String TYPE_POST_GOOD = "bbs_index_good_post";
    public static final String TYPE_POST_CARE = "bbs_index_care_post";

    /**
     * Null until the first put; every reader checks for null before using it.
     */
    private Map<String, CommunityLifeData> dataMapList;

    public void putPostList(String type, List<CommunityDataBean> data) {
        // A null list is dropped, but an empty list is stored, so the key then exists with no
        // children.
        if (data == null) {
            return;
        }
        if (TextUtils.isEmpty(type)) {
            return;
        }
        CommunityLifeData unit = new CommunityLifeData();
        unit.setChildDatas(data);
        // Any other key, TYPE_INDEX_FORUM included, falls through every branch, so its section is
        // stored with dataType null and no title.
        if (type.equals(TYPE_POST_HOT)) {
            unit.dataType = CommunityLifeData.DATA_TYPE.POST;
            unit.setShowTitle(CommunityLifeData.TITLE_HOT);
        } else if (type.equals(TYPE_POST_GOOD)) {
            unit.dataType = CommunityLifeData.DATA_TYPE.POST;
            unit.setShowTitle(CommunityLifeData.TITLE_GOOD);
        } else if (type.equals(TYPE_POST_CARE)) {
            unit.dataType = CommunityLifeData.DATA_TYPE.POST;
            unit.setShowTitle(CommunityLifeData.TITLE_CARE);
        } else if (type.equals(TYPE_INDEX_POST)) {
            unit.dataType = CommunityLifeData.DATA_TYPE.SLIDER;
        }
        putDataList(type, unit);
    }

    public void putGridForum(List<CommunityBBSBean> data) {
        if (data == null) {
            return;
        }
        CommunityLifeData unit = new CommunityLifeData();
        unit.dataType = CommunityLifeData.DATA_TYPE.FORUM;
        unit.setChildDatas(data);
        putDataList(TYPE_INDEX_FORUM, unit);
    }

    private void putDataList(String type, CommunityLifeData data) {
        if (dataMapList == null) {
            dataMapList = new HashMap<>();
        }
        // A second put under the same key overwrites the earlier section.
        dataMapList.put(type, data);
    }

    public List<CommunityDataBean> getHotPostList() {
        if (dataMapList != null && dataMapList.containsKey(TYPE_POST_HOT)) {
            CommunityLifeData hotUnit = dataMapList.get(TYPE_POST_HOT);
            if (hotUnit != null) {
                // Unchecked cast: returns the list exactly as stored, whatever its element type
                // was when put, and returns null when the key is absent.
                return (List<CommunityDataBean>) hotUnit.getChildDatas();
            }
        }
        return null;
    }

    public List<CommunityDataBean> getGoodPostList() {
        if (dataMapList != null && dataMapList.containsKey(TYPE_POST_GOOD)) {
            CommunityLifeData goodUnit = dataMapList.get(TYPE_POST_GOOD);
            if (goodUnit != null) {
                return (List<CommunityDataBean>) goodUnit.getChildDatas();
            }
        }
        return null;
    }

    public List<CommunityDataBean> getCarePostList() {
        if (dataMapList != null && dataMapList.containsKey(TYPE_POST_CARE)) {
            CommunityLifeData careUnit = dataMapList.get(TYPE_POST_CARE);
            if (careUnit != null) {
                return (List<CommunityDataBean>) careUnit.getChildDatas();
            }
        }
        return null;
    }

    /**
     * Counts the children of the care section; returns 0 when the map or the key is missing.
     */
    public int getCarePostCount() {
        if (dataMapList != null && dataMapList.containsKey(TYPE_POST_CARE)) {
            CommunityLifeData careUnit = dataMapList.get(TYPE_POST_CARE);
            if (careUnit != null) {
                return careUnit.getChildCount();
            }
        }
        return 0;
    }

    /**
     * Checks only that the key exists, so a section put with an empty list still gives true.
     */
    public boolean isHasHotPosts() {
        if (dataMapList != null && dataMapList.containsKey(TYPE_POST_HOT)) {
            return true;
        }
        return false;
    }

    public boolean isHasGoodPosts() {
        if (dataMapList != null && dataMapList.containsKey(TYPE_POST_GOOD)) {
            return true;
        }
        return false;
    }

    /**
     * Each bean parsed from result becomes its own POST row, with no title row or more row. A
     * result that parses to null gives an empty list, never null.
     */
    public static List<CommunityLifeData> parseCareList(String result){
        List<CommunityLifeData> careList = new ArrayList<>();
        List<CommunityDataBean> data = CommunityDataParse.getModuleListData(result);
        CommunityLifeData unit;
        if (data != null){
            for (int i = 0; i < data.size(); i++){
                unit = new CommunityLifeData();
                unit.dataType = CommunityLifeData.DATA_TYPE.POST;
                unit.setData(data.get(i));
                careList.add(unit);
            }
        }
        return careList;
    }

    /**
     * Returns null if nothing was ever put and an empty list if every section is empty. Keys
     * outside the five listed here are never shown.
     */
    public List<CommunityLifeData> parseShowList(){
        if (dataMapList == null){
            return null;
        }
        List<CommunityLifeData> list = new ArrayList<>();
        List<String> keyList = new ArrayList<>();
        keyList.add(TYPE_INDEX_POST);
        keyList.add(TYPE_INDEX_FORUM);
        keyList.add(TYPE_POST_HOT);
        keyList.add(TYPE_POST_GOOD);
        keyList.add(TYPE_POST_CARE);
        // Example: slider and forum present, hot with 3 posts, good with 0, care with 2. The
        // result is the slider unit, the forum unit, a hot title, 3 posts, a hot more row, a care
        // title and 2 posts, 10 rows in all; good is skipped because it has no children.
        for (String key : keyList){
            if (dataMapList.containsKey(key)) {
                CommunityLifeData section = dataMapList.get(key);
                if (section == null || !section.hasChild()){
                    continue;
                }
                // Slider and forum sections are added whole, as one row that still holds its child
                // list.
                if (key.equals(TYPE_INDEX_FORUM) || key.equals(TYPE_INDEX_POST)){
                    list.add(dataMapList.get(key));
                    continue;
                }
                List<?> childs = section.getChildDatas();
                list.add(getTitle(section.getShowTitle()));
                for (int i = 0; i < childs.size(); i++){
                    CommunityLifeData temp = new CommunityLifeData();
                    temp.dataType = CommunityLifeData.DATA_TYPE.POST;
                    temp.setData(childs.get(i));
                    list.add(temp);
                }
                // Only hot and good get a trailing more row; care does not.
                if (key.equals(TYPE_POST_HOT) || key.equals(TYPE_POST_GOOD)) {
                    list.add(getMoreLabel(section.getShowTitle()));
                }
            }
        }
        return list;
    }

    /**
     * The title row and the more row of a section both carry that section's showTitle.
     */
    private CommunityLifeData getTitle(String title){
        CommunityLifeData temp = new CommunityLifeData();
        temp.dataType = CommunityLifeData.DATA_TYPE.POST_TITLE;
        temp.setShowTitle(title);
        return temp;
    }

    private CommunityLifeData getMoreLabel(String title){
        CommunityLifeData temp = new CommunityLifeData();
        temp.dataType = CommunityLifeData.DATA_TYPE.POST_MORE;
        temp.setShowTitle(title);
        return temp;
    }

    /**
     * True after any put, even one made with an empty list.
     */
    public boolean isDataValid(){
        return dataMapList != null && dataMapList.size() > 0;
    }
}

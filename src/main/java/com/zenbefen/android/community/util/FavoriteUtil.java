/*
 * Stores and queries favourite items as FavorBean rows through a DDSqlite handle, each row
 * identified by its data_id and module_id pair. addFavor deletes any row with that pair before
 * saving, so re-adding replaces rather than duplicates. handlerFavor toggles between adding and
 * removeFavor, depending on the caller's current state, then notifies a HandleFavor listener. The
 * list queries filter by zero to three module ids and pass " save_time " as their last argument.
 * Every where clause is built by string concatenation, with values passed through escape.
 */
package com.zenbefen.android.community.util;

import android.text.TextUtils;

import com.alsavo.base.db.DDSqlite;
import com.zenbefen.android.community.bean.FavorBean;

import java.util.List;
import java.util.Map;

public class FavoriteUtil {

    /**
     * These key names match the keys handlerFavor reads from its map, except _FAVOR_COUNT, which
     * handlerFavor never reads.
     */
    public static final String _TITLE = "title";

    public static final String _PIC1 = "pic1";

    public static final String _PIC2 = "pic2";

    public static final String _PIC3 = "pic3";

    public static final String _MODULE_ID = "module_id";

    public static final String _ID = "id";

    public static final String _COMMENT_COUNT = "comment_count";

    public static final String _COUNT = "count";

    public static final String _FAVOR_COUNT = "favor_count";

    // Doubles single quotes so a value cannot leave its quoted SQL literal
    private static String escape(String value) {
        // String.valueOf makes a null value the text null, so such a clause compares against
        // 'null'.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Delete-then-save keeps at most one row per pair: favouriting item 7 in module 3 twice leaves
     * a single row holding the second bean's fields.
     */
    public static void addFavor(DDSqlite fdb, FavorBean favorBean) {
        fdb.deleteByWhere(FavorBean.class, "data_id='" + escape(favorBean.getData_id()) + "' and module_id='" + escape(favorBean.getModule_id()) + "'");
        fdb.save(favorBean);
    }

    public static void removeFavor(DDSqlite fdb, String data_id, String module_id) {
        fdb.deleteByWhere(FavorBean.class, "data_id='" + escape(data_id) + "' and module_id='" + escape(module_id) + "'");
    }

    /**
     * Any exception from the query is printed and reported as not a favourite.
     */
    public static boolean isFavor(DDSqlite fdb, String id, String moduleId) {
        try {
            List<FavorBean> beans = fdb.findAllByWhere(FavorBean.class, "data_id='" + escape(id) + "' and module_id='" + escape(moduleId) + "'");
            if (beans != null && beans.size() > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static List<FavorBean> getFavorList(DDSqlite fdb) {
        return fdb.findAllByWhere(FavorBean.class, null, " save_time ");
    }

    public static List<FavorBean> getFavorListByModule(DDSqlite fdb, String module_id) {
        return fdb.findAllByWhere(FavorBean.class, "module_id=" + "'" + escape(module_id) + "'", " save_time ");
    }

    public static List<FavorBean> getFavorListByModule(DDSqlite fdb, String module_id1, String module_id2) {
        return fdb.findAllByWhere(FavorBean.class, "module_id='" + escape(module_id1) + "' or module_id='" + escape(module_id2) + "'", " save_time ");
    }

    public static List<FavorBean> getFavorListByModule(DDSqlite fdb, String module_id1, String module_id2, String module_id3) {
        return fdb.findAllByWhere(FavorBean.class, "module_id='" + escape(module_id1) + "' or module_id='" + escape(module_id2) + "' or module_id='" + escape(module_id3) + "'", " save_time ");
    }

    /**
     * isFavor is the caller's current state. True removes the row keyed by the map's "id" and
     * "module_id" values. False builds a bean stamped with the current time in milliseconds and
     * saves it. Empty pic and comment_count values are left unset, while title and count are
     * copied even when null.
     */
    public static void handlerFavor(boolean isFavor, DDSqlite fdb, Map<String, String> maps, HandleFavor handleFavor) {

        if (isFavor) {
            removeFavor(fdb, maps.get("id"), maps.get("module_id"));
            handleFavor.removeFavorite();
        } else {
            FavorBean favorBean = new FavorBean();
            favorBean.setSave_time(System.currentTimeMillis() + "");

            favorBean.setTitle(maps.get("title"));

            if (!TextUtils.isEmpty(maps.get("pic1"))) {
                favorBean.setPic1(maps.get("pic1"));
            }
            if (!TextUtils.isEmpty(maps.get("pic2"))) {
                favorBean.setPic2(maps.get("pic2"));
            }
            if (!TextUtils.isEmpty(maps.get("pic3"))) {
                favorBean.setPic3(maps.get("pic3"));
            }

            if (!TextUtils.isEmpty(maps.get("comment_count"))) {
                favorBean.setComment_count(maps.get("comment_count"));
            }

            favorBean.setModule_id(maps.get("module_id"));
            favorBean.setData_id(maps.get("id"));
            favorBean.setCount(maps.get("count"));
            addFavor(fdb, favorBean);
            handleFavor.addFavorite();
        }
    }

    /**
     * Only invokes the listener; no lookup happens here.
     */
    public static void isFavor(IsFavor listener) {
        listener.isFavorite();
    }

    public interface HandleFavor {
        void addFavorite();
        void removeFavorite();
    }

    public interface IsFavor {
        void isFavorite();
    }

}

/* Stand-in for the community HTTP/JSON API server, which can't be had: the in-memory store (seeded from
   seed.json) and the answer of every api key, computed from the store and the request. */
package communityserver;

import communityserver.Json.Rec;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import static communityserver.Json.rec;

/**
 * Keeps the seeded members, forums, posts, comments, notices, complaints, silences, cares and
 * messages in memory lists and answers an api key from them. call stores the request in req and
 * the caller in me before it dispatches, so every helper reads those two fields. call and file are
 * synchronized on the store, so only one request runs at a time. A failure is thrown as ApiError
 * and written back as an ErrorCode/ErrorText object. Seed files are turned into generated PNG or
 * WAV bytes, and uploads join the same file map.
 */
final class Store {

    /** A served file: seed placeholder art or an upload. */
    static final class F {
        final String name;
        final byte[] data;
        String type;
        int w, h;

        F(String name, String type, byte[] data) {
            this.name = name;
            this.type = type;
            this.data = data;
        }
    }

    /** Answered as {"ErrorCode":code,"ErrorText":text} with HTTP 200. */
    private static final class ApiError extends RuntimeException {
        final String code;

        ApiError(String code, String text) {
            super(text);
            this.code = code;
        }
    }

    private static final Comparator<Rec> OLDEST = Comparator.comparingLong((Rec r) -> lng(r.s("create_time")))
            .thenComparingLong(r -> lng(r.s("id")));
    private static final Comparator<Rec> NEWEST = OLDEST.reversed();
    private static final Comparator<Rec> TOP_FIRST = Comparator.comparing((Rec r) -> !r.s("is_top").equals("1")).thenComparing(NEWEST);

    private final String host;
    private final Rec config;
    private final List<Rec> members, tabs, forums, posts, comments, notices, complaints, silenced, cares, msgs;
    private final Map<String, F> files = new java.util.HashMap<String, F>();
    private int seq = 1000;
    private Map<String, String> req;
    private String me;

    Store(String host, Rec seed) {
        System.setProperty("java.awt.headless", "true");
        this.host = host;
        config = (Rec) seed.get("config");
        members = list(seed, "members");
        tabs = list(seed, "tabs");
        forums = list(seed, "forums");
        posts = list(seed, "posts");
        comments = list(seed, "comments");
        notices = list(seed, "notices");
        complaints = list(seed, "complaints");
        silenced = list(seed, "silenced");
        cares = list(seed, "cares");
        msgs = list(seed, "msgs");
        for (Object o : seed.l("files")) {
            Rec s = (Rec) o;
            String path = s.s("path");
            boolean wav = path.endsWith(".wav");
            int w = num(s.s("w"), 64), h = num(s.s("h"), 64);
            F f = new F(path, wav ? "audio/wav" : "image/png",
                    wav ? wav(num(s.s("seconds"), 1)) : png(Integer.parseInt(s.s("color").substring(1), 16), w, h));
            f.w = wav ? 0 : w;
            f.h = wav ? 0 : h;
            files.put(path, f);
        }
    }

    /** The records of a seed list; "ago" (seconds before now) becomes create_time (Unix seconds). */
    @SuppressWarnings("unchecked")
    private static List<Rec> list(Rec seed, String key) {
        List<Rec> l = (List<Rec>) (List<?>) seed.l(key);
        for (Rec r : l) {
            if (r.containsKey("ago")) r.put("create_time", String.valueOf(now() - lng(r.s("ago"))));
            r.remove("ago");
        }
        return l;
    }

    synchronized F file(String path) {
        return files.get(path);
    }

    synchronized String call(String key, Map<String, String> params, Map<String, F> uploads) {
        req = params;
        me = q("access_token").isEmpty() ? q("_member_id") : q("access_token");
        if (!me.isEmpty() && member(me) == null) {
            members.add(rec("id", me, "user_name", "用户" + me, "sign", "", "avatar", config.s("default_avatar")));
        }
        try {
            return Json.write(api(key, uploads));
        } catch (ApiError e) {
            return Json.write(rec("ErrorCode", e.code, "ErrorText", e.getMessage()));
        }
    }

    private Object api(final String key, Map<String, F> up) {
        switch (key) {
            case "bbs_index":
                return rec("bbs_index_forum", map(top(byWeight(), 7), this::forum),
                        "bbs_index_hot_post", map(top(threads(flag("is_hot")), 6), this::item),
                        "bbs_index_good_post", map(top(threads(flag("is_essence")), 6), this::item),
                        "bbs_index_care_post", map(top(careThreads(), 20), this::item));
            case "bbs_index_care_post":
                return map(page(careThreads()), this::item);
            case "bbs_index_hot_post":
                return map(page(threads(flag("is_hot"))), this::item);
            case "bbs_index_good_post":
                return map(page(threads(flag("is_essence"))), this::item);
            case "bbs_index_forum":
                return map(byWeight(), this::forum);
            case "bbs_forum_recommendForum":
                return map(page(byWeight()), this::forum);
            case "bbs_forum_for_post":
                return map(forums, this::forum);
            case "bbs_forum_index": {
                if (q("father").equals("1")) return map(tabs, t -> rec("id", t.s("id"), "title", t.s("title"), "fid", "0"));
                final String fid = q("fid"), kw = q("key");
                return map(page(filter(forums, f -> (fid.isEmpty() || f.s("fid").equals(fid))
                        && (kw.isEmpty() || f.s("title").contains(kw) || f.s("brief").contains(kw)))), this::forum);
            }
            case "bbs_care_careForum":
                needMe();
                return map(filter(forums, f -> cared(me, "1", f.s("id"))), this::forum);
            case "bbs_forum_detail": {
                Rec f = needForum(q("forum_id"));
                Rec r = forum(f);
                r.put("isMyCare", cared(me, "1", f.s("id")) ? "1" : "0");
                r.put("background", img(f.s("background")));
                r.put("managerinfo", map(f.l("managers"), uid -> {
                    Rec m = avatar((String) uid);
                    m.put("user_id", uid);
                    m.put("user_name", name((String) uid));
                    return m;
                }));
                return r;
            }
            case "bbs_announcement_show": {
                final String fid = needForum(q("forum_id")).s("id"), nid = q("id");
                List<Rec> l = filter(notices, n -> n.s("forum_id").equals(fid) && (nid.isEmpty() || n.s("id").equals(nid)));
                if (l.isEmpty() && !nid.isEmpty()) throw new ApiError("NOTICE_NOT_EXIST", "公告不存在");
                l.sort(NEWEST);
                return map(l, n -> rec("id", n.s("id"), "content", n.s("content"), "title", n.s("title"),
                        "create_time", n.s("create_time"), "user_name", name(n.s("user_id"))));
            }
            case "bbs_care_care":
            case "bbs_care_deleteCare": {
                needMe();
                final String type = q("care_type"), target = q("uorf_id");
                if (type.equals("1")) needForum(target);
                else if (type.equals("2")) needUser(target);
                else throw new ApiError("PARAM_ERROR", "关注类型错误");
                boolean add = key.equals("bbs_care_care");
                if (add && type.equals("2") && target.equals(me)) throw new ApiError("CARE_SELF", "不能关注自己");
                if (add == cared(me, type, target)) throw new ApiError(add ? "CARED" : "NOT_CARED", add ? "已经关注过了" : "尚未关注");
                if (add) {
                    cares.add(rec("user_id", me, "type", type, "target", target));
                    if (type.equals("2")) msg(target, "4", null, name(me) + " 关注了你");
                } else {
                    cares.removeIf(c -> c.s("user_id").equals(me) && c.s("type").equals(type) && c.s("target").equals(target));
                }
                return rec("care", add ? "关注成功" : "取消关注成功");
            }
            case "bbs_post_index": {
                if (!q("post_fid").isEmpty()) {
                    final Rec t = needPost(q("post_fid"));
                    final boolean orig = q("show_orig_user_post").equals("1");
                    return map(page(filter(floors(t.s("id")), f -> !orig || f.s("user_id").equals(t.s("user_id")))), this::floor);
                }
                if (!q("user_id").isEmpty()) {
                    return map(page(records(needUser(q("user_id")).s("id"), q("show_my_reply").equals("1"))), this::record);
                }
                final String fid = q("forum_id"), kw = q("key");
                final boolean hot = q("is_hot").equals("1"), good = q("is_essence").equals("1");
                if (!fid.isEmpty()) needForum(fid);
                List<Rec> l = threads(p -> (fid.isEmpty() || p.s("forum_id").equals(fid)) && (!hot || flag(p, "is_hot").equals("1"))
                        && (!good || flag(p, "is_essence").equals("1")) && (kw.isEmpty() || p.s("title").contains(kw) || p.s("content").contains(kw)));
                if (!fid.isEmpty()) l.sort(TOP_FIRST);
                return map(page(l), this::item);
            }
            case "bbs_post_detail": {
                Rec p = needPost(q("post_id"));
                p.put("click_num", String.valueOf(num(p.s("click_num"), 0) + 1));
                return detail(p);
            }
            case "bbs_get_post_comment":
                return map(page(commentsOf(needPost(q("post_id")))), this::comment);
            case "bbs_post_comment": {
                needMe();
                Rec p = needLive(needPost(q("post_id")));
                notSilenced(p.s("forum_id"));
                String content = needText("content", "内容不能为空");
                Rec to = q("reply_id").isEmpty() ? null : find(comments, "id", q("reply_id"));
                if (to == null && !q("reply_id").isEmpty()) throw new ApiError("COMMENT_NOT_EXIST", "评论不存在或已删除");
                Rec c = rec("id", id(), "post_id", p.s("id"), "user_id", me, "content", content, "address", q("address"),
                        "create_time", String.valueOf(now()), "reply_uid", to == null ? "" : to.s("user_id"));
                comments.add(c);
                msg(to == null ? p.s("user_id") : to.s("user_id"), "2", p, name(me) + " 评论了你：" + content);
                return comment(c);
            }
            case "bbs_post_delete_comment": {
                needMe();
                Rec c = find(comments, "id", q("id"));
                if (c == null || !(q("post_id").isEmpty() || q("post_id").equals(c.s("post_id")))) {
                    throw new ApiError("COMMENT_NOT_EXIST", "评论不存在或已删除");
                }
                Rec p = needPost(c.s("post_id"));
                if (!manages(me, p.s("forum_id")) && !(c.s("user_id").equals(me) && config.s("can_delete_my_comment").equals("1"))) throw noRight();
                comments.remove(c);
                return done("删除成功");
            }
            case "bbs_post_praise": {
                needMe();
                Rec p = needPost(q("post_id"));
                List<Object> l = p.l("praise");
                if (q("op").equals("del")) {
                    l.remove(me);
                } else if (!l.contains(me)) {
                    l.add(me);
                    msg(p.s("user_id"), "3", p, name(me) + " 赞了你的帖子");
                }
                return rec("praise_num", l.size());
            }
            case "bbs_praise_show": {
                List<Object> l = new ArrayList<Object>(needPost(q("post_id")).l("praise"));
                Collections.reverse(l);
                return map(page(l), uid -> person((String) uid));
            }
            case "bbs_post_create": {
                Rec u = needMe();
                String fid = q("post_fid");
                Rec t = fid.isEmpty() || fid.equals("0") ? null : needLive(needPost(fid));
                Rec f = needForum(t != null ? t.s("forum_id") : q("forum_id"));
                notSilenced(f.s("id"));
                String content = q("content").trim();
                if (content.isEmpty() && !q("complete_status").equals("0")) throw new ApiError("CONTENT_EMPTY", "内容不能为空");
                Rec p = rec("id", id(), "forum_id", f.s("id"), "post_fid", t == null ? "0" : t.s("id"), "user_id", me,
                        "title", t == null ? q("title").trim() : "", "content", content, "address", q("address"),
                        "create_time", String.valueOf(now()), "status", t == null && f.s("audit").equals("1") ? "0" : "1", "click_num", "0");
                posts.add(p);
                if (t != null) msg(t.s("user_id"), "1", p, name(me) + " 回复了你的帖子：" + cut(content, 30));
                return rec("order_id", p.s("id"), "user_name", u.s("user_name"), "create_time", p.s("create_time"), "title", title(p),
                        "content", content, "is_have_title", p.s("title").isEmpty() ? "0" : "1", "status", p.s("status"),
                        "notice", p.s("status").equals("1") ? "发布成功" : "发布成功，等待版主审核", "copywriting_credit", "",
                        "user_info", userInfo(me));
            }
            case "bbs_post_update": {
                needMe();
                Rec p = needPost(q("post_id"));
                if (!p.s("user_id").equals(me)) throw noRight();
                List<String> names = new ArrayList<String>(up.keySet());
                names.sort(Comparator.comparingInt(k -> num(k.replaceAll("\\D", ""), 0)));
                for (String k : names) {
                    F f = keep(up.get(k));
                    String path = "upload/" + p.s("id") + "/" + id() + "_" + f.name.replaceAll("[^A-Za-z0-9._-]", "_");
                    files.put(path, f);
                    if (k.startsWith("photos")) p.l("pics").add(path);
                    else if (k.startsWith("videos")) p.l("videos").add(rec("path", path, "is_audio", "0", "time", "0"));
                    else if (k.startsWith("audios")) p.l("videos").add(rec("path", path, "is_audio", "1", "time", String.valueOf(num(q("audios_info[]"), 0))));
                }
                return rec("post_id", p.s("id"), "pics_num", p.l("pics").size(), "notice", "发布成功", "copywriting_credit", "");
            }
            case "bbs_forum_ManageForums":
                return map(page(managed(q("user_id").isEmpty() ? me : q("user_id"))), this::forum);
            case "bbs_post_index_manage": {
                needMe();
                final String fid = q("forum_id"), st = q("status").isEmpty() ? "0" : q("status");
                if (managed(me).isEmpty() || !(fid.isEmpty() || manages(me, fid))) throw noRight();
                List<Rec> l = filter(posts, p -> manages(me, p.s("forum_id")) && (fid.isEmpty() || p.s("forum_id").equals(fid)) && p.s("status").equals(st));
                l.sort(NEWEST);
                return map(page(l), this::record);
            }
            case "bbs_post_update_post": {
                Rec p = needManager(needPost(q("post_id")));
                String st = q("status");
                if (!st.equals("1") && !st.equals("2")) throw new ApiError("PARAM_ERROR", "状态错误");
                p.put("status", st);
                msg(p.s("user_id"), "6", p, st.equals("1") ? "你的帖子已通过审核" : "你的帖子未通过审核");
                return done(st.equals("1") ? "审核通过" : "已退回");
            }
            case "bbs_post_update_type": {
                Rec p = needManager(needPost(q("id")));
                String type = q("type"), v = q("value").equals("1") ? "1" : "0";
                if (!Arrays.asList("is_top", "is_essence", "is_hot").contains(type)) throw new ApiError("PARAM_ERROR", "类型错误");
                String label = type.equals("is_top") ? "置顶" : type.equals("is_essence") ? "精华" : "热帖";
                p.put(type, v);
                if (v.equals("1")) msg(p.s("user_id"), "6", p, "你的帖子被设为" + label);
                return done((v.equals("1") ? "设置" : "取消") + label + "成功");
            }
            case "bbs_post_delete":
            case "bbs_post_delete_reply": {
                needMe();
                Rec p = needPost(q("post_id"));
                boolean own = p.s("user_id").equals(me) && config.s("can_delete_my_post").equals("1");
                if (!own && !manages(me, p.s("forum_id"))) throw noRight();
                delete(p);
                msg(p.s("user_id"), "6", null, "你的帖子「" + title(p) + "」已被删除");
                return done("删除成功");
            }
            case "bbs_silenced_addsilenced": {
                needMe();
                Rec f = needForum(q("forum_id")), u = needUser(q("user_id"));
                if (!manages(me, f.s("id"))) throw noRight();
                silenced.removeIf(s -> s.s("user_id").equals(u.s("id")) && s.s("forum_id").equals(f.s("id")));
                silenced.add(rec("user_id", u.s("id"), "forum_id", f.s("id"), "day", q("day"), "hours", q("hours"), "minute", q("minute"),
                        "create_time", String.valueOf(now())));
                msg(u.s("id"), "6", null, "你在「" + f.s("title") + "」被禁言");
                return done("禁言成功");
            }
            case "bbs_silenced_getsilenced": {
                needMe();
                silenced.removeIf(s -> until(s) <= now());
                List<String> users = new ArrayList<String>();
                for (Rec s : silenced) {
                    if (manages(me, s.s("forum_id")) && !users.contains(s.s("user_id"))) users.add(s.s("user_id"));
                }
                return map(page(users), uid -> rec("user_id", uid, "user_name", name(uid), "avatar", avatar(uid),
                        "forum_arr", map(filter(silenced, s -> s.s("user_id").equals(uid) && manages(me, s.s("forum_id"))), s -> {
                            long left = (until(s) - now() + 59) / 60;
                            return rec("forum_id", s.s("forum_id"), "forum_title", find(forums, "id", s.s("forum_id")).s("title"),
                                    "day", String.valueOf(left / 1440), "hours", String.valueOf(left % 1440 / 60), "minute", String.valueOf(left % 60));
                        })));
            }
            case "bbs_silenced_delsilenced": {
                needMe();
                final Rec f = needForum(q("forum_id"));
                final String uid = q("user_id");
                if (!manages(me, f.s("id"))) throw noRight();
                if (!silenced.removeIf(s -> s.s("user_id").equals(uid) && s.s("forum_id").equals(f.s("id")))) {
                    throw new ApiError("NOT_SILENCED", "该用户未被禁言");
                }
                msg(uid, "6", null, "你在「" + f.s("title") + "」的禁言已解除");
                return rec("success", "解禁成功");
            }
            case "bbs_complain_addComplain": {
                needMe();
                Rec p = needPost(q("post_id"));
                Rec c = rec("id", id(), "post_id", p.s("id"), "user_id", me, "content", needText("content", "请填写举报理由"),
                        "create_time", String.valueOf(now()), "reply_content", "");
                complaints.add(c);
                return c;
            }
            case "bbs_complain_getComplain": {
                needMe();
                final String st = q("complain_status");
                List<Rec> l = filter(complaints, c -> c.s("user_id").equals(me) && (st.isEmpty() || handled(c).equals(st)));
                l.sort(NEWEST);
                return map(page(l), c -> complaint(c.s("id"), c, handled(c)));
            }
            case "bbs_complain_getComplainInfo": {
                needMe();
                final Rec p = needPost(q("post_id"));
                List<Rec> l = filter(complaints, c -> c.s("user_id").equals(me) && c.s("post_id").equals(p.s("id")));
                if (l.isEmpty()) throw new ApiError("COMPLAIN_NOT_EXIST", "举报不存在");
                l.sort(NEWEST);
                return rec("forum_name", forumTitle(p), "content", l.get(0).s("content"), "title", title(p), "reply_content", l.get(0).s("reply_content"));
            }
            case "bbs_complain_manager": {
                needMe();
                final String st = q("status");
                List<Rec> l = filter(complaints, c -> manages(me, needPost(c.s("post_id")).s("forum_id")));
                l.sort(NEWEST);
                List<Rec> out = new ArrayList<Rec>();
                Set<String> seen = new HashSet<String>();
                for (Rec c : l) {
                    String s = filter(complaintsOf(needPost(c.s("post_id"))), x -> handled(x).equals("1")).isEmpty() ? "2" : "1";
                    if (seen.add(c.s("post_id")) && (st.isEmpty() || st.equals(s))) out.add(complaint(c.s("post_id"), c, s));
                }
                return page(out);
            }
            case "bbs_manager_compainInfo": {
                Rec p = needManager(needPost(q("post_id")));
                List<Rec> l = complaintsOf(p);
                String reply = l.isEmpty() || !filter(l, c -> handled(c).equals("1")).isEmpty() ? "" : l.get(0).s("reply_content");
                return rec("id", p.s("id"), "forum_id", p.s("forum_id"), "post_fid", p.s("post_fid"), "forum_title", forumTitle(p),
                        "title", title(p), "create_time", p.s("create_time"), "content", p.s("content"), "reply_content", reply, "is_activity", "0",
                        "compalin_arr", map(l, c -> rec("avatar", avatar(c.s("user_id")), "user_id", c.s("user_id"), "content", c.s("content"),
                                "user_name", name(c.s("user_id")), "create_time", c.s("create_time"), "create_time_show", fmt(c.s("create_time")))));
            }
            case "bbs_manager_complain_user":
                return map(page(complaintsOf(needManager(needPost(q("post_id"))))), c -> rec("user_id", c.s("user_id"),
                        "user_name", name(c.s("user_id")), "content", c.s("content"), "create_time", c.s("create_time"), "avatar", avatar(c.s("user_id"))));
            case "bbs_manager_replycomplain": {
                Rec p = needManager(needPost(q("post_id")));
                String content = needText("content", "请填写处理结果");
                List<Rec> l = filter(complaintsOf(p), c -> c.s("reply_content").isEmpty());
                if (l.isEmpty()) throw new ApiError("COMPLAIN_NOT_EXIST", "没有待处理的举报");
                for (Rec c : l) {
                    c.put("reply_content", content);
                    msg(c.s("user_id"), "6", p, "你的举报已处理：" + content);
                }
                return done("处理成功");
            }
            case "bbs_get_user":
                needMe();
                return profile(me);
            case "bbs_otherhome_index": {
                String uid = needUser(q("user_id")).s("id");
                Rec r = profile(uid);
                r.put("is_care", cared(me, "2", uid) ? "1" : "0");
                return r;
            }
            case "bbs_care_cares":
            case "bbs_care_showFans": {
                String uid = q("user_id").isEmpty() ? needMe().s("id") : needUser(q("user_id")).s("id");
                return map(page(key.equals("bbs_care_cares") ? caredBy(uid, "2") : carers("2", uid)), this::person);
            }
            case "bbs_notice_allcount": {
                Rec r = new Rec();
                for (int i = 1; i <= 11; i++) {
                    final String t = String.valueOf(i);
                    r.put(t, rec("noticetype", t, "total", filter(msgs, m -> m.s("user_id").equals(me) && m.s("type").equals(t) && m.s("read").equals("0")).size()));
                }
                return r;
            }
            case "bbs_notice_show": {
                needMe();
                final String t = q("noticetype").isEmpty() ? q("type") : q("noticetype");
                List<Rec> l = filter(msgs, m -> m.s("user_id").equals(me) && (t.isEmpty() || m.s("type").equals(t)));
                l.sort(NEWEST);
                l = page(l);
                for (Rec m : l) m.put("read", "1");
                return map(l, m -> rec("content", m.s("content"), "title", m.s("title"), "create_time", m.s("create_time"), "post_id", m.s("post_id"),
                        "post_fid", m.s("post_fid"), "user_name", name(m.s("from")), "user_id", m.s("from"), "is_activity", "0"));
            }
            case "bbs_configSet":
                return rec("can_delete_my_post", config.s("can_delete_my_post"), "can_delete_my_comment", config.s("can_delete_my_comment"),
                        "share_notice", config.s("share_notice"));
            case "bbs_index_slide":
                return map(top(threads(p -> flag(p, "is_hot").equals("1") && !p.l("pics").isEmpty()), 5), p -> rec("id", p.s("id"),
                        "module_id", p.s("forum_id"), "title", title(p), "outlink", "", "indexpic", img((String) p.l("pics").get(0))));
            case "bbs_record_recordlist":
            case "bbs_type_list":
                return new ArrayList<Object>();
            default:
                throw new ApiError("NO_API", "接口不存在：" + key);
        }
    }

    // ---- request, lookups and checks

    private String q(String k) {
        String v = req.get(k);
        return v == null ? "" : v;
    }

    private String needText(String k, String error) {
        if (q(k).trim().isEmpty()) throw new ApiError("CONTENT_EMPTY", error);
        return q(k).trim();
    }

    private Rec needMe() {
        if (me.isEmpty()) throw new ApiError("NO_ACCESS_TOKEN", "NO_ACCESS_TOKEN");
        return member(me);
    }

    private Rec member(String id) {
        return find(members, "id", id);
    }

    private Rec needUser(String id) {
        Rec u = member(id);
        if (u == null) throw new ApiError("USER_NOT_EXIST", "用户不存在");
        return u;
    }

    private Rec needForum(String id) {
        Rec f = find(forums, "id", id);
        if (f == null) throw new ApiError("FORUM_NOT_EXIST", "版块不存在");
        return f;
    }

    private Rec needPost(String id) {
        Rec p = find(posts, "id", id);
        if (p == null) throw new ApiError("POST_NOT_EXIST", "帖子不存在或已删除");
        return p;
    }

    private Rec needLive(Rec p) {
        if (!live(p)) throw new ApiError("POST_NOT_PASS", "该帖尚未通过审核");
        return p;
    }

    private Rec needManager(Rec p) {
        needMe();
        if (!manages(me, p.s("forum_id"))) throw noRight();
        return p;
    }

    /** The answer of a moderation action. */
    private static Rec done(String message) {
        return rec("error", "0", "message", message);
    }

    private static ApiError noRight() {
        return new ApiError("NO_PERMISSION", "没有操作权限");
    }

    private void notSilenced(String forumId) {
        for (Rec s : silenced) {
            if (s.s("user_id").equals(me) && s.s("forum_id").equals(forumId) && until(s) > now()) {
                throw new ApiError("SILENCED", "你在该版块已被禁言");
            }
        }
    }

    private static long until(Rec s) {
        return lng(s.s("create_time")) + num(s.s("day"), 0) * 86400L + num(s.s("hours"), 0) * 3600L + num(s.s("minute"), 0) * 60L;
    }

    private boolean manages(String uid, String forumId) {
        Rec f = find(forums, "id", forumId);
        return f != null && f.l("managers").contains(uid);
    }

    private List<Rec> managed(final String uid) {
        return filter(forums, f -> f.l("managers").contains(uid));
    }

    private boolean cared(String uid, String type, String target) {
        return !filter(cares, c -> c.s("user_id").equals(uid) && c.s("type").equals(type) && c.s("target").equals(target)).isEmpty();
    }

    private List<String> caredBy(String uid, String type) {
        List<String> l = new ArrayList<String>();
        for (Rec c : cares) if (c.s("user_id").equals(uid) && c.s("type").equals(type)) l.add(c.s("target"));
        return l;
    }

    private List<String> carers(String type, String target) {
        List<String> l = new ArrayList<String>();
        for (Rec c : cares) if (c.s("target").equals(target) && c.s("type").equals(type)) l.add(c.s("user_id"));
        return l;
    }

    private List<Rec> byWeight() {
        List<Rec> l = new ArrayList<Rec>(forums);
        l.sort(Comparator.comparingLong((Rec f) -> -lng(f.s("weight"))));
        return l;
    }

    private static boolean isThread(Rec p) {
        return p.s("post_fid").isEmpty() || p.s("post_fid").equals("0");
    }

    private static boolean live(Rec p) {
        return p.s("status").equals("1");
    }

    private static String flag(Rec p, String k) {
        return p.s(k).equals("1") ? "1" : "0";
    }

    private static Predicate<Rec> flag(final String k) {
        return p -> p.s(k).equals("1");
    }

    /** Published threads, newest first. */
    private List<Rec> threads(Predicate<Rec> f) {
        List<Rec> l = filter(posts, p -> isThread(p) && live(p) && f.test(p));
        l.sort(NEWEST);
        return l;
    }

    private List<Rec> careThreads() {
        return me.isEmpty() ? new ArrayList<Rec>() : threads(p -> cared(me, "2", p.s("user_id")) || cared(me, "1", p.s("forum_id")));
    }

    /** Published floors of a thread, oldest first. */
    private List<Rec> floors(final String threadId) {
        List<Rec> l = filter(posts, p -> p.s("post_fid").equals(threadId) && live(p));
        l.sort(OLDEST);
        return l;
    }

    /** A user's threads or replies; others see only the published ones. */
    private List<Rec> records(final String uid, final boolean replies) {
        List<Rec> l = filter(posts, p -> p.s("user_id").equals(uid) && isThread(p) != replies && (uid.equals(me) || live(p)));
        l.sort(NEWEST);
        return l;
    }

    private List<Rec> commentsOf(final Rec p) {
        List<Rec> l = filter(comments, c -> c.s("post_id").equals(p.s("id")));
        l.sort(OLDEST);
        return l;
    }

    private List<Rec> complaintsOf(final Rec p) {
        List<Rec> l = filter(complaints, c -> c.s("post_id").equals(p.s("id")));
        l.sort(NEWEST);
        return l;
    }

    /** Complaint status: "1" unhandled, "2" handled (answered by a manager). */
    private static String handled(Rec c) {
        return c.s("reply_content").isEmpty() ? "1" : "2";
    }

    private void delete(final Rec p) {
        for (Rec f : filter(posts, x -> x.s("post_fid").equals(p.s("id")))) delete(f);
        posts.remove(p);
        comments.removeIf(c -> c.s("post_id").equals(p.s("id")));
        complaints.removeIf(c -> c.s("post_id").equals(p.s("id")));
    }

    /** A message (notice) to a member; types: 1 reply to my thread, 2 comment, 3 praise, 4 new fan, 6 from managers. */
    private void msg(String to, String type, Rec p, String content) {
        if (to.isEmpty() || to.equals(me)) return;
        msgs.add(rec("id", id(), "user_id", to, "type", type, "from", me, "post_id", p == null ? "" : p.s("id"),
                "post_fid", p == null ? "" : p.s("post_fid"), "title", p == null ? "" : title(p), "content", content,
                "create_time", String.valueOf(now()), "read", "0"));
    }

    // ---- JSON shapes (api.md section 2)

    private Rec img(String path) {
        int k = path.lastIndexOf('/');
        F f = files.get(path);
        return rec("host", host, "dir", "files/", "filepath", path.substring(0, k + 1), "filename", path.substring(k + 1),
                "imgwidth", f == null ? 0 : f.w, "imgheight", f == null ? 0 : f.h);
    }

    private String name(String uid) {
        Rec u = member(uid);
        return u == null ? "" : u.s("user_name");
    }

    private Rec avatar(String uid) {
        Rec u = member(uid);
        return img(u == null || u.s("avatar").isEmpty() ? config.s("default_avatar") : u.s("avatar"));
    }

    private Rec userInfo(String uid) {
        return rec("avatar", avatar(uid), "user_name", name(uid), "id", uid, "user_id", uid);
    }

    private Rec person(String uid) {
        Rec u = member(uid);
        return rec("user_name", name(uid), "user_id", uid, "sign", u == null ? "" : u.s("sign"), "isMyCare", cared(me, "2", uid) ? "1" : "0",
                "avatar", avatar(uid));
    }

    private Rec profile(String uid) {
        boolean manager = !managed(uid).isEmpty();
        return rec("user_name", name(uid), "is_manager", manager ? "1" : "0", "is_manager_show", manager ? "版主" : "",
                "reply_post_num", records(uid, true).size(), "cares_num", caredBy(uid, "2").size(), "fans_num", carers("2", uid).size(),
                "post_num", records(uid, false).size(), "sign", member(uid).s("sign"), "avatar", avatar(uid));
    }

    private Rec forum(Rec f) {
        return rec("id", f.s("id"), "title", f.s("title"), "name", f.s("title"), "brief", f.s("brief"), "fid", f.s("fid"),
                "css_id", f.s("css_id"), "all_post_num", threads(p -> p.s("forum_id").equals(f.s("id"))).size(),
                "cares_num", carers("1", f.s("id")).size(), "indexpic", img(f.s("indexpic")));
    }

    private String forumTitle(Rec p) {
        Rec f = find(forums, "id", p.s("forum_id"));
        return f == null ? "" : f.s("title");
    }

    /** A thread's own title, else the start of its text; a floor's is its thread's. */
    private String title(Rec p) {
        if (!isThread(p)) {
            Rec t = find(posts, "id", p.s("post_fid"));
            return t == null ? "" : title(t);
        }
        return p.s("title").isEmpty() ? cut(p.s("content"), 30) : p.s("title");
    }

    private int commentNum(Rec p) {
        return isThread(p) ? floors(p.s("id")).size() : commentsOf(p).size();
    }

    private List<Object> pics(Rec p) {
        return map(p.l("pics"), path -> img((String) path));
    }

    private List<Object> videos(Rec p) {
        return map(p.l("videos"), o -> {
            Rec v = (Rec) o;
            boolean audio = v.s("is_audio").equals("1");
            Rec r = rec("mtype", audio ? "audio" : "video", "m3u8", host + "files/" + v.s("path"), "is_audio", audio ? "1" : "0", "time", v.s("time"));
            if (!audio) r.put("img", img(config.s("video_cover")));
            return r;
        });
    }

    private boolean hasVideo(Rec p) {
        for (Object v : p.l("videos")) if (!((Rec) v).s("is_audio").equals("1")) return true;
        return false;
    }

    /** POST list item. */
    private Rec item(Rec p) {
        List<Object> pics = pics(p);
        Rec r = rec("id", p.s("id"), "post_id", p.s("id"), "forum_id", p.s("forum_id"), "forum_title", forumTitle(p),
                "click_num", num(p.s("click_num"), 0), "title", title(p), "pics_num", pics.size(), "brief", cut(p.s("content"), 60),
                "create_time", p.s("create_time"), "comment_num", commentNum(p), "praise_num", p.l("praise").size(),
                "content", p.s("content"), "create_time_format", fmt(p.s("create_time")), "address", p.s("address"),
                "is_hot", flag(p, "is_hot"), "is_top", flag(p, "is_top"), "is_essence", flag(p, "is_essence"),
                "css_id", find(forums, "id", p.s("forum_id")).s("css_id"), "is_activity", "0", "user_info", userInfo(p.s("user_id")), "pics", pics);
        if (!pics.isEmpty()) r.put("indexpic", pics.get(0));
        if (hasVideo(p)) r.put("video", rec("img", img(config.s("video_cover"))));
        return r;
    }

    /** RECORD (user's posts and replies, moderation list). */
    private Rec record(Rec p) {
        String st = p.s("status");
        return rec("id", p.s("id"), "post_id", isThread(p) ? p.s("id") : p.s("post_fid"), "title", title(p), "forum_title", forumTitle(p),
                "post_fid", isThread(p) ? "0" : p.s("post_fid"), "create_time", p.s("create_time"), "is_activity", "0", "status", st,
                "status_show", st.equals("1") ? "已发布" : st.equals("2") ? "未通过" : "审核中");
    }

    /** RECORD of a complaint list. */
    private Rec complaint(String id, Rec c, String status) {
        Rec p = needPost(c.s("post_id"));
        return rec("id", id, "post_id", p.s("id"), "title", title(p), "forum_title", forumTitle(p), "post_fid", isThread(p) ? "0" : p.s("post_fid"),
                "create_time", c.s("create_time"), "is_activity", "0", "status", status, "status_show", status.equals("1") ? "未处理" : "已处理");
    }

    /** FLOOR (a reply in a thread). */
    private Rec floor(Rec p) {
        Rec t = find(posts, "id", p.s("post_fid"));
        List<Rec> cs = commentsOf(p);
        return rec("id", p.s("id"), "ouser_id", t == null ? "" : t.s("user_id"), "title", title(p), "content", p.s("content"),
                "create_time", p.s("create_time"), "post_fid", p.s("post_fid"), "forum_id", p.s("forum_id"), "forum_title", forumTitle(p),
                "praise_num", p.l("praise").size(), "comment_num", cs.size(), "status", p.s("status"),
                "comment_content", map(top(cs, 3), this::comment), "videos", videos(p), "pics", pics(p), "user_info", userInfo(p.s("user_id")));
    }

    /** SUBCOMMENT and FLOOR COMMENT in one. */
    private Rec comment(Rec c) {
        return rec("id", c.s("id"), "post_id", c.s("post_id"), "address", c.s("address"), "content", c.s("content"),
                "user_id", c.s("user_id"), "user_name", name(c.s("user_id")), "create_time", c.s("create_time"),
                "reply_uid", c.s("reply_uid"), "reply_uname", name(c.s("reply_uid")), "avatar", avatar(c.s("user_id")));
    }

    /** POST DETAIL (a thread or a floor). */
    private Rec detail(Rec p) {
        Rec t = isThread(p) ? p : find(posts, "id", p.s("post_fid"));
        List<Object> pics = pics(p);
        List<Object> praisers = new ArrayList<Object>(p.l("praise"));
        Collections.reverse(praisers);
        Rec r = rec("id", p.s("id"), "post_fid", isThread(p) ? "0" : p.s("post_fid"), "forum_id", p.s("forum_id"), "forum_title", forumTitle(p),
                "title", title(p), "brief", cut(p.s("content"), 60), "create_time", p.s("create_time"), "comment_num", commentNum(p),
                "praise_num", p.l("praise").size(), "address", p.s("address"), "content", p.s("content"), "share", "1",
                "content_url", host + "bbs/bbs_post_detail?post_id=" + p.s("id"), "pics_num", pics.size(),
                "is_have_title", p.s("title").isEmpty() ? "0" : "1", "ouser_id", t == null ? "" : t.s("user_id"), "status", p.s("status"),
                "is_have_indexpic", pics.isEmpty() ? "0" : "1", "is_have_video", hasVideo(p) ? "1" : "0",
                "is_hot", flag(p, "is_hot"), "is_top", flag(p, "is_top"), "is_essence", flag(p, "is_essence"),
                "click_num", num(p.s("click_num"), 0), "is_activity", "0", "videos", videos(p),
                "praise_user_info", map(praisers, uid -> rec("user_id", uid, "user_name", name((String) uid), "avatar", avatar((String) uid))),
                "pics", pics, "user_info", userInfo(p.s("user_id")));
        if (!pics.isEmpty()) r.put("indexpic", pics.get(0));
        return r;
    }

    // ---- small helpers

    private static <T> List<T> filter(List<T> l, Predicate<T> f) {
        List<T> out = new ArrayList<T>();
        for (T t : l) if (f.test(t)) out.add(t);
        return out;
    }

    private static <T> List<Object> map(List<T> l, Function<T, Object> fn) {
        List<Object> out = new ArrayList<Object>();
        for (T t : l) out.add(fn.apply(t));
        return out;
    }

    private static <T> List<T> top(List<T> l, int n) {
        return new ArrayList<T>(l.subList(0, Math.min(n, l.size())));
    }

    /** offset/count paging (count 20 when absent). */
    private <T> List<T> page(List<T> l) {
        int off = Math.max(0, num(q("offset"), 0)), count = Math.max(0, num(q("count"), 20));
        return off >= l.size() ? new ArrayList<T>() : new ArrayList<T>(l.subList(off, Math.min(l.size(), off + count)));
    }

    private static Rec find(List<Rec> l, String k, String v) {
        for (Rec r : l) if (!v.isEmpty() && r.s(k).equals(v)) return r;
        return null;
    }

    private String id() {
        return String.valueOf(++seq);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static int num(String s, int d) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return d;
        }
    }

    private static long lng(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String cut(String s, int n) {
        return s.length() > n ? s.substring(0, n) : s;
    }

    private static String fmt(String seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(lng(seconds) * 1000));
    }

    /** An upload: its type (from the part, else the name) and, for pictures, its size. */
    private static F keep(F f) {
        if (f.type.isEmpty() || f.type.startsWith("application/octet-stream")) {
            String g = URLConnection.guessContentTypeFromName(f.name);
            f.type = g == null ? "application/octet-stream" : g;
        }
        try {
            BufferedImage im = ImageIO.read(new ByteArrayInputStream(f.data));
            if (im != null) {
                f.w = im.getWidth();
                f.h = im.getHeight();
            }
        } catch (IOException ignored) {
        }
        return f;
    }

    /** A solid-colour PNG placeholder. */
    private static byte[] png(int rgb, int w, int h) {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[w * h];
        Arrays.fill(px, rgb);
        im.setRGB(0, 0, w, h, px, 0, w);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            ImageIO.write(im, "png", b);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return b.toByteArray();
    }

    /** A voice placeholder: 8 kHz 8-bit mono WAV, a 440 Hz tone. */
    private static byte[] wav(int seconds) {
        int n = 8000 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) (128 + 40 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        return b.array();
    }
}

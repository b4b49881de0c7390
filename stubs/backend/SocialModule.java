/*
 * Replacement backend for the app (a stand-in for the app's own server, which can't be had).
 * Handlers of the social side: appTopicInfo! (topics, the gold-task page, banners, city pages),
 * appInvitationInfo! (posts), appApproval! (likes), appInvitationReback! (replies) and message!
 * (notices, chats, blocking, push settings and pushed items).
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SocialModule {
    private SocialModule() {
    }

    /** The site's own posts (the official topic's notices and guides) from the data file, under their fixed ids. */
    static void seed(Store st) {
        long now = System.currentTimeMillis();
        for (Object o : Store.list(st.dict.get("posts"))) {
            Rec p = new Rec();
            p.putAll(Store.map(o));
            st.add("inv", p.set("refreshTime", now).set("modifyTime", now));
        }
    }

    static void register(Map<String, Req.Handler> m) {
        m.put("appTopicInfo!search", r -> {
            List<Object> out = new ArrayList<Object>();
            for (Object o : Store.list(r.st.dict.get("topics"))) {
                Rec t = new Rec();
                t.putAll(Store.map(o));
                Map<String, Object> row = View.shape(t, "topicId,topicName,topicPhoto,topicMemo,createTime,modifyTime,"
                        + "creater,sortNum,noticeTimes,status,url");
                out.add(row);
            }
            return Req.okList("", out);
        });
        m.put("appTopicInfo!goldSearch", r -> {
            View v = new View(r.st, r);
            List<Object> ads = v.ads("gold");
            List<Object> tasks = new ArrayList<Object>();
            for (Object o : Store.list(r.st.conf("gold.bonusTasks"))) {
                Rec t = new Rec();
                t.putAll(Store.map(o));
                Map<String, Object> row = View.shape(t, "id,creator,createTime,status,photo,title,description,url,goldNum");
                row.put("creatorStr", r.st.confStr("site.name", ""));
                tasks.add(row);
            }
            return Req.ok("", Req.obj("adDetail", ads.isEmpty() ? View.shape(new Rec(), View.AD) : ads.get(0), "list", tasks,
                    "oneNum", r.st.confInt("gold.sign", 0), "lastNum", r.st.confInt("gold.signStreakBonus", 0),
                    "regNum", r.st.confInt("gold.register", 0), "authenNum", r.st.confInt("gold.task2", 0),
                    "releaseNum", r.st.confInt("gold.task4", 0), "infomationNum", r.st.confInt("gold.task1", 0),
                    "depositNum", r.st.confInt("gold.task3", 0)));
        });
        m.put("appTopicInfo!getTopicInfo", r -> {
            View v = new View(r.st, r);
            List<Object> acts = new ArrayList<Object>();
            for (Rec a : r.st.all("activity")) acts.add(GoldModule.activity(v, a));
            return Req.ok("", Req.obj("adList", v.ads("topic"), "activityInfoList", acts));
        });
        Req.Handler weather = r -> {
            String code = r.s("cityCode"), name = r.st.regionName(code);
            return new Req.Html(name.isEmpty() ? code : name, "<div><b>" + Req.esc(name.isEmpty() ? code : name) + "</b> "
                    + View.time(System.currentTimeMillis()).substring(0, 10) + "</div><div>暂无天气数据</div>");
        };
        m.put("appTopicInfo!getWeather", weather);
        m.put("appTopicInfo!getWeathers", weather);

        // ---- posts ----
        m.put("appInvitationInfo!search", r -> {
            final View v = new View(r.st, r);
            List<Rec> l = r.st.find("inv", p -> {
                if (p.i("status") == 9) return false;
                if (r.i("creater", -1) > 0 && p.i("creater") != r.i("creater", -1)) return false;
                return r.i("topicId", -1) <= 0 || p.i("topicId") == r.i("topicId", -1);
            });
            if (r.s("searchType").equals("2")) {
                l = Store.sort(l, (a, b) -> {
                    long ka = a.l("approvelNum") * 3 + a.l("answerNum") * 2 + a.l("readTimes");
                    long kb = b.l("approvelNum") * 3 + b.l("answerNum") * 2 + b.l("readTimes");
                    return ka != kb ? Long.compare(kb, ka) : b.id() - a.id();
                });
            } else {
                l = Store.sort(l, Store.desc("refreshTime"));
            }
            return Req.okList("", View.maps(Store.page(l, r.pageNo(), r.pageSize()), p -> post(v, p)));
        });
        m.put("appInvitationInfo!readContent", r -> {
            Rec p = r.st.get("inv", r.s("invitationId"));
            if (p == null || p.i("status") == 9) return new Req.Html("", "<p>该帖子不存在或已删除</p>");
            p.inc("readTimes", 1);
            return new Req.Html(name(p), "<div>" + Req.esc(p.s("content")).replace("\n", "<br>") + "</div>"
                    + Site.images(r.baseUrl, p.s("invitationPhotos")));
        });
        m.put("appInvitationInfo!detail", r -> {
            Rec p = post(r, "invitationId");
            Map<String, Object> d = post(new View(r.st, r), p);
            d.put("shareTitle", name(p));
            d.put("shareContent", p.s("content").length() > 60 ? p.s("content").substring(0, 60) : p.s("content"));
            d.put("shareImage", View.first(p.s("invitationPhotos")));
            return Req.ok("", d);
        });
        m.put("appInvitationInfo!searchNoteTimes", r -> {
            allowPost(r);
            return Req.ok("");
        });
        m.put("appInvitationInfo!add", r -> {
            Rec u = allowPost(r);
            if (!r.has("content") && !r.has("invitationPhotos")) throw new Req.Fail("fail", "请填写帖子内容");
            noBanned(r.st, r.s("content"));
            int stageId = r.i("stageId", 0);
            if (stageId > 0) {
                Rec stage = r.st.get("stage", stageId);
                if (stage == null || stage.i("userId") != u.id()) throw new Req.Fail("fail", "只能晒您中奖的活动");
            }
            long now = System.currentTimeMillis();
            r.st.add("inv", r.copy(new Rec(), "content,invitationPhotos").set("topicId", r.i("topicId", 0))
                    .set("creater", u.id()).set("status", 1).set("refreshTime", now).set("modifyTime", now)
                    .set("stageId", stageId).set("infoType", "1").set("createUserType", 0));
            return Req.ok("发帖成功");
        });
        m.put("appInvitationInfo!modify", r -> {
            Rec p = post(r, "invitationId");
            if (p.i("creater") != r.login().id()) throw new Req.Fail("fail", "只能修改自己的帖子");
            if (r.s("status").equals("9")) {
                p.put("status", 9);
                return Req.ok("已删除");
            }
            noBanned(r.st, r.s("content"));
            r.copy(p, "content,invitationPhotos").set("modifyTime", System.currentTimeMillis()).set("modifier", p.i("creater"));
            return Req.ok("修改成功");
        });
        m.put("appInvitationInfo!appeal", ListingModule.appeal("inv", 6, "themeId"));
        m.put("appApproval!addZan", r -> {
            Rec u = r.login();
            Rec p = post(r, "invitationId");
            Rec z = zan(r.st, u.id(), p.id());
            if (z != null) {
                r.st.remove("zan", z.id());
                if (p.l("approvelNum") > 0) p.inc("approvelNum", -1);
                return Req.ok("已取消点赞");
            }
            r.st.add("zan", new Rec().set("invitationId", p.id()).set("creater", u.id()).set("onType", r.i("opType", 1))
                    .set("status", 1).set("approvalOp", 1));
            p.inc("approvelNum", 1);
            return Req.ok("点赞成功");
        });
        m.put("appApproval!zanList", r -> {
            final Rec u = r.login();
            List<Rec> l = r.st.find("zan", z -> {
                Rec p = r.st.get("inv", z.i("invitationId"));
                return p != null && p.i("creater") == u.id() && z.i("creater") != u.id();
            });
            return Req.ok("", Req.obj("list", zans(r, Store.page(Store.sort(l, Store.desc("createTime")), r.pageNo(), r.pageSize()))));
        });
        m.put("appApproval!list", r -> {
            Rec p = post(r, "invitationId");
            return Req.ok("", Req.obj("list", zans(r, Store.sort(r.st.by("zan", "invitationId", p.id()), Store.desc("createTime")))));
        });
        m.put("appInvitationReback!answer", r -> {
            Rec u = r.login();
            Rec p = post(r, "invitationId");
            r.need("content", "回复内容");
            noBanned(r.st, r.s("content"));
            int replyId = Math.max(0, r.i("replyId", 0)), sub = Math.max(0, r.i("subReplyId", 0));
            Rec parent = replyId > 0 ? r.st.get("reply", replyId) : null;
            if (replyId > 0 && (parent == null || parent.i("invitationId") != p.id())) throw new Req.Fail("fail", "回复的内容不存在");
            if (parent != null && parent.i("replyId") > 0) replyId = parent.i("replyId");
            Rec rep = r.st.add("reply", new Rec().set("invitationId", p.id()).set("creater", u.id()).set("status", 1)
                    .set("content", r.s("content")).set("replyOp", r.i("replyOp", 0)).set("replyId", replyId)
                    .set("subReplyId", sub > 0 ? sub : replyId));
            p.inc("answerNum", 1);
            p.put("lastAnswer", u.id());
            p.put("lastAnswerTime", rep.l("createTime"));
            p.put("refreshTime", rep.l("createTime"));
            return Req.ok("回复成功");
        });
        m.put("appInvitationReback!getReplyList", r -> {
            final View v = new View(r.st, r);
            final int parent = Math.max(0, r.i("replyId", 0));
            List<Rec> l = r.st.find("reply", x -> x.s("invitationId").equals(r.s("invitationId")) && x.i("replyId") == parent && x.i("status") == 1);
            l = Store.sort(l, (a, b) -> a.id() - b.id());
            List<Object> rows = new ArrayList<Object>();
            for (Rec x : Store.page(l, r.pageNo(), r.pageSize())) {
                Map<String, Object> row = reply(v, x);
                List<Object> subs = new ArrayList<Object>();
                for (Rec s : r.st.by("reply", "replyId", x.id())) if (s.i("status") == 1) subs.add(reply(v, s));
                row.put("subList", subs);
                rows.add(row);
            }
            return Req.ok("", Req.obj("recordCount", l.size(), "replyList", rows));
        });
        m.put("appInvitationReback!update", r -> {
            Rec u = r.login();
            Rec x = r.st.get("reply", r.s("id"));
            Rec p = x == null ? null : r.st.get("inv", x.i("invitationId"));
            if (x == null || x.i("status") != 1 || (x.i("creater") != u.id() && (p == null || p.i("creater") != u.id())))
                throw new Req.Fail("fail", "该回复不存在");
            x.put("status", 9);
            if (p != null && p.l("answerNum") > 0) p.inc("answerNum", -1);
            return Req.ok("已删除");
        });
        m.put("appInvitationReback!myReply", r -> {
            final Rec u = r.login();
            final boolean received = !r.s("replyType").equals("2");
            final View v = new View(r.st, r);
            List<Rec> l = r.st.find("reply", x -> {
                if (x.i("status") != 1) return false;
                if (!received) return x.i("creater") == u.id();
                if (x.i("creater") == u.id()) return false;
                Rec target = x.i("subReplyId") > 0 ? r.st.get("reply", x.i("subReplyId")) : r.st.get("inv", x.i("invitationId"));
                return target != null && target.i("creater") == u.id();
            });
            l = Store.sort(l, Store.desc("createTime"));
            return Req.ok("", Req.obj("replyList", View.maps(Store.page(l, r.pageNo(), r.pageSize()), x -> reply(v, x))));
        });
        m.put("appInvitationReback!appeal", ListingModule.appeal("reply", 7, "themeId"));

        // ---- message! ----
        m.put("message!getUnReadMsgCount", r -> {
            final Rec u = r.login();
            int chats = r.st.count("chat", c -> c.i("destId") == u.id() && c.i("readStatus") == 0 && c.i("delDest") == 0);
            int sys = r.st.count("msg", c -> c.i("destId") == u.id() && c.i("readStatus") == 0 && c.i("status") != 9);
            return Req.ok("", Req.obj("usercount", chats, "syscount", sys));
        });
        m.put("message!getLastUnReadMsg", r -> {
            Rec u = r.login();
            View v = new View(r.st, r);
            Map<String, Object> d = Req.obj();
            Rec n = lastMsg(r.st, u.id(), 1), i = lastMsg(r.st, u.id(), 2);
            if (n != null) d.put("sysNotice", msg(v, n, false));
            if (i != null) d.put("sysInfo", msg(v, i, false));
            List<Rec> pushes = Store.sort(r.st.by("push", "userId", u.id()), Store.desc("pushTime"));
            // The app reads isRead as "there are new pushes".
            if (!pushes.isEmpty()) d.put("pushInfo", Req.obj("noticeType", 4, "isRead",
                    r.st.count("push", p -> p.i("userId") == u.id() && p.i("isRead") == 0) > 0 ? 1 : 0,
                    "pushTime", pushes.get(0).l("pushTime")));
            Map<Integer, Rec> last = new LinkedHashMap<Integer, Rec>();
            for (Rec c : Store.sort(myChats(r.st, u.id(), 0), Store.desc("createTime"))) {
                int other = c.i("oriId") == u.id() ? c.i("destId") : c.i("oriId");
                if (!last.containsKey(other)) last.put(other, c);
            }
            List<Object> users = new ArrayList<Object>();
            // One row per conversation: its last message, with the other party as ori* and readStatus 1
            // while they have sent messages not read yet.
            for (Rec c : Store.page(new ArrayList<Rec>(last.values()), r.pageNo(), r.pageSize())) {
                Map<String, Object> row = msg(v, c, true);
                if (c.i("oriId") == u.id())
                    for (String k : new String[] {"Id", "Name", "HeadImage"}) {
                        Object o = row.get("ori" + k);
                        row.put("ori" + k, row.get("dest" + k));
                        row.put("dest" + k, o);
                    }
                final int other = Integer.parseInt(String.valueOf(row.get("oriId")));
                row.put("readStatus", r.st.count("chat", x -> x.i("oriId") == other && x.i("destId") == u.id()
                        && x.i("readStatus") == 0 && x.i("delDest") == 0) > 0 ? 1 : 0);
                users.add(row);
            }
            d.put("userList", users);
            return Req.ok("", d);
        });
        m.put("message!getListMessage", r -> {
            final Rec u = r.login();
            final View v = new View(r.st, r);
            List<Rec> l = r.st.find("msg", c -> {
                return c.i("destId") == u.id() && c.i("status") != 9
                        && (!r.has("noticeType") || c.s("noticeType").equals(r.s("noticeType")));
            });
            return Req.okList("", View.maps(Store.page(Store.sort(l, Store.desc("createTime")), r.pageNo(), r.pageSize()),
                    c -> msg(v, c, false)));
        });
        m.put("message!opMessage", r -> {
            Rec u = r.login();
            int status = r.i("status", 0);
            for (String id : r.s("selectIds").split("[,;|]")) {
                Rec c = r.st.get("msg", id);
                if (c == null || c.i("destId") != u.id()) continue;
                if (status == 9) c.put("status", 9);
                else c.put("readStatus", 1);
            }
            return Req.ok(status == 9 ? "已删除" : "已标记为已读");
        });
        m.put("message!getTalkList", r -> {
            Rec u = r.login();
            View v = new View(r.st, r);
            final int top = r.i("topId", -1), next = r.i("nextId", -1);
            List<Rec> l = myChats(r.st, u.id(), r.i("oriId", 0));
            List<Rec> sel = new ArrayList<Rec>();
            for (Rec c : l) if ((top <= 0 || c.id() < top) && (next <= 0 || c.id() > next)) sel.add(c);
            int n = r.st.confInt("limits.chatPage", 20);
            if (next <= 0 && sel.size() > n) sel = sel.subList(sel.size() - n, sel.size());
            List<Object> out = new ArrayList<Object>();
            for (Rec c : sel) {
                if (c.i("destId") == u.id() && c.i("readStatus") == 0) {
                    c.put("readStatus", 1);
                    c.put("readTime", System.currentTimeMillis());
                }
                out.add(msg(v, c, true));
            }
            return Req.okList("", out);
        });
        m.put("message!send", r -> {
            Rec u = r.login();
            Rec dest = r.st.get("user", r.s("destId"));
            if (dest == null || dest.id() == u.id()) throw new Req.Fail("fail", "接收人不存在");
            Rec card = r.i("sendType", 1) == 3 ? ListingModule.cardOf(r.st, u.id()) : null;
            if (r.i("sendType", 1) == 3 && card == null) throw new Req.Fail("fail", "您还没有发布名片");
            if (card == null && !r.has("content") && !r.has("photo")) throw new Req.Fail("fail", "请输入消息内容");
            Map<String, Object> inner;
            if (blocked(r.st, dest.id(), u.id())) inner = Req.obj("sign", "fail", "errorType", 1, "desc", "对方已拒收您的消息");
            else if (dest.has("isMessage") && dest.i("isMessage") == 0)
                inner = Req.obj("sign", "fail", "errorType", 2, "desc", "对方已关闭消息接收");
            else {
                Rec chat = card == null ? r.copy(new Rec(), "content,photo")
                        : new Rec().set("content", card.s("title")).set("photo", View.first(card.s("images")));
                r.st.add("chat", chat.set("oriId", u.id()).set("destId", dest.id())
                        .set("messageType", r.i("sendType", 1)).set("readStatus", 0).set("status", 1)
                        .set("isWarn", r.s("content").matches(".*1\\d{10}.*") ? 1 : 0));
                inner = Req.obj("sign", "success", "errorType", 0, "desc", "发送成功");
            }
            return Req.ok(String.valueOf(inner.get("desc")), inner);
        });
        m.put("message!messManage", r -> {
            Rec u = r.login();
            Rec o = r.st.get("user", r.s("destId"));
            if (o == null) throw new Req.Fail("fail", "该用户不存在");
            View v = new View(r.st, r);
            return Req.ok("", Req.obj("user", Req.obj("id", o.id(), "mobile", o.s("mobile"), "nickName", v.displayName(o.id()),
                    "headImage", o.s("headImage"), "isPerson", v.isPerson(o.id()), "isEnterPrice", v.isEnterPrice(o.id()),
                    "account", v.account(o.id())), "isBlack", blocked(r.st, u.id(), o.id()) ? "1" : "0"));
        });
        m.put("message!clearMessage", r -> {
            Rec u = r.login();
            for (Rec c : myChats(r.st, u.id(), r.i("destId", 0))) c.put(c.i("oriId") == u.id() ? "delOri" : "delDest", 1);
            return Req.ok("聊天记录已清空");
        });
        m.put("message!rejectMessage", r -> {
            final Rec u = r.login();
            final int other = r.i("destId", 0);
            if (r.st.get("user", other) == null) throw new Req.Fail("fail", "该用户不存在");
            Rec b = r.st.first("black", x -> x.i("userId") == u.id() && x.i("blackId") == other);
            if (b != null) {
                r.st.remove("black", b.id());
                return Req.ok("已恢复接收对方消息");
            }
            r.st.add("black", new Rec().set("userId", u.id()).set("blackId", other));
            return Req.ok("已拒收对方消息");
        });
        m.put("message!appeal", ListingModule.appeal("user", 5, "themeId"));
        m.put("message!deleteTalk", r -> {
            Rec u = r.login();
            Rec c = r.st.get("chat", r.s("id"));
            if (c == null || (c.i("oriId") != u.id() && c.i("destId") != u.id())) throw new Req.Fail("fail", "该消息不存在");
            c.put(c.i("oriId") == u.id() ? "delOri" : "delDest", 1);
            return Req.ok("已删除");
        });
        m.put("message!receive", setting("isReceive"));
        m.put("message!message", setting("isMessage"));
        m.put("message!pushInit", r -> {
            Rec u = r.login();
            List<Object> rows = new ArrayList<Object>();
            List<Rec> l = Store.sort(r.st.by("push", "userId", u.id()), Store.desc("pushTime"));
            for (Rec p : Store.page(l, r.pageNo(), r.pageSize())) {
                Map<String, Object> row = View.shape(p, "id,pushId,themeType,themeId,userId,pushTime,status,optype,isRead,"
                        + "title,image,detailAddr");
                row.put("pushTimeStr", View.time(p.l("pushTime")));
                rows.add(row);
                p.put("isRead", 1);
            }
            return Req.ok("", Req.obj("list", rows));
        });
        m.put("message!clearPush", r -> {
            for (Rec p : r.st.by("push", "userId", r.login().id())) r.st.remove("push", p.id());
            return Req.ok("已清空");
        });
    }

    // ---- helpers ----

    static List<Rec> posts(Store st, final int topicId) {
        return st.find("inv", p -> p.i("topicId") == topicId && p.i("status") != 9);
    }

    static Rec post(Req r, String param) {
        Rec p = r.st.get("inv", r.s(param));
        if (p == null || p.i("status") == 9) throw new Req.Fail("fail", "该帖子不存在或已删除");
        return p;
    }

    static String name(Rec p) {
        String c = p.s("content").replace('\n', ' ');
        return c.length() > 20 ? c.substring(0, 20) + "…" : c;
    }

    static String topicName(Store st, int topicId) {
        for (Object o : Store.list(st.dict.get("topics")))
            if (String.valueOf(Store.map(o).get("topicId")).equals(String.valueOf(topicId)))
                return String.valueOf(Store.map(o).get("topicName"));
        return "";
    }

    static Map<String, Object> post(View v, Rec p) {
        Map<String, Object> m = View.shape(p, "invitationId,topicId,content,invitationPhotos,creater,createTime,modifier,"
                + "modifyTime,status,appealTimes,approvelNum,readTimes,answerNum,lastAnswer,lastAnswerTime,refreshTime,"
                + "createUserType,infoType");
        m.put("invitationId", p.id());
        m.put("invitationName", name(p));
        m.put("topicName", topicName(v.st, p.i("topicId")));
        m.put("createrStr", v.displayName(p.i("creater")));
        m.put("createrHead", v.user(p.i("creater")).s("headImage"));
        m.put("headimage", v.user(p.i("creater")).s("headImage"));
        m.put("isZan", v.r.user != null && zan(v.st, v.r.user.id(), p.id()) != null ? "1" : "0");
        return m;
    }

    static Rec zan(Store st, final int userId, final int postId) {
        return st.first("zan", z -> z.i("creater") == userId && z.i("invitationId") == postId);
    }

    static List<Object> zans(Req r, List<Rec> l) {
        final View v = new View(r.st, r);
        return View.maps(l, z -> {
            Map<String, Object> m = View.shape(z, "id,invitationId,createTime,creater,onType,status,approvalOp");
            Rec p = v.st.get("inv", z.i("invitationId"));
            m.put("head", v.user(z.i("creater")).s("headImage"));
            m.put("name", v.displayName(z.i("creater")));
            m.put("autor", p == null ? "" : v.displayName(p.i("creater")));
            m.put("topicname", p == null ? "" : topicName(v.st, p.i("topicId")));
            m.put("createTimeStr", View.time(z.l("createTime")));
            m.put("infoname", p == null ? "" : name(p));
            m.put("infocontent", p == null ? "" : p.s("content"));
            m.put("infostatus", p == null ? 9 : p.i("status"));
            return m;
        });
    }

    static Map<String, Object> reply(View v, Rec x) {
        Map<String, Object> m = View.shape(x, "id,invitationId,createTime,creater,status,content,replyOp,replyId,subReplyId");
        Rec target = x.i("subReplyId") > 0 ? v.st.get("reply", x.i("subReplyId")) : null;
        Rec p = v.st.get("inv", x.i("invitationId"));
        m.put("replynum", v.st.by("reply", "replyId", x.id()).size());
        m.put("head", v.user(x.i("creater")).s("headImage"));
        m.put("nick", v.displayName(x.i("creater")));
        m.put("renick", target == null ? "" : v.displayName(target.i("creater")));
        m.put("rehead", target == null ? "" : v.user(target.i("creater")).s("headImage"));
        m.put("createTimeStr", View.time(x.l("createTime")));
        m.put("nowid", v.r.user == null ? "" : String.valueOf(v.r.user.id()));
        m.put("topicname", p == null ? "" : topicName(v.st, p.i("topicId")));
        m.put("infoname", p == null ? "" : name(p));
        m.put("infocontent", p == null ? "" : p.s("content"));
        m.put("infostatus", p == null ? 9 : p.i("status"));
        return m;
    }

    static Rec allowPost(Req r) {
        Rec u = r.login();
        if (r.i("topicId", 0) > 0 && topicName(r.st, r.i("topicId", 0)).isEmpty()) throw new Req.Fail("fail", "该话题不存在");
        final int id = u.id();
        final String d = Store.today();
        int n = r.st.count("inv", p -> p.i("creater") == id && d.equals(Store.day(p.l("createTime"))));
        int limit = r.st.confInt("limits.postPerDay", 10);
        if (n >= limit) throw new Req.Fail("fail", "今天的发帖次数已用完（每天" + limit + "次）");
        return u;
    }

    static void noBanned(Store st, String text) {
        String bad = st.banned(text);
        if (bad != null) throw new Req.Fail("fail", "内容含有不允许发布的词：" + bad);
    }

    static boolean blocked(Store st, final int userId, final int otherId) {
        return st.first("black", x -> x.i("userId") == userId && x.i("blackId") == otherId) != null;
    }

    static Rec lastMsg(Store st, final int userId, final int noticeType) {
        List<Rec> l = st.find("msg", c -> c.i("destId") == userId && c.i("noticeType") == noticeType && c.i("status") != 9
                && c.i("readStatus") == 0);
        return l.isEmpty() ? null : Store.sort(l, Store.desc("createTime")).get(0);
    }

    /** The user's chat messages not deleted on their side; with other > 0 only those with that user. */
    static List<Rec> myChats(Store st, final int userId, final int other) {
        return st.find("chat", c -> {
            boolean out = c.i("oriId") == userId && c.i("delOri") == 0, in = c.i("destId") == userId && c.i("delDest") == 0;
            if (!out && !in) return false;
            return other <= 0 || (out ? c.i("destId") : c.i("oriId")) == other;
        });
    }

    static Map<String, Object> msg(View v, Rec c, boolean chat) {
        Map<String, Object> m = View.shape(c, View.MSG);
        m.put("oriName", c.i("oriId") > 0 && chat ? v.displayName(c.i("oriId")) : v.st.confStr("site.name", ""));
        m.put("destName", v.displayName(c.i("destId")));
        if (chat) {
            m.put("readTime", c.l("readTime"));
            m.put("messageType", c.i("messageType"));
            m.put("infomationType", c.i("messageType"));
            m.put("oriStatus", c.i("delOri") == 1 ? 9 : 1);
            m.put("oriHeadImage", v.user(c.i("oriId")).s("headImage"));
            m.put("destHeadImage", v.user(c.i("destId")).s("headImage"));
            int other = v.r.user != null && c.i("oriId") == v.r.user.id() ? c.i("destId") : c.i("oriId");
            // A card message carries its sender's card; other messages the other party's.
            Rec card = ListingModule.cardOf(v.st, c.i("messageType") == 3 ? c.i("oriId") : other);
            m.put("personId", card == null ? 0 : card.id());
            m.put("isWarn", c.i("isWarn"));
            m.put("mobile", v.user(other).s("mobile"));
            m.put("noticeType", 3);
        } else {
            // The app reads a notice's status as "new" (1) or read (0).
            m.put("status", c.i("readStatus") == 0 ? 1 : 0);
        }
        return m;
    }

    /** message!receive / message!message: 0 or 1 sets the flag, 2 only asks; both flags are returned. */
    static Req.Handler setting(final String flag) {
        return r -> {
            Rec u = r.login();
            int v = r.i(flag, 2);
            if (v == 0 || v == 1) u.put(flag, v);
            else if (v != 2) throw new Req.Fail("fail", "参数不正确");
            return Req.withVerify(Req.ok(v == 2 ? "" : "设置成功"), "isReceive", u.has("isReceive") ? u.i("isReceive") : 1,
                    "isMessage", u.has("isMessage") ? u.i("isMessage") : 1);
        };
    }
}

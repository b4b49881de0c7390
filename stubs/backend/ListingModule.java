/*
 * Replacement backend for the app (a stand-in for the app's own server, which can't be had).
 * Handlers of the listings: person! (worker cards, themeType 1), work! (work requests, themeType
 * 2), mobileInfo! (workers attached to a work), personScore!, appOrderInfo! (purchase orders,
 * themeType 4), favourites of every kind and the home feed (tool!home). Publishing counts against
 * the quotas of the data file, published content is reviewed by the server's own check, lists are
 * filtered, sorted and paged from the request.
 */
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Registers the request handlers for worker cards (person), work requests (work), workers attached
 * to a work (mobi), worker scores and purchase orders, and supplies the shared handler factories,
 * review pass and search that these handlers and the home feed use. Each handler reads its
 * parameters and the logged-in user from Req, looks up and changes Rec records held in Store, and
 * shapes its reply through View. Adding a card, work or order first checks a per-user quota read
 * from the data file's limits. New cards and works start in the review status unless a draft is
 * asked for, and review later moves the due ones to open or rejected using the store's banned-word
 * check, while orders are checked at once by reviewOrder. Public lists pass through filter, which
 * narrows them by region, type, keyword and recommendation, then sorts them with sorter before
 * they are paged.
 */
final class ListingModule {
    private ListingModule() {
    }

    static final String PERSON_FIELDS = "workTypes,workTypesName,otherWorks,workXzqhDms,workXzqhMcs,title,personDetail,"
            + "workAges,images,contract,tel,conXzqhDm,conAddr,conDetailAddr,lng,lat";
    static final String WORK_FIELDS = "workTypes,workTypesName,otherWorks,title,workDetail,images,companyName,companyXzqhDm,"
            + "companyAddr,companyDetailAddr,contract,tel,conXzqhDm,conAddr,conDetailAddr,lng,lat,isShowAll";
    static final String ORDER_FIELDS = "shopName,shopDetail,shopNum,unitWord,shopTag,shopImage,shoper,shopTel,xzqhDm,"
            + "shopAddr,shopDetailAddr,lng,lat,isShowAll";

    /** The listings of a fresh server: the data file's seed users and their open work requests, cards, shops and orders. */
    static void seed(Store st) {
        Map<String, Object> seed = Store.map(st.dict.get("seed"));
        List<Rec> users = new ArrayList<Rec>();
        for (Object o : Store.list(seed.get("users"))) {
            Rec u = new Rec();
            u.putAll(Store.map(o));
            users.add(st.add("user", u.set("isReceive", 1).set("isMessage", 1).set("goldNum", 0)));
        }
        long now = System.currentTimeMillis();
        for (String kind : new String[] {"work", "person", "shop", "order"}) {
            for (Object o : Store.list(seed.get(kind))) {
                Rec x = new Rec();
                x.putAll(Store.map(o));
                Rec u = users.get(x.i("owner") - 1);
                x.remove("owner");
                boolean shopOrOrder = kind.equals("shop") || kind.equals("order");
                x.set(owner(kind), u.id()).set("status", shopOrOrder ? 1 : Store.ST_OPEN).set("sortTime", now)
                        .set("submitTime", now).set(shopOrOrder ? "mobifyTime" : "modifiTime", now);
                if (kind.equals("shop")) x.set("checkStatus", ShopModule.CHECK_PASSED);
                st.add(kind, x);
            }
        }
    }

    static void register(Map<String, Req.Handler> m) {
        // ---- person! ----
        m.put("person!query", r -> query(r, "person"));
        m.put("person!initAdd", r -> {
            Rec u = r.login();
            return Req.ok("", Req.obj("addTimes", mine(r.st, "person", u.id()).size(), "Limit", r.st.confInt("limits.personAdd", 1)));
        });
        m.put("person!add", r -> {
            Rec u = r.login();
            int limit = r.st.confInt("limits.personAdd", 1), n = mine(r.st, "person", u.id()).size();
            if (n >= limit) throw new Req.Fail("limit", "您已发布过名片，不能重复发布");
            Rec p = publish(r, "person", PERSON_FIELDS, u);
            return Req.ok("发布成功", Req.obj("id", p.id(), "addTimes", n + 1, "Limit", limit));
        });
        m.put("person!update", r -> update(r, "person", PERSON_FIELDS));
        m.put("person!initRefresh", initRefresh("person"));
        m.put("person!refresh", refresh("person", "id"));
        m.put("person!call", call("person", "themeId"));
        m.put("person!appeal", appeal("person", 1, "themeId"));
        m.put("person!collect", collect("person", 1, "themeId"));
        m.put("person!isCollect", isCollect("person", 1, "themeId"));
        m.put("person!seeRecords", r -> {
            Rec u = r.login();
            Rec p = item(r, "person", "id");
            boolean seen = r.st.first("event", same("tel.person", u.id(), p.id())) != null;
            int n = r.st.eventsToday("tel.person", u.id()), limit = r.st.confInt("limits.seePhonePerDay", 10);
            if (n >= limit && !seen && cardOf(r.st, u.id()) == null)
                return Req.reply("limit", "您今天已查看" + n + "个工人的电话（每天" + limit + "个），发布名片后可查看更多");
            if (!seen && p.i("creator") != u.id()) r.st.event("tel.person", u.id(), p.id());
            return Req.withVerify(Req.reply("success", "成功"), "tel", p.s("tel"));
        });
        m.put("person!haveCard", r -> {
            if (cardOf(r.st, r.login().id()) == null) throw new Req.Fail("nocard", "您还没有发布名片，请先发布名片");
            return Req.ok("");
        });
        m.put("person!otherCenter", r -> {
            Rec o = r.st.get("user", r.s("otherId"));
            if (o == null) throw new Req.Fail("fail", "该用户不存在");
            View v = new View(r.st, r);
            Map<String, Object> other = v.user(o, false);
            other.put("nickName", v.displayName(o.id()));
            Map<String, Object> d = Req.obj("otherUser", other);
            Rec card = cardOf(r.st, o.id());
            if (card != null && card.i("status") == Store.ST_OPEN) d.put("otherPerson", v.person(card));
            List<Rec> shops = r.st.by("shop", "userId", o.id());
            if (!shops.isEmpty() && shops.get(0).has("shopName")) d.put("otherShop", v.shop(shops.get(0)));
            d.put("isBlack", r.user != null && SocialModule.blocked(r.st, r.user.id(), o.id()) ? "1" : "0");
            return Req.ok("", d);
        });
        m.put("person!scoreDetail", r -> {
            final View v = new View(r.st, r);
            List<Rec> l = Store.sort(r.st.by("pscore", "personId", r.s("id")), Store.desc("scroeTime"));
            return Req.ok("", Req.obj("list", View.maps(Store.page(l, r.pageNo(), r.pageSize()), s -> v.pscore(s))));
        });
        m.put("personScore!add", r -> {
            Rec u = r.login();
            Rec w = item(r, "work", "themeId");
            if (w.i("creator") != u.id()) throw new Req.Fail("fail", "只能评价自己发布的工作");
            if (!r.st.by("pscore", "themeId", w.id()).isEmpty()) throw new Req.Fail("fail", "该工作已评价");
            List<Rec> bound = new ArrayList<Rec>();
            for (Rec mo : r.st.by("mobi", "themeId", w.id())) if (mo.i("status") == 1) bound.add(mo);
            if (bound.isEmpty()) throw new Req.Fail("fail", "该工作没有可评价的工人");
            double q = range(r, "quality"), a = range(r, "attitude"), o = range(r, "ontime");
            for (Rec mo : bound) {
                r.st.add("pscore", new Rec().set("themeId", w.id()).set("themeType", 2).set("personId", mo.i("personId"))
                        .set("userId", mo.i("creator")).set("status", 1).set("scorer", u.id())
                        .set("scroeTime", System.currentTimeMillis()).set("quality", q).set("attitude", a).set("ontime", o)
                        .set("score", Math.round((q + a + o) * 10 / 3) / 10.0).set("content", r.s("content"))
                        .set("images", r.s("images")));
                r.st.notify(mo.i("creator"), "收到评价", "您在“" + w.s("title") + "”的工作收到了雇主评价", 1, mo.i("personId"));
            }
            return Req.ok("评价成功");
        });

        // ---- work! ----
        m.put("work!query", r -> query(r, "work"));
        m.put("work!initAdd", r -> {
            Rec u = r.login();
            return Req.ok("", Req.obj("addTimes", today(r.st, "work", "creator", u.id()), "Limit",
                    r.st.confInt("limits.workAddPerDay", 3)));
        });
        m.put("work!add", r -> {
            Rec u = r.login();
            int limit = r.st.confInt("limits.workAddPerDay", 3), n = today(r.st, "work", "creator", u.id());
            if (n >= limit) throw new Req.Fail("limit", "今天的发布次数已用完，明天再来吧");
            Rec w = publish(r, "work", WORK_FIELDS, u);
            return Req.ok("发布成功", Req.obj("id", w.id(), "addTimes", n + 1, "Limit", limit));
        });
        m.put("work!update", r -> {
            if (r.has("mobileIds")) {
                Rec w = own(r, "work", "id");
                for (String id : r.s("mobileIds").split(",")) {
                    Rec mo = r.st.get("mobi", id);
                    if (mo == null || mo.i("themeId") != w.id() || mo.i("status") == 1) continue;
                    mo.put("status", 1);
                    r.st.notify(mo.i("creator"), "您被选中了", "雇主选择了您来完成“" + w.s("title") + "”", 2, w.id());
                }
            }
            return update(r, "work", WORK_FIELDS);
        });
        m.put("work!initRefresh", initRefresh("work"));
        m.put("work!refresh", refresh("work", "id"));
        m.put("work!call", r -> {
            Object out = call("work", "themeId").handle(r);
            Rec w = r.st.get("work", r.s("themeId"));
            Rec card = r.user == null ? null : cardOf(r.st, r.user.id());
            if (card != null && w.i("creator") != r.user.id()
                    && r.st.first("mobi", same(null, r.user.id(), w.id())) == null) {
                r.st.add("mobi", new Rec().set("creator", r.user.id()).set("themeType", 2).set("themeId", w.id())
                        .set("status", 0).set("personId", card.id()).set("nickName", new View(r.st, r).displayName(r.user.id()))
                        .set("userMobile", r.user.s("mobile")).set("workTypeName", card.s("workTypesName")));
                r.st.notify(w.i("creator"), "有工人联系了您", card.s("workTypesName") + "工人"
                        + new View(r.st, r).displayName(r.user.id()) + "联系了您的“" + w.s("title") + "”", 2, w.id());
            }
            return out;
        });
        m.put("work!appeal", appeal("work", 2, "themeId"));
        m.put("work!collect", collect("work", 2, "themeId"));
        m.put("work!isCollect", isCollect("work", 2, "themeId"));
        m.put("work!getMyCollect", r -> myCollect(r));
        m.put("work!unBatchCollect", r -> {
            Rec u = r.login();
            View v = new View(r.st, r);
            if (r.has("ids")) {
                for (String id : r.s("ids").split("[,;|]")) {
                    Rec c = r.st.get("collect", id);
                    if (c != null && c.i("collecter") == u.id()) uncollect(r.st, c);
                }
            } else {
                Rec c = v.collect(u.id(), r.i("themeType", 0), r.i("themeId", 0));
                if (c == null) throw new Req.Fail("fail", "您还没有收藏");
                uncollect(r.st, c);
            }
            return Req.ok("已取消收藏");
        });
        m.put("work!cancel", r -> {
            Rec w = own(r, "work", "id");
            w.put("scoreCancelled", 1);
            return Req.ok("已取消");
        });
        m.put("mobileInfo!delete", r -> {
            Rec u = r.login();
            Rec mo = r.st.get("mobi", r.s("id"));
            Rec w = mo == null ? null : r.st.get("work", mo.i("themeId"));
            if (w == null || (w.i("creator") != u.id() && mo.i("creator") != u.id())) throw new Req.Fail("fail", "记录不存在");
            r.st.remove("mobi", mo.id());
            return Req.ok("已移除");
        });

        // ---- appOrderInfo! ----
        m.put("appOrderInfo!list", r -> {
            final View v = new View(r.st, r);
            List<Rec> l = filter(r, "order", r.st.find("order", visible("order")));
            List<Object> rows = View.maps(Store.page(l, r.pageNo(), r.pageSize()), o -> v.order(o));
            return Req.ok("", Req.obj("orderList", rows, "pager", Req.pager(r.pageNo(), r.pageSize(), l.size()),
                    "adList", v.ads("order")));
        });
        m.put("appOrderInfo!detail", r -> {
            final View v = new View(r.st, r);
            final Rec o = item(r, "order", "orderId");
            if (r.user == null || r.user.id() != o.i("userId")) o.inc("readTimes", 1);
            List<Rec> other = r.st.find("order", x -> x != o && visible("order").ok(x) && x.s("tagCode").equals(o.s("tagCode")));
            other = Store.page(Store.sort(other, Store.desc("sortTime")), 1, r.st.confInt("limits.otherItems", 5));
            return Req.ok("", Req.obj("orderInfo", v.order(o), "adList", v.ads("order"), "otherOrderList",
                    View.maps(other, x -> v.order(x)), "promotionList", v.promotions(4, o.s("xzqhDm"))));
        });
        m.put("appOrderInfo!call", call("order", "orderId"));
        m.put("appOrderInfo!appeal", appeal("order", 4, "orderId"));
        m.put("appOrderInfo!isCollect", isCollect("order", 4, "orderId"));
        m.put("appOrderInfo!collect", collect("order", 4, "orderId"));
        m.put("appOrderInfo!isAdd", r -> {
            Rec u = r.login();
            return Req.ok("", Req.obj("addTimes", today(r.st, "order", "userId", u.id()), "Limit",
                    r.st.confInt("limits.orderAddPerDay", 3)));
        });
        m.put("appOrderInfo!save", r -> {
            Rec u = r.login();
            if (r.has("orderId")) {
                Rec o = own(r, "order", "orderId");
                r.copy(o, ORDER_FIELDS);
                if (r.has("shopCode")) o.put("tagCode", r.s("shopCode"));
                o.put("mobifyTime", System.currentTimeMillis());
                o.put("modifier", u.id());
                reviewOrder(r.st, o);
                return Req.ok("修改成功");
            }
            int limit = r.st.confInt("limits.orderAddPerDay", 3), n = today(r.st, "order", "userId", u.id());
            if (n >= limit) throw new Req.Fail("limit", "今天的发布次数已用完，明天再来吧");
            r.need("shopName", "采购名称");
            Rec o = r.copy(new Rec(), ORDER_FIELDS).set("userId", u.id()).set("tagCode", r.s("shopCode"))
                    .set("sortTime", System.currentTimeMillis());
            r.st.add("order", o);
            reviewOrder(r.st, o);
            return Req.ok("发布成功", Req.obj("id", o.id(), "orderAddTimesCount", n + 1, "orderLimitCount", limit));
        });
        m.put("appOrderInfo!myOrder", r -> {
            final View v = new View(r.st, r);
            List<Rec> l = Store.sort(mine(r.st, "order", r.login().id()), Store.desc("createTime"));
            return Req.ok("", Req.obj("orderList", View.maps(Store.page(l, r.pageNo(), r.pageSize()), o -> v.order(o)), "pager", Req.pager(r.pageNo(), r.pageSize(), l.size())));
        });
        m.put("appOrderInfo!initRefresh", initRefresh("order"));
        m.put("appOrderInfo!refresh", refresh("order", "orderId"));
        m.put("appOrderInfo!updateStatus", r -> {
            // As MyOrderActivity sends it: no status = the goods were received (the order ends,
            // status 4); status 9 = delete.
            Rec o = own(r, "order", "orderId");
            int s = r.i("status", -1);
            if (s < 0) o.put("status", 4);
            else if (s == 9) o.put("status", -1);
            else if (s >= 1 && s <= 4) o.put("status", s);
            else throw new Req.Fail("fail", "状态不正确");
            o.put("mobifyTime", System.currentTimeMillis());
            return Req.ok(s == 9 ? "已删除" : "状态已更新");
        });
    }

    // ---- shared handlers ----

    static String owner(String kind) {
        return kind.equals("order") || kind.equals("shop") ? "userId" : "creator";
    }

    static Store.Test visible(final String kind) {
        return x -> {
            int s = x.i("status");
            if (kind.equals("order")) return s >= 1 && s <= 3;
            if (kind.equals("shop")) return s == 1 && x.has("shopName");
            return s == Store.ST_OPEN;
        };
    }

    static Store.Test same(final String type, final int userId, final int themeId) {
        return e -> {
            return (type == null || type.equals(e.s("type"))) && (type == null ? e.i("creator") : e.i("userId")) == userId
                    && e.i("themeId") == themeId;
        };
    }

    /** The user's records of a kind that are not deleted. */
    static List<Rec> mine(Store st, final String kind, final int userId) {
        return st.find(kind, x -> x.i(owner(kind)) == userId && x.i("status") >= 0);
    }

    static int today(Store st, String kind, final String field, final int userId) {
        final String d = Store.today();
        return st.count(kind, x -> x.i(field) == userId && d.equals(Store.day(x.l("createTime"))));
    }

    /** The user's worker card (person record), or null. */
    static Rec cardOf(Store st, int userId) {
        List<Rec> l = mine(st, "person", userId);
        return l.isEmpty() ? null : l.get(0);
    }

    /** The record named by the request value; a deleted or missing one fails. */
    static Rec item(Req r, String kind, String param) {
        Rec x = r.st.get(kind, r.s(param));
        if (x == null || x.i("status") < 0) throw new Req.Fail("fail", "该信息不存在或已删除");
        return x;
    }

    static Rec own(Req r, String kind, String param) {
        Rec u = r.login();
        Rec x = item(r, kind, param);
        if (x.i(owner(kind)) != u.id()) throw new Req.Fail("fail", "只能操作自己发布的信息");
        return x;
    }

    static double range(Req r, String k) {
        double v = r.d(k, -1);
        if (v < 0 || v > 5) throw new Req.Fail("fail", "请为每一项打分");
        return v;
    }

    static Rec publish(Req r, String kind, String fields, Rec u) {
        int status = r.i("status", Store.ST_REVIEW) == Store.ST_DRAFT ? Store.ST_DRAFT : Store.ST_REVIEW;
        if (status == Store.ST_REVIEW) {
            r.need("workTypes", "工种");
            r.need("tel", "联系电话");
        }
        long now = System.currentTimeMillis();
        Rec x = r.copy(new Rec(), fields).set("creator", u.id()).set("status", status).set("submitTime", now)
                .set("sortTime", now).set("modifiTime", now);
        return r.st.add(kind, x);
    }

    /** person!/work! update: a status change (id, status) or a full edit. */
    static Object update(Req r, String kind, String fields) {
        Rec u = r.login();
        Rec x = own(r, kind, "id");
        int status = r.i("status", -2);
        boolean edit = false;
        for (String f : fields.split(",")) if (r.p.containsKey(f)) edit = true;
        long now = System.currentTimeMillis();
        if (edit) {
            r.copy(x, fields);
            x.put("modifiTime", now);
            x.put("modifier", u.id());
            x.put("status", status == Store.ST_DRAFT ? Store.ST_DRAFT : Store.ST_REVIEW);
            x.put("submitTime", now);
            return Req.ok("修改成功");
        }
        if (status == -1) {
            x.put("status", -1);
            return Req.ok("已删除");
        }
        if (status == Store.ST_OPEN && x.l("approvedTime") == 0 || status == Store.ST_REVIEW) {
            x.put("status", Store.ST_REVIEW);
            x.put("submitTime", now);
        } else if (status == Store.ST_OPEN || status == Store.ST_DRAFT || status == Store.ST_CLOSED) {
            x.put("status", status);
        } else if (status != -2) {
            throw new Req.Fail("fail", "状态不正确");
        }
        x.put("modifiTime", now);
        return Req.ok("操作成功");
    }

    /** Reviews published worker cards and work requests that are due (the server's own check). */
    static void review(Store st) {
        for (String kind : new String[] {"person", "work"})
            for (Rec x : st.by(kind, "status", Store.ST_REVIEW)) {
                if (!st.reviewDue(x)) continue;
                String bad = st.banned(x.s("title"), x.s("personDetail"), x.s("workDetail"), x.s("otherWorks"), x.s("companyName"));
                String what = kind.equals("person") ? "名片" : "工作“" + x.s("title") + "”";
                if (bad == null) {
                    x.put("status", Store.ST_OPEN);
                    x.put("backReason", "");
                    if (x.l("approvedTime") == 0) x.put("sortTime", System.currentTimeMillis());
                    x.put("approvedTime", System.currentTimeMillis());
                    st.notify(x.i("creator"), "审核通过", "您的" + what + "已审核通过", kind.equals("person") ? 1 : 2, x.id());
                    if (kind.equals("work")) pushWork(st, x);
                } else {
                    x.put("status", Store.ST_REJECTED);
                    x.put("backReason", "含有不允许发布的内容：" + bad);
                    st.notify(x.i("creator"), "审核未通过", "您的" + what + "未通过审核：" + x.s("backReason"), kind.equals("person") ? 1 : 2, x.id());
                }
            }
    }

    /** A newly open work request is pushed to the workers whose card has one of its work types. */
    static void pushWork(Store st, Rec w) {
        List<Object> types = View.split(w.s("workTypes"));
        for (Rec p : st.find("person", visible("person"))) {
            if (p.i("creator") == w.i("creator")) continue;
            Rec u = st.get("user", p.i("creator"));
            if (u == null || u.i("isReceive") == 0) continue;
            boolean match = false;
            for (Object t : View.split(p.s("workTypes"))) if (types.contains(t)) match = true;
            if (match)
                st.add("push", new Rec().set("userId", u.id()).set("pushId", w.id()).set("themeType", 2).set("themeId", w.id())
                        .set("pushTime", System.currentTimeMillis()).set("status", 1).set("optype", 1).set("isRead", 0)
                        .set("title", w.s("title")).set("image", View.first(w.s("images")))
                        .set("detailAddr", w.s("companyAddr") + w.s("companyDetailAddr")));
        }
    }

    static void reviewOrder(Store st, Rec o) {
        String bad = st.banned(o.s("shopName"), o.s("shopDetail"));
        o.put("status", bad == null ? (o.i("status") >= 1 && o.i("status") <= 4 ? o.i("status") : 1) : 0);
        o.put("backReason", bad == null ? "" : "含有不允许发布的内容：" + bad);
        if (bad != null) st.notify(o.i("userId"), "审核未通过", "您的采购“" + o.s("shopName") + "”未通过审核：" + o.s("backReason"), 4, o.id());
    }

    static Req.Handler initRefresh(final String kind) {
        return r -> {
            Rec u = r.login();
            int limit = r.st.confInt("limits.refreshPerDay", 3), n = r.st.eventsToday("refresh." + kind, u.id());
            // As the app reads them: comLimit the count used, vipLimit what a VIP may refresh besides.
            Map<String, Object> d = Req.obj("refTimes", n, "refLimit", limit, "comLimit", String.valueOf(n), "vipLimit",
                    String.valueOf(r.st.confInt("limits.refreshVipExtra", 7)));
            Map<String, Object> out = Req.ok("", d);
            Req.verify(out).putAll(d);
            return out;
        };
    }

    static Req.Handler refresh(final String kind, final String param) {
        return r -> {
            Rec u = r.login();
            Rec x = own(r, kind, param);
            if (!visible(kind).ok(x)) throw new Req.Fail("fail", "只有已发布的信息才能刷新");
            int limit = r.st.confInt("limits.refreshPerDay", 3), n = r.st.eventsToday("refresh." + kind, u.id());
            if (n >= limit) throw new Req.Fail("fail", "今天的" + limit + "次刷新机会已用完");
            r.st.event("refresh." + kind, u.id(), x.id());
            x.put("sortTime", System.currentTimeMillis());
            return Req.ok("刷新成功", Req.obj("refTimes", n + 1, "refLimit", limit));
        };
    }

    static Req.Handler call(final String kind, final String param) {
        return r -> {
            Rec x = item(r, kind, param);
            x.inc("callTimes", 1);
            Rec e = r.st.event("call." + kind, r.user == null ? 0 : r.user.id(), x.id());
            e.put("callMethod", r.s("callMethod"));
            return Req.ok("");
        };
    }

    static Req.Handler appeal(final String kind, final int themeType, final String param) {
        return r -> {
            Rec u = r.login();
            Rec x = kind.equals("inv") ? r.st.get("inv", r.s(param)) : kind.equals("reply") ? r.st.get("reply", r.s(param))
                    : kind.equals("user") ? r.st.get("user", r.s(param)) : item(r, kind, param);
            if (x == null) throw new Req.Fail("fail", "举报的内容不存在");
            r.need("appealReason", "举报原因");
            r.st.add("appeal", new Rec().set("appealer", u.id()).set("themeType", themeType).set("themeId", x.id())
                    .set("appealReason", r.s("appealReason")).set("appealRemark", r.s("appealRemark")).set("tel", r.s("tel"))
                    .set("appealTime", System.currentTimeMillis()).set("status", 0));
            x.inc("appealTimes", 1);
            return Req.ok("举报成功，我们会尽快处理");
        };
    }

    static Req.Handler collect(final String kind, final int themeType, final String param) {
        return r -> {
            Rec u = r.login();
            Rec x = item(r, kind, param);
            if (new View(r.st, r).collected(u.id(), themeType, x.id())) return Req.ok("已收藏");
            r.st.add("collect", new Rec().set("themeType", themeType).set("themeId", x.id()).set("collecter", u.id())
                    .set("creator", x.i(owner(kind))).set("status", 1).set("collectTime", System.currentTimeMillis()));
            x.inc("collectTimes", 1);
            return Req.ok("收藏成功");
        };
    }

    static Req.Handler isCollect(final String kind, final int themeType, final String param) {
        return r -> {
            Rec u = r.login();
            Rec c = new View(r.st, r).collect(u.id(), themeType, r.i(param, 0));
            return Req.ok("", Req.obj("Exists", c == null ? 0 : c.id()));
        };
    }

    static void uncollect(Store st, Rec c) {
        st.remove("collect", c.id());
        String kind = kindOf(c.i("themeType"));
        Rec x = st.get(kind, c.i("themeId"));
        if (x != null && x.l("collectTimes") > 0) x.inc("collectTimes", -1);
    }

    static String kindOf(int themeType) {
        return themeType == 1 ? "person" : themeType == 2 ? "work" : themeType == 3 ? "shop" : "order";
    }

    static Object myCollect(final Req r) {
        final Rec u = r.login();
        final int type = r.i("themeType", 0);
        final View v = new View(r.st, r);
        List<Rec> l = r.st.find("collect", c -> {
            if (c.i("collecter") != u.id() || (type > 0 && c.i("themeType") != type)) return false;
            Rec x = r.st.get(kindOf(c.i("themeType")), c.i("themeId"));
            return x != null && x.i("status") >= 0;
        });
        l = Store.sort(l, Store.desc("collectTime"));
        List<Object> rows = View.maps(Store.page(l, r.pageNo(), r.pageSize()), c -> {
            Map<String, Object> m = View.shape(c, "id,themeType,themeId,creator,collecter,status,collectTime");
            String kind = kindOf(c.i("themeType"));
            Rec x = r.st.get(kind, c.i("themeId"));
            m.put(kind, kind.equals("person") ? v.person(x) : kind.equals("work") ? v.work(x) : kind.equals("shop") ? v.shop(x) : v.order(x));
            return m;
        });
        return Req.ok("", Req.obj("list", rows, "pager", Req.pager(r.pageNo(), r.pageSize(), l.size())));
    }

    // ---- queries ----

    /** person!query and work!query: one item by id, a user's own items, or the public search. */
    static Object query(final Req r, final String kind) {
        final View v = new View(r.st, r);
        View.Fn<Rec> out = x -> kind.equals("person") ? v.person(x) : v.work(x);
        List<Rec> l;
        List<Rec> other = new ArrayList<Rec>();
        int pageNo = r.pageNo();
        if (r.has("id")) {
            final Rec x = item(r, kind, "id");
            boolean mine = r.user != null && x.i("creator") == r.user.id();
            if (!mine && x.i("status") != Store.ST_OPEN) throw new Req.Fail("fail", "该信息暂不可查看");
            if (!mine) x.inc("readTimes", 1);
            l = new ArrayList<Rec>(Arrays.asList(x));
            final List<Object> types = View.split(x.s("workTypes"));
            other = r.st.find(kind, y -> {
                if (y == x || !visible(kind).ok(y)) return false;
                for (Object t : View.split(y.s("workTypes"))) if (types.contains(t)) return true;
                return false;
            });
            other = Store.page(Store.sort(other, Store.desc("sortTime")), 1, r.st.confInt("limits.otherItems", 5));
            pageNo = -1;
        } else if (r.has("creator")) {
            final String statuses = "|" + r.s("status") + "|";
            final String isScore = r.s("isScore");
            l = r.st.find(kind, y -> {
                if (!y.s("creator").equals(r.s("creator")) || y.i("status") < 0) return false;
                if (r.has("status") && !statuses.contains("|" + y.i("status") + "|")) return false;
                if (isScore.isEmpty()) return true;
                boolean scored = !r.st.by("pscore", "themeId", y.id()).isEmpty() || y.i("scoreCancelled") == 1;
                return isScore.equals("1") == scored;
            });
            l = Store.sort(l, Store.desc("createTime"));
        } else {
            l = filter(r, kind, r.st.find(kind, visible(kind)));
        }
        List<Rec> page = Store.page(l, pageNo, r.pageSize());
        String region = r.s("xzqhDm");
        return Req.ok("", Req.obj("list", View.maps(page, out), "pager", Req.pager(pageNo, r.pageSize(), l.size()),
                "ad", v.ads(kind), "otherList", View.maps(other, out), "promotionList",
                v.promotions(kind.equals("person") ? 1 : 2, region)));
    }

    /** The public search: region, work type/category, keyword, recommendation and sort of the request. */
    static List<Rec> filter(final Req r, final String kind, List<Rec> in) {
        final boolean order = kind.equals("order"), shop = kind.equals("shop");
        final String region = r.s("xzqhDm"), type = order || shop ? r.s("shopCode") : r.s("workType");
        final String word = r.s(kind.equals("person") ? "personDetail" : kind.equals("work") ? "workDetail" : "searchKeyWord");
        if (!word.isEmpty()) {
            Integer n = r.st.searchedWords.get(word);
            r.st.searchedWords.put(word, n == null ? 1 : n + 1);
        }
        List<Object> rec = null;
        int self = 0;
        if (kind.equals("work") && r.has("personId")) {
            Rec p = r.st.get("person", r.s("personId"));
            rec = View.split(p == null ? "" : p.s("workTypes"));
            self = p == null ? 0 : p.i("creator");
        } else if (kind.equals("person") && r.has("workId")) {
            Rec w = r.st.get("work", r.s("workId"));
            rec = View.split(w == null ? "" : w.s("workTypes"));
            self = w == null ? 0 : w.i("creator");
        }
        List<Rec> out = new ArrayList<Rec>();
        for (Rec x : in) {
            String xr = order ? x.s("xzqhDm") : shop ? x.s("xzqhDm") : kind.equals("person")
                    ? x.s("workXzqhDms") + "," + x.s("conXzqhDm") : x.s("companyXzqhDm") + "," + x.s("conXzqhDm");
            if (!Store.inRegion(region, xr)) continue;
            if (!type.isEmpty() && !typeMatch(r.st, kind, x, type)) continue;
            if (!word.isEmpty()) {
                String text = order ? x.s("shopName") + x.s("shopDetail") + x.s("shopTag")
                        : shop ? x.s("shopName") + x.s("shopDetail") + x.s("tag") + x.s("keywords")
                        : x.s("title") + x.s("personDetail") + x.s("workDetail") + x.s("workTypesName") + x.s("otherWorks");
                if (!text.contains(word)) continue;
            }
            if (shop && r.has("detailAddr") && !(x.s("shopAddr") + x.s("shopDetailAddr")).contains(r.s("detailAddr"))) continue;
            if (rec != null) {
                if (x.i(owner(kind)) == self) continue;
                boolean match = false;
                for (Object t : View.split(x.s("workTypes"))) if (rec.contains(t)) match = true;
                if (!match) continue;
            }
            out.add(x);
        }
        return Store.sort(out, sorter(r, kind));
    }

    static boolean typeMatch(Store st, String kind, Rec x, String type) {
        if (kind.equals("order") || kind.equals("shop")) {
            String code = x.s("tagCode");
            return code.equals(type) || parentOf(st, "TAGCATEGORY", code).equals(type);
        }
        for (Object t : View.split(x.s("workTypes")))
            if (t.equals(type) || parentOf(st, "WORK_TYPE", t.toString()).equals(type)) return true;
        return false;
    }

    static String parentOf(Store st, String dict, String code) {
        for (Object o : Store.list(Store.map(st.dict.get("dicitems")).get(dict))) {
            Map<String, Object> d = Store.map(o);
            if (String.valueOf(d.get("code")).equals(code)) return String.valueOf(d.get("parentCode"));
        }
        return "";
    }

    /** sortColumn: empty = latest refreshed first; call times, distance, score times (2), score (3), deposit (4), authenticated (5). */
    static Comparator<Rec> sorter(final Req r, final String kind) {
        final String s = r.s("sortColumn").toLowerCase();
        final View v = new View(r.st, r);
        final String ownerField = owner(kind);
        return new Comparator<Rec>() {
            double key(Rec x) {
                if (s.contains("call")) return -x.d("callTimes");
                if (s.contains("read")) return -x.d("readTimes");
                if (s.contains("dis") || s.contains("near")) {
                    double k = Store.km(r.d("lng", -1), r.d("lat", -1), x.d("lng"), x.d("lat"));
                    return k < 0 ? Double.MAX_VALUE : k;
                }
                if (s.equals("2") || s.contains("scoreperson") || s.contains("times")) return -x.d("scorePersons");
                if (s.equals("3") || s.contains("score")) return -x.d("score");
                if (s.equals("4") || s.contains("deposit")) return -v.user(x.i(ownerField)).d("deposit");
                if (s.equals("5") || s.contains("auth")) return v.isPerson(x.i(ownerField)).equals("1")
                        || v.isEnterPrice(x.i(ownerField)).equals("1") ? -1 : 0;
                return 0;
            }

            public int compare(Rec a, Rec b) {
                int c = Double.compare(key(a), key(b));
                if (c != 0) return c;
                c = Double.compare(b.d("sortTime"), a.d("sortTime"));
                return c != 0 ? c : b.id() - a.id();
            }
        };
    }

    /** tool!home: the newest open items of each kind in the region, and the ads by position. */
    static Object home(Req r) {
        final View v = new View(r.st, r);
        int n = r.st.confInt("limits.homeItems", 5);
        Map<String, Object> d = Req.obj();
        for (final String kind : new String[] {"work", "person", "shop", "order"}) {
            List<Rec> l = Store.page(filter(r, kind, r.st.find(kind, visible(kind))), 1, n);
            d.put(kind, View.maps(l, x -> kind.equals("work") ? v.work(x) : kind.equals("person") ? v.person(x) : kind.equals("shop") ? v.shop(x) : v.order(x)));
        }
        for (String pos : new String[] {"100002", "100101", "100102", "100103", "100111", "100112", "100121", "100122",
                "100131", "100132", "100141", "100142"})
            d.put("ad" + pos, v.ads(pos));
        return Req.ok("", d);
    }
}

/*
 * Replacement backend for the app (a stand-in for the app's own server, which can't be had).
 * Handlers of gold and prize activities: newbie! (daily sign-in and the newbie tasks), gold! (the
 * ledger), invite! and authen!init (invitees) and activity! (activities -> stages -> buy records,
 * the cart paid with gold, the winner drawn when a stage is sold out). The activities come from
 * the data file.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class GoldModule {
    private GoldModule() {
    }

    /** Creates the activities of the data file, each with its first stage. */
    static void seed(Store st) {
        for (Object o : Store.list(st.dict.get("activities"))) {
            Map<String, Object> a = Store.map(o);
            String photo = "upload/activity/" + (st.all("activity").size() + 1) + ".png";
            Object color = a.get("color");
            st.files.put(photo, Store.png(240, 240, color instanceof Number ? ((Number) color).intValue() : 0x888888));
            st.fileTypes.put(photo, "image/png");
            Rec act = st.add("activity", new Rec().set("title", a.get("title")).set("subTitle", a.get("subTitle"))
                    .set("code", a.get("code")).set("totalNum", a.get("totalNum")).set("limitNum", a.get("limitNum"))
                    .set("isLimit", a.get("isLimit")).set("photo", photo).set("status", 1).set("creator", 0));
            newStage(st, act, 1);
        }
    }

    static Rec newStage(Store st, Rec act, int num) {
        return st.add("stage", new Rec().set("activityId", act.id()).set("stageNum", num).set("status", 1).set("isPut", 0)
                .set("isSai", 0).set("sold", 0));
    }

    static void register(Map<String, Req.Handler> m) {
        m.put("newbie!signGold", r -> {
            Rec u = r.login();
            return Req.ok("", Req.obj("goldNum", signGold(r.st, streak(r.st, u.id(), true) + 1)));
        });
        m.put("newbie!status", r -> {
            Rec u = r.login();
            return Req.ok("", Req.obj("sign", r.st.eventsToday("sign", u.id()) > 0 ? 1 : 0, "person", task(r.st, u, 1) ? 1 : 0,
                    "authen", task(r.st, u, 2) ? 1 : 0, "deposit", task(r.st, u, 3) ? 1 : 0, "message", task(r.st, u, 4) ? 1 : 0));
        });
        m.put("newbie!receive", r -> {
            Rec u = r.login();
            int type = r.i("taskType", 0);
            if (type < 1 || type > 4) throw new Req.Fail("fail", "任务不存在");
            if (task(r.st, u, type)) throw new Req.Fail("fail", "该任务奖励已领取").with("complete", 1);
            View v = new View(r.st, r);
            if (type == 1 && !(u.has("headImage") && u.has("contract") && u.has("conXzqhDm")))
                throw new Req.Fail("fail", "请先完善个人资料").with("person", 1);
            if (type == 2 && !v.isPerson(u.id()).equals("1") && !v.isEnterPrice(u.id()).equals("1"))
                throw new Req.Fail("fail", "请先完成实名认证").with("isAuthen", 1);
            if (type == 3 && u.d("deposit") <= 0) throw new Req.Fail("fail", "请先缴纳保证金").with("deposit", 1);
            if (type == 4 && ListingModule.mine(r.st, "person", u.id()).isEmpty()
                    && ListingModule.mine(r.st, "work", u.id()).isEmpty() && ListingModule.mine(r.st, "order", u.id()).isEmpty())
                throw new Req.Fail("fail", "请先发布一条信息").with("message", 1);
            int gold = r.st.confInt("gold.task" + type, 0);
            r.st.event("task" + type, u.id(), 0);
            r.st.gold(u, gold, new int[] {101, 103, 104, 102}[type - 1], 0);
            return Req.withVerify(Req.ok("领取成功，获得" + gold + "金币"), "goldNum", gold);
        });
        m.put("newbie!sign", r -> {
            Rec u = r.login();
            if (r.st.eventsToday("sign", u.id()) > 0) throw new Req.Fail("fail", "今天已经签到过了");
            int day = streak(r.st, u.id(), true) + 1;
            int gold = signGold(r.st, day);
            r.st.event("sign", u.id(), day);
            r.st.gold(u, gold, 105, 0);
            return Req.withVerify(Req.ok("签到成功，获得" + gold + "金币"), "goldNum", gold, "goldNumTo", signGold(r.st, day + 1),
                    "day", day);
        });
        m.put("gold!list", r -> {
            Rec u = r.login();
            View v = new View(r.st, r);
            List<Object> rows = new ArrayList<Object>();
            List<Rec> l = Store.sort(r.st.by("gold", "userId", u.id()), Store.desc("createTime"));
            for (Rec g : Store.page(l, r.pageNo(), r.pageSize())) {
                Map<String, Object> row = View.shape(g, "id,userId,creator,createTime,status,goldNum,type,sourceId");
                row.put("nickName", v.displayName(u.id()));
                row.put("mobile", u.s("mobile"));
                row.put("creatorStr", r.st.confStr("goldTypes." + g.i("type"), ""));
                rows.add(row);
            }
            return Req.ok("", Req.obj("list", rows, "goldNum", u.l("goldNum")));
        });
        m.put("invite!init", r -> {
            Rec u = r.login();
            View v = new View(r.st, r);
            List<Rec> l = Store.sort(r.st.by("user", "inviter", u.id()), Store.desc("createTime"));
            int per = r.st.confInt("gold.invite", 0), earned = 0, pending = 0;
            List<Object> rows = new ArrayList<Object>();
            for (Rec x : l) {
                boolean done = v.isPerson(x.id()).equals("1");
                if (done) earned += per;
                else pending += per;
            }
            for (Rec x : Store.page(l, r.pageNo(), r.pageSize())) {
                int done = v.isPerson(x.id()).equals("1") ? (r.module.equals("authen") ? 2 : 1) : 0;
                rows.add(Req.obj("id", x.id(), "userId", u.id(), "reUserId", x.id(), "createTime", x.l("createTime"),
                        "modifyTime", x.l("createTime"), "status", done, "goldNum", per, "modifier", 0,
                        "userName", v.displayName(u.id()), "reUserName", v.displayName(x.id()), "reMobile", x.s("mobile"),
                        "mobile", x.s("mobile")));
            }
            String url = r.baseUrl + "appdown?u=" + u.id();
            return Req.ok("", Req.obj("list", rows, "regNum", l.size(), "count", l.size(), "goldNum", earned, "goldNumNo",
                    pending, "url", url, "shareTitle", r.st.confStr("site.shareTitle", ""), "shareContent",
                    r.st.confStr("site.recomText", ""), "shareImage", r.baseUrl + "mobile/images/share_img.png"));
        });
        // The authentication-invite list: the same invitees, status 2 once authenticated.
        m.put("authen!init", m.get("invite!init"));

        // ---- activity! ----
        m.put("activity!list", r -> {
            View v = new View(r.st, r);
            List<Rec> l = new ArrayList<Rec>();
            for (Rec a : r.st.all("activity")) if (!r.has("code") || r.s("code").equals(a.s("code"))) l.add(a);
            final String by = r.s("orderBy");
            if (!by.isEmpty()) {
                final View fv = v;
                l = Store.sort(l, new java.util.Comparator<Rec>() {
                    double key(Rec a) {
                        Rec s = current(fv.st, a);
                        if (by.contains("last")) return left(a, s);
                        if (by.contains("total")) return -a.d("totalNum");
                        if (by.contains("new")) return -a.d("createTime");
                        return -(s.d("sold") / Math.max(1, a.d("totalNum")));
                    }

                    public int compare(Rec a, Rec b) {
                        return Double.compare(key(a), key(b));
                    }
                });
            }
            List<Object> ads = v.ads("activity");
            List<Object> rows = new ArrayList<Object>();
            for (Rec a : Store.page(l, r.pageNo(), r.pageSize())) rows.add(activity(v, a));
            return Req.ok("", Req.obj("ad", ads.isEmpty() ? View.shape(new Rec(), View.AD) : ads.get(0), "list", rows));
        });
        m.put("activity!detail", r -> {
            View v = new View(r.st, r);
            Rec a = act(r, "id");
            List<Rec> stages = r.st.by("stage", "activityId", a.id());
            Rec cur = current(r.st, a);
            Rec shown = cur;
            for (Rec s : stages) if (r.i("num", -1) > 0 && s.i("stageNum") == r.i("num", -1)) shown = s;
            Rec top = null;
            for (Rec s : stages) if (s.i("status") == 0 && (top == null || s.i("stageNum") > top.i("stageNum"))) top = s;
            List<Object> list = new ArrayList<Object>();
            for (Rec s : Store.sort(stages, Store.desc("stageNum"))) list.add(stage(v, s));
            List<Object> recs = new ArrayList<Object>();
            for (Rec b : Store.page(Store.sort(r.st.by("buyrec", "stageId", shown.id()), Store.desc("buyTime")), 1,
                    r.st.confInt("limits.recordsShown", 20))) recs.add(buyrec(v, b));
            Map<String, Object> d = Req.obj("activityInfo", activity(v, a), "list", list, "recordsList", recs,
                    "newActivityStage", stage(v, cur), "nowActivityStage", stage(v, shown));
            if (top != null) d.put("topActivityStage", stage(v, top));
            return Req.ok("", d);
        });
        m.put("activity!getContent", r -> {
            Rec a = r.st.get("activity", r.s("id"));
            if (a == null) return new Req.Html("", "<p>活动不存在</p>");
            return new Req.Html(a.s("title"), "<h3>" + Req.esc(a.s("title")) + "</h3><p>" + Req.esc(a.s("subTitle")) + "</p>"
                    + Site.images(r.baseUrl, a.s("photo")) + "<p>共" + a.i("totalNum") + "人次，满员后开奖。</p>");
        });
        m.put("activity!records", r -> {
            View v = new View(r.st, r);
            List<Object> rows = new ArrayList<Object>();
            for (Rec b : Store.page(Store.sort(r.st.by("buyrec", "stageId", r.s("stageId")), Store.desc("buyTime")), r.pageNo(),
                    r.pageSize())) rows.add(buyrec(v, b));
            return Req.ok("", Req.obj("list", rows));
        });
        m.put("activity!result", r -> {
            View v = new View(r.st, r);
            Rec s = r.st.get("stage", r.s("stageId"));
            if (s == null) throw new Req.Fail("fail", "该期不存在");
            if (s.i("status") != 0) throw new Req.Fail("fail", "该期还没有开奖");
            List<Object> rows = new ArrayList<Object>();
            for (Rec b : drawRecords(r.st, s)) rows.add(buyrec(v, b));
            return Req.ok("", Req.obj("list", rows, "time", s.l("drawSum"), "yu", s.l("drawSum") % Math.max(1, s.l("total")),
                    "allTimes", s.l("total"), "stageNum", s.i("stageNum")));
        });
        m.put("activity!myRecords", r -> {
            final Rec u = r.login();
            View v = new View(r.st, r);
            List<Rec> mine = new ArrayList<Rec>();
            for (Rec s : r.st.all("stage")) {
                if (r.has("status") && !r.s("status").equals(s.s("status"))) continue;
                for (Rec b : r.st.by("buyrec", "stageId", s.id()))
                    if (b.i("userId") == u.id()) {
                        mine.add(s);
                        break;
                    }
            }
            List<Object> rows = new ArrayList<Object>();
            for (Rec s : Store.page(Store.sort(mine, Store.desc("createTime")), r.pageNo(), r.pageSize())) {
                Map<String, Object> row = stage(v, s);
                row.put("times", times(r.st, s.id(), u.id()));
                rows.add(row);
            }
            return Req.ok("", Req.obj("list", rows));
        });
        m.put("activity!recordDetail", r -> {
            Rec u = r.login();
            View v = new View(r.st, r);
            Rec s = r.st.get("stage", r.s("stageId"));
            if (s == null) throw new Req.Fail("fail", "该期不存在");
            List<Object> recs = new ArrayList<Object>();
            Rec won = null;
            for (Rec b : r.st.by("buyrec", "stageId", s.id()))
                if (b.i("userId") == u.id()) {
                    recs.add(buyrec(v, b));
                    if (b.i("isWinning") == 1) won = b;
                }
            if (recs.isEmpty()) throw new Req.Fail("fail", "您没有参与该期");
            Map<String, Object> d = Req.obj("records", recs, "stage", stage(v, s));
            if (won != null) {
                // The prize goes to the winner's contact address until it is sent.
                if (!won.has("expressNum") && u.has("conXzqhDm")) {
                    won.put("addr", u.s("conAddr"));
                    won.put("detailAddr", u.s("conDetailAddr"));
                    won.put("address", u.s("conAddr") + u.s("conDetailAddr"));
                }
                d.put("record", buyrec(v, won));
            }
            return Req.ok("", d);
        });
        m.put("activity!cartlist", r -> Req.ok("", Req.obj("list", cart(new View(r.st, r), r.login()))));
        m.put("activity!cart", r -> {
            final Rec u = r.login();
            final Rec a = act(r, "id");
            int n = r.i("buyTimes", 1);
            if (n < 1) throw new Req.Fail("fail", "请选择购买人次");
            Rec c = r.st.first("cart", x -> x.i("userId") == u.id() && x.i("activityId") == a.id());
            if (c == null) c = r.st.add("cart", new Rec().set("userId", u.id()).set("activityId", a.id()).set("buyTimes", 0));
            c.put("buyTimes", clamp(r.st, a, c.i("buyTimes") + n, u.id()));
            return Req.ok("已加入清单");
        });
        m.put("activity!removeCart", r -> {
            Rec u = r.login();
            Rec c = r.st.get("cart", r.s("id"));
            if (c == null || c.i("userId") != u.id()) throw new Req.Fail("fail", "清单中没有该项");
            r.st.remove("cart", c.id());
            return Req.ok("已移除");
        });
        m.put("activity!confirm", r -> {
            Rec u = r.login();
            View v = new View(r.st, r);
            for (String item : r.s("cartString").split(";")) {
                String[] kv = item.split(",");
                if (kv.length != 2) continue;
                Rec c = r.st.get("cart", kv[0]);
                if (c == null || c.i("userId") != u.id()) continue;
                try {
                    c.put("buyTimes", clamp(r.st, r.st.get("activity", c.i("activityId")), Integer.parseInt(kv[1].trim()), u.id()));
                } catch (NumberFormatException e) {
                    throw new Req.Fail("fail", "购买人次不正确");
                }
            }
            Map<String, Object> acct = v.account(u.id());
            acct.put("goldNum", u.l("goldNum"));
            // goldNum: what the list costs (the account carries the balance).
            long cost = 0;
            for (Rec c : r.st.by("cart", "userId", u.id())) cost += (long) c.i("buyTimes") * r.st.confInt("gold.perTime", 1000);
            return Req.ok("", Req.obj("list", cart(v, u), "account", acct, "goldNum", cost));
        });
        m.put("activity!buy", r -> {
            Rec u = r.login();
            List<Rec> items = r.st.by("cart", "userId", u.id());
            if (items.isEmpty()) throw new Req.Fail("fail", "清单是空的");
            int per = r.st.confInt("gold.perTime", 1000);
            long total = 0;
            for (Rec c : items) {
                Rec a = r.st.get("activity", c.i("activityId"));
                int n = clamp(r.st, a, c.i("buyTimes"), u.id());
                if (n < 1) throw new Req.Fail("fail", "“" + a.s("title") + "”本期已满，请等待下一期");
                total += (long) n * per;
            }
            if (u.l("goldNum") < total) throw new Req.Fail("fail", "金币不足，需要" + total + "金币");
            for (Rec c : items) {
                Rec a = r.st.get("activity", c.i("activityId"));
                Rec s = current(r.st, a);
                int n = clamp(r.st, a, c.i("buyTimes"), u.id());
                long now = System.currentTimeMillis();
                r.st.add("buyrec", new Rec().set("stageId", s.id()).set("activityId", a.id()).set("userId", u.id())
                        .set("status", 1).set("times", n).set("buyTime", now).set("first", s.i("sold") + 1)
                        .set("buyMsTime", new SimpleDateFormat("HHmmssSSS").format(new Date(now))).set("ip", "127.0.0.1"));
                s.inc("sold", n);
                r.st.gold(u, -n * per, 109, s.id());
                r.st.remove("cart", c.id());
                if (s.i("sold") >= a.i("totalNum")) draw(r.st, a, s);
            }
            return Req.ok("购买成功，共花费" + total + "金币");
        });
    }

    // ---- gold ----

    /** Consecutive sign-in days up to yesterday (or today when includeToday and signed today). */
    static int streak(Store st, int userId, boolean untilYesterday) {
        long day = 86400000L, t = System.currentTimeMillis() - (untilYesterday ? day : 0);
        int n = 0;
        while (true) {
            final String d = Store.day(t);
            final int uid = userId;
            if (st.first("event", e -> e.s("type").equals("sign") && e.i("userId") == uid && e.s("day").equals(d)) == null) return n;
            n++;
            t -= day;
        }
    }

    static int signGold(Store st, int day) {
        int bonus = Math.min(day - 1, st.confInt("gold.signStreakMax", 7) - 1) * st.confInt("gold.signStreakBonus", 0);
        return st.confInt("gold.sign", 0) + Math.max(0, bonus);
    }

    static boolean task(Store st, Rec u, int type) {
        return st.first("event", ListingModule.same("task" + type, u.id(), 0)) != null;
    }

    // ---- activities ----

    static Rec act(Req r, String param) {
        Rec a = r.st.get("activity", r.s(param));
        if (a == null) throw new Req.Fail("fail", "活动不存在");
        return a;
    }

    /** The stage on sale now (the newest one). */
    static Rec current(Store st, Rec a) {
        Rec cur = null;
        for (Rec s : st.by("stage", "activityId", a.id())) if (cur == null || s.i("stageNum") > cur.i("stageNum")) cur = s;
        return cur;
    }

    static int left(Rec a, Rec s) {
        return Math.max(0, a.i("totalNum") - s.i("sold"));
    }

    /** n shares, at most what is left of the stage and, for a limited activity, of the user's limit. */
    static int clamp(Store st, Rec a, int n, int userId) {
        Rec s = current(st, a);
        int max = left(a, s);
        if (a.i("isLimit") == 1) max = Math.min(max, a.i("limitNum") - times(st, s.id(), userId));
        return Math.max(0, Math.min(n, max));
    }

    static int times(Store st, int stageId, int userId) {
        int n = 0;
        for (Rec b : st.by("buyrec", "stageId", stageId)) if (b.i("userId") == userId) n += b.i("times");
        return n;
    }

    /** The last (up to 50) buys before the stage closed: their time numbers decide the winner. */
    static List<Rec> drawRecords(Store st, Rec s) {
        List<Rec> l = Store.sort(st.by("buyrec", "stageId", s.id()), Store.desc("buyTime"));
        return Store.page(l, 1, 50);
    }

    /** The stage is sold out: sum the time numbers, the remainder picks the winning number. */
    static void draw(Store st, Rec a, Rec s) {
        long sum = 0;
        for (Rec b : drawRecords(st, s)) sum += Long.parseLong(b.s("buyMsTime"));
        long total = a.l("totalNum");
        long winning = 10000001 + sum % total;
        Rec winner = null;
        for (Rec b : st.by("buyrec", "stageId", s.id())) {
            long first = 10000000 + b.l("first");
            b.put("winningNum", String.valueOf(first));
            if (winning >= first && winning < first + b.l("times")) winner = b;
        }
        s.put("status", 0);
        s.put("drawSum", sum);
        s.put("total", total);
        // The app shows a stage's winning number as 10000000 + winningNum.
        s.put("winningNum", String.valueOf(winning - 10000000));
        s.put("winningTime", System.currentTimeMillis());
        if (winner != null) {
            winner.put("isWinning", 1);
            s.put("userId", winner.i("userId"));
            st.notify(winner.i("userId"), "恭喜中奖", "您参与的“" + a.s("title") + "”第" + s.i("stageNum") + "期中奖了，幸运号码"
                    + winning, 5, s.id());
        }
        newStage(st, a, s.i("stageNum") + 1);
    }

    static Map<String, Object> activity(View v, Rec a) {
        Map<String, Object> m = View.shape(a, View.ACT);
        Rec s = current(v.st, a);
        m.put("firstImage", a.s("photo"));
        m.put("codeStr", v.st.confStr("activityTypes." + a.s("code"), ""));
        m.put("creatorStr", v.st.confStr("site.name", ""));
        // The app reads an activity's stageNum as the shares of one stage, num as the stage on sale
        // and totalNum as the number of stages so far.
        m.put("stageNum", a.i("totalNum"));
        m.put("totalNum", v.st.by("stage", "activityId", a.id()).size());
        m.put("lastNum", left(a, s));
        m.put("num", s.i("stageNum"));
        m.put("percent", String.valueOf(s.i("sold") * 100 / Math.max(1, a.i("totalNum"))));
        m.put("photoList", View.split(a.s("photo")));
        return m;
    }

    static Map<String, Object> stage(View v, Rec s) {
        Map<String, Object> m = View.shape(s, View.STAGE);
        Rec a = v.st.get("activity", s.i("activityId"));
        m.put("title", a.s("title"));
        m.put("photo", a.s("photo"));
        m.put("firstImage", a.s("photo"));
        m.put("lastNum", left(a, s));
        // A stage's num is its shares in all.
        m.put("num", a.i("totalNum"));
        m.put("times", v.r.user == null ? 0 : times(v.st, s.id(), v.r.user.id()));
        Rec w = s.i("userId") > 0 ? v.user(s.i("userId")) : null;
        m.put("winName", w == null ? "" : v.displayName(w.id()));
        m.put("winMobile", w == null ? "" : w.s("mobile"));
        m.put("winAddr", w == null ? "" : v.st.regionName(w.s("conXzqhDm")) + w.s("conAddr"));
        m.put("winImage", w == null ? "" : w.s("headImage"));
        m.put("winTimes", w == null ? 0 : times(v.st, s.id(), w.id()));
        return m;
    }

    static Map<String, Object> buyrec(View v, Rec b) {
        Map<String, Object> m = View.shape(b, View.BUYREC);
        Rec u = v.user(b.i("userId"));
        m.put("name", v.displayName(u.id()));
        m.put("image", u.s("headImage"));
        m.put("mobile", u.s("mobile"));
        return m;
    }

    static List<Object> cart(View v, Rec u) {
        List<Object> rows = new ArrayList<Object>();
        for (Rec c : v.st.by("cart", "userId", u.id())) {
            Rec a = v.st.get("activity", c.i("activityId"));
            Rec s = current(v.st, a);
            rows.add(Req.obj("id", c.id(), "over", left(a, s) == 0 ? 1 : 0, "title", a.s("title"), "buyTimes", c.i("buyTimes"),
                    "alreadyTimes", times(v.st, s.id(), u.id()), "firstImage", a.s("photo"), "isLimit", a.i("isLimit"), "limitNum",
                    a.i("limitNum"), "lastNum", left(a, s), "stageNum", s.i("stageNum")));
        }
        return rows;
    }
}

/*
 * Replacement backend for the app (a stand-in for the app's own server, which can't be had).
 * Handlers of the shops (themeType 3): appShopInfo! (search, map data, detail, the user's shop with
 * its *Bak fields under review, refresh, open/close), appShopScoreInfo! (scores), appComplainInfo!
 * (complaints about scores) and appShopDebug! (error reports).
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ShopModule {
    private ShopModule() {
    }

    /** The fields a shop keeps under review until the server's check copies them to the shop. */
    static final String[][] BAK = {{"shopNameBak", "shopName"}, {"tagBak", "tag"}, {"shopMainImageBak", "shopMainImage"},
            {"licenceImageBak", "licenceImage"}, {"shopImageBak", "shopImage"}, {"goodsImageBak", "goodsImage"},
            {"shopDetailBak", "shopDetail"}, {"shopTelBak", "shopTel"}, {"shoperBak", "shoper"}, {"xzqhDmBak", "xzqhDm"},
            {"shopAddrBak", "shopAddr"}, {"shopDetailAddrBak", "shopDetailAddr"}, {"lngBak", "lng"}, {"latBak", "lat"},
            {"tagCodeBak", "tagCode"}};
    /** checkStatus as the app's shop screens read it: 0 rejected, 2 under review, 3 passed. */
    static final int CHECK_REJECTED = 0, CHECK_PASSED = 3, CHECK_PENDING = 2;

    static void register(Map<String, Req.Handler> m) {
        m.put("appShopInfo!list", r -> {
            final View v = new View(r.st, r);
            List<Rec> l = ListingModule.filter(r, "shop", r.st.find("shop", ListingModule.visible("shop")));
            return Req.ok("", Req.obj("list", shops(v, Store.page(l, r.pageNo(), r.pageSize())), "pager",
                    Req.pager(r.pageNo(), r.pageSize(), l.size()), "ad", v.ads("shop")));
        });
        m.put("appShopInfo!getMapData", r -> {
            View v = new View(r.st, r);
            List<Rec> l = inBox(r);
            // Clusters: the box is cut into a grid that gets finer as the map zooms in.
            double cell = 360 / Math.pow(2, Math.max(3, Math.min(19, r.d("nowZoom", 12))) + 2);
            Map<String, double[]> grid = new LinkedHashMap<String, double[]>();
            for (Rec s : l) {
                String k = Math.floor(s.d("lng") / cell) + ":" + Math.floor(s.d("lat") / cell);
                double[] g = grid.get(k);
                if (g == null) grid.put(k, g = new double[3]);
                g[0] += s.d("lng");
                g[1] += s.d("lat");
                g[2]++;
            }
            List<Object> clusters = new ArrayList<Object>();
            for (double[] g : grid.values())
                clusters.add(Req.obj("avgLng", String.valueOf(g[0] / g[2]), "avgLat", String.valueOf(g[1] / g[2]),
                        "total", (int) g[2]));
            return Req.ok("", Req.obj("list", shops(v, Store.page(l, r.pageNo(), r.pageSize())), "totalList", clusters,
                    "total", l.size()));
        });
        m.put("appShopInfo!getMoreMapData", r -> {
            List<Rec> l = inBox(r);
            return Req.ok("", Req.obj("list", shops(new View(r.st, r), Store.page(l, r.pageNo(), r.pageSize())),
                    "all", l.size()));
        });
        m.put("appShopInfo!detail", r -> {
            final Rec s = shop(r, "shopId");
            final View v = new View(r.st, r);
            boolean mine = r.user != null && r.user.id() == s.i("userId");
            if (!mine && !ListingModule.visible("shop").ok(s)) throw new Req.Fail("fail", "该店铺暂不可查看");
            if (!mine) s.inc("readTimes", 1);
            List<Rec> other = r.st.find("shop", x -> x != s && ListingModule.visible("shop").ok(x) && x.s("tagCode").equals(s.s("tagCode")));
            other = Store.page(Store.sort(other, Store.desc("sortTime")), 1, r.st.confInt("limits.otherItems", 5));
            Map<String, Object> d = Req.obj("shopInfo", v.shop(s), "ad", v.ads("shop"), "otherList", shops(v, other),
                    "promotionList", v.promotions(3, s.s("xzqhDm")));
            if (mine) {
                d.put("refTimes", r.st.eventsToday("refresh.shop", r.user.id()));
                d.put("refLimit", r.st.confInt("limits.refreshPerDay", 3));
            }
            return Req.ok("", d);
        });
        m.put("appShopInfo!call", r -> {
            Rec s = shop(r, "id");
            s.inc("callTimes", 1);
            r.st.event("call.shop", r.user == null ? 0 : r.user.id(), s.id()).put("callMethod", r.s("callMethod"));
            return Req.ok("");
        });
        m.put("appShopInfo!myInfo", r -> {
            Rec s = myShop(r.st, r.login().id());
            return Req.ok("", s == null ? Req.obj() : Req.obj("shopInfo", new View(r.st, r).shop(s)));
        });
        m.put("appShopInfo!isUse", r -> {
            final Rec u = r.login();
            final String name = r.need("shopNameBak", "店铺名称");
            final boolean edit = r.s("isEdit").equals("1");
            Rec other = r.st.first("shop", s -> {
                return (name.equals(s.s("shopName")) || name.equals(s.s("shopNameBak")))
                        && !(edit && s.i("userId") == u.id());
            });
            return Req.ok(other == null ? "店铺名称可以使用" : "店铺名称已被使用", Req.obj("result", other == null ? 0 : 1));
        });
        m.put("appShopInfo!add", r -> {
            Rec u = r.login();
            if (myShop(r.st, u.id()) != null) throw new Req.Fail("fail", "您已经有店铺了");
            Rec s = r.st.add("shop", new Rec().set("userId", u.id()).set("status", 2).set("sortTime", System.currentTimeMillis()));
            save(r, s);
            return Req.ok("提交成功，请等待审核");
        });
        m.put("appShopInfo!update", r -> {
            save(r, ownShop(r));
            return Req.ok("提交成功，请等待审核");
        });
        m.put("appShopInfo!appeal", ListingModule.appeal("shop", 3, "themeId"));
        m.put("appShopInfo!collect", ListingModule.collect("shop", 3, "themeId"));
        m.put("appShopInfo!isCollect", ListingModule.isCollect("shop", 3, "themeId"));
        m.put("appShopInfo!initRefresh", ListingModule.initRefresh("shop"));
        m.put("appShopInfo!refresh", ListingModule.refresh("shop", "shopId"));
        m.put("appShopInfo!operation", r -> {
            Rec s = ownShop(r);
            // opType as ShopManageFragment sends it: 1 opens the shop, 2 closes it (status 0).
            int op = r.i("opType", -1);
            if (op != 1 && op != 2) throw new Req.Fail("fail", "操作不正确");
            if (op == 1 && !s.has("shopName")) throw new Req.Fail("fail", "店铺还在审核中，不能开启");
            s.put("status", op == 1 ? 1 : 0);
            s.put("mobifyTime", System.currentTimeMillis());
            return Req.ok(op == 1 ? "店铺已开启" : "店铺已关闭");
        });
        m.put("appShopDebug!add", r -> {
            Rec s = shop(r, "shopId");
            r.need("debugType", "纠错类型");
            r.st.add("shopdebug", r.copy(new Rec(), "shoper,debugType,debugRemark,shopNameBak,tagBak,shopCode,shopTelBak,"
                    + "shoperBak,xzqhDmBak,shopAddrBak,shopDetailAddrBak,lngBak,latBak").set("shopId", s.id())
                    .set("userId", r.user == null ? 0 : r.user.id()).set("status", 0));
            r.st.notify(s.i("userId"), "店铺纠错", "有用户提交了店铺“" + s.s("shopName") + "”的纠错信息：" + r.s("debugRemark"), 3, s.id());
            return Req.ok("感谢您的纠错");
        });

        // ---- scores ----
        m.put("appShopScoreInfo!search", r -> {
            final Rec u = r.login();
            final Rec shop = myShop(r.st, u.id());
            final boolean received = r.s("searchType").equals("1");
            List<Rec> l = r.st.find("sscore", s -> received ? shop != null && s.i("shopId") == shop.id() : s.i("scorer") == u.id());
            return scores(r, l);
        });
        m.put("appShopScoreInfo!searchByShopId", r -> scores(r, r.st.find("sscore", s -> s.s("shopId").equals(r.s("shopId")) && s.i("status") == 1)));
        m.put("appShopScoreInfo!isAllowScore", r -> {
            allowScore(r, shop(r, "shopId"));
            return Req.ok("");
        });
        m.put("appShopScoreInfo!isAllowEdit", r -> {
            allowEdit(r, ownScore(r));
            return Req.ok("");
        });
        m.put("appShopScoreInfo!edit", r -> {
            Rec sc;
            if (r.has("id")) {
                sc = ownScore(r);
                allowEdit(r, sc);
            } else {
                Rec s = shop(r, "shopId");
                allowScore(r, s);
                sc = r.st.add("sscore", new Rec().set("shopId", s.id()).set("scorer", r.user.id()).set("status", 1)
                        .set("appealStatus", "0"));
                r.st.notify(s.i("userId"), "店铺收到评价", "您的店铺“" + s.s("shopName") + "”收到了新的评价", 3, s.id());
            }
            double score = r.d("score", -1);
            if (score < 0 || score > 5) throw new Req.Fail("fail", "请选择评分");
            r.copy(sc, "content,images").set("score", score).set("scroeTime", System.currentTimeMillis());
            rescore(r.st, sc.i("shopId"));
            Map<String, Object> out = Req.ok("评价成功");
            Req.verify(out).put("data", Req.obj("coreId", sc.id()));
            return out;
        });
        m.put("appShopScoreInfo!delete", r -> {
            Rec sc = ownScore(r);
            r.st.remove("sscore", sc.id());
            rescore(r.st, sc.i("shopId"));
            return Req.ok("已删除");
        });
        m.put("appShopScoreInfo!detail", r -> {
            Rec sc = r.st.get("sscore", r.s("id"));
            if (sc == null) throw new Req.Fail("fail", "该评价不存在");
            return Req.ok("", new View(r.st, r).sscore(sc));
        });
        m.put("appComplainInfo!detail", r -> {
            Rec c = r.st.get("complain", r.s("id"));
            if (c == null) {
                Rec sc = r.st.get("sscore", r.s("id"));
                if (sc != null && sc.i("appealId") > 0) c = r.st.get("complain", sc.i("appealId"));
            }
            if (c == null) throw new Req.Fail("fail", "该申诉不存在");
            View v = new View(r.st, r);
            Map<String, Object> d = View.shape(c, View.APPEAL);
            d.put("appealerStr", v.displayName(c.i("appealer")));
            d.put("mobileStr", v.user(c.i("appealer")).s("mobile"));
            d.put("refereeStr", c.i("status") == 1 ? "" : "系统");
            return Req.ok("", d);
        });
        m.put("appComplainInfo!isAllowComplain", r -> {
            allowComplain(r);
            return Req.ok("");
        });
        m.put("appComplainInfo!addComplain", r -> {
            Rec sc = allowComplain(r);
            r.need("appealReason", "申诉理由");
            Rec c = r.st.add("complain", new Rec().set("status", 1).set("appealer", r.user.id())
                    .set("appealTime", System.currentTimeMillis()).set("themeId", sc.id()).set("themeType", 3)
                    .set("appealReason", r.s("appealReason")).set("submitTime", System.currentTimeMillis()));
            sc.put("appealStatus", "1");
            sc.put("appealId", c.id());
            Map<String, Object> out = Req.ok("申诉已提交");
            Req.verify(out).put("data", Req.obj("coreId", c.id()));
            return out;
        });
    }

    // ---- helpers ----

    static List<Object> shops(final View v, List<Rec> l) {
        return View.maps(l, s -> v.shop(s));
    }

    static Rec shop(Req r, String param) {
        Rec s = r.st.get("shop", r.s(param));
        if (s == null) throw new Req.Fail("fail", "该店铺不存在");
        return s;
    }

    static Rec myShop(Store st, int userId) {
        List<Rec> l = st.by("shop", "userId", userId);
        return l.isEmpty() ? null : l.get(0);
    }

    static Rec ownShop(Req r) {
        Rec u = r.login();
        Rec s = shop(r, "shopId");
        if (s.i("userId") != u.id()) throw new Req.Fail("fail", "只能操作自己的店铺");
        return s;
    }

    /** Shops of the public search inside the map box of the request (all when no box is sent). */
    static List<Rec> inBox(final Req r) {
        final double sw = r.d("swlng", -1), ss = r.d("swlat", -1), ne = r.d("nelng", -1), nn = r.d("nelat", -1);
        List<Rec> l = ListingModule.filter(r, "shop", r.st.find("shop", s -> {
            if (!ListingModule.visible("shop").ok(s)) return false;
            if (sw < 0 || ne < 0) return true;
            return s.d("lng") >= sw && s.d("lng") <= ne && s.d("lat") >= ss && s.d("lat") <= nn;
        }));
        return l;
    }

    static void save(Req r, Rec s) {
        r.need("shopNameBak", "店铺名称");
        r.copy(s, "shopNameBak,tagBak,shopMainImageBak,shopMainLink,licenceImageBak,shopImageLink,goodsLink,shopDetailBak,"
                + "shopTelBak,shoperBak,xzqhDmBak,shopAddrBak,shopDetailAddrBak,lngBak,latBak");
        if (r.p.containsKey("shopImage")) s.put("shopImageBak", r.s("shopImage"));
        if (r.p.containsKey("goodsImage")) s.put("goodsImageBak", r.s("goodsImage"));
        if (r.p.containsKey("shopCode")) s.put("tagCodeBak", r.s("shopCode"));
        s.put("checkStatus", CHECK_PENDING);
        s.put("submitTime", System.currentTimeMillis());
        s.put("mobifyTime", System.currentTimeMillis());
        s.put("mobifier", r.user.id());
    }

    /** Reviews shop submissions that are due: the *Bak values become the shop's when they pass. */
    static void review(Store st) {
        for (Rec s : st.by("shop", "checkStatus", CHECK_PENDING)) {
            if (!st.reviewDue(s)) continue;
            String bad = st.banned(s.s("shopNameBak"), s.s("shopDetailBak"), s.s("tagBak"));
            for (String f : new String[] {"shopMainImageBak", "licenceImageBak"})
                if (s.has(f) && !st.files.containsKey(s.s(f))) bad = bad == null ? "图片无效" : bad;
            s.put("backTime", System.currentTimeMillis());
            if (bad == null) {
                for (String[] b : BAK) if (s.containsKey(b[0])) s.put(b[1], s.get(b[0]));
                s.put("checkStatus", CHECK_PASSED);
                s.put("backReason", "");
                if (s.i("status") == 2) s.put("status", 1);
                st.notify(s.i("userId"), "店铺审核通过", "您的店铺“" + s.s("shopName") + "”已审核通过", 3, s.id());
            } else {
                s.put("checkStatus", CHECK_REJECTED);
                s.put("backReason", "审核未通过：" + bad);
                st.notify(s.i("userId"), "店铺审核未通过", s.s("backReason"), 3, s.id());
            }
        }
        for (Rec c : st.by("complain", "status", 1)) {
            if (!st.reviewDue(c)) continue;
            Rec sc = st.get("sscore", c.i("themeId"));
            // A complaint about a score is upheld when the score has no content and no pictures to back it.
            boolean upheld = sc != null && !sc.has("content") && !sc.has("images");
            c.put("status", 2);
            c.put("referResult", upheld ? 10 : 11);
            c.put("referReason", upheld ? "该评价没有提供内容，已隐藏" : "该评价有具体内容，予以保留");
            c.put("referTime", System.currentTimeMillis());
            if (sc != null) {
                sc.put("appealStatus", upheld ? "2" : "3");
                sc.put("failReason", upheld ? "" : c.s("referReason"));
                if (upheld) {
                    sc.put("status", 0);
                    rescore(st, sc.i("shopId"));
                }
            }
            st.notify(c.i("appealer"), "申诉结果", c.s("referReason"), 3, c.id());
        }
    }

    static Object scores(Req r, List<Rec> l) {
        final View v = new View(r.st, r);
        l = Store.sort(l, Store.desc("scroeTime"));
        return Req.okList("", View.maps(Store.page(l, r.pageNo(), r.pageSize()), s -> v.sscore(s)));
    }

    static void allowScore(final Req r, final Rec shop) {
        final Rec u = r.login();
        if (shop.i("userId") == u.id()) throw new Req.Fail("fail", "不能评价自己的店铺");
        if (r.st.first("sscore", s -> s.i("shopId") == shop.id() && s.i("scorer") == u.id()) != null) throw new Req.Fail("fail", "您已评价过该店铺");
    }

    static Rec ownScore(Req r) {
        Rec u = r.login();
        Rec sc = r.st.get("sscore", r.s("id"));
        if (sc == null || sc.i("scorer") != u.id()) throw new Req.Fail("fail", "该评价不存在");
        return sc;
    }

    static void allowEdit(Req r, Rec sc) {
        if (sc.s("appealStatus").equals("1")) throw new Req.Fail("fail", "该评价正在申诉中，不能修改");
    }

    static Rec allowComplain(Req r) {
        Rec u = r.login();
        Rec sc = r.st.get("sscore", r.s("scoreId"));
        if (sc == null) throw new Req.Fail("fail", "该评价不存在");
        Rec s = r.st.get("shop", sc.i("shopId"));
        if (s == null || s.i("userId") != u.id()) throw new Req.Fail("fail", "只能申诉自己店铺收到的评价");
        if (sc.i("appealId") > 0) throw new Req.Fail("fail", "该评价已申诉过");
        return sc;
    }

    static void rescore(Store st, int shopId) {
        Rec s = st.get("shop", shopId);
        if (s == null) return;
        double sum = 0;
        int n = 0;
        for (Rec sc : st.by("sscore", "shopId", shopId))
            if (sc.i("status") == 1) {
                sum += sc.d("score");
                n++;
            }
        s.put("scorePersons", n);
        s.put("score", n == 0 ? 0.0 : Math.round(sum * 10 / n) / 10.0);
    }
}

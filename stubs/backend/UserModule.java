/*
 * Replacement backend for the app (a stand-in for the app's own server, which can't be had).
 * Handlers of the account side: option!, login! (captcha-checked SMS codes, login, profile),
 * dicitem!, tool!, bossHelpItem!/helpItem!, spread!, feedBack!, errorLog!, appPerson!/appEnterPrice!
 * (identity verification), deposit! and pay!.
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fills the handler map under "module!action" keys with lambdas that read the request, work on the
 * shared Store, and report errors by throwing Req.Fail with a message. SMS flows take two
 * requests: a captcha-checked send stores a code under mobile plus purpose, and the later request
 * consumes it through checkSms. Identity verifications are saved at status 2 and stay there until
 * reviewAuth, once the review delay has passed, sets them to 3 or back to 0 and notifies the user.
 * Promoter applications are instead reviewed lazily, each time spreadApply reads them.
 */
final class UserModule {
    private UserModule() {
    }

    static void register(Map<String, Req.Handler> m) {
        m.put("option!getValue", r -> {
            if (r.s("paramName").equals("resourceUrl")) return Req.ok("", Req.obj("value", r.baseUrl));
            Object v = Store.map(r.st.dict.get("options")).get(r.s("paramName"));
            if (v == null) throw new Req.Fail("fail", "参数不存在");
            return Req.ok("", Req.obj("value", v));
        });
        m.put("login!sendMessage", r -> {
            String mobile = mobile(r);
            checkCaptcha(r);
            String purpose = r.s("opType");
            Rec owner = r.st.userByMobile(mobile);
            if (purpose.equals("3")) {
                Rec u = r.login();
                if (owner != null) throw new Req.Fail("fail", owner == u ? "这是您当前绑定的手机号" : "该手机号已被其他账号使用");
            }
            sendSms(r.st, mobile, purpose);
            return Req.ok("验证码已发送，请注意查收");
        });
        m.put("login!login", r -> {
            String mobile = mobile(r);
            checkSms(r.st, mobile, "2", r.s("randstr"));
            Rec u = r.st.userByMobile(mobile);
            if (u == null) u = newUser(r.st, mobile);
            u.put("token", r.st.newToken());
            u.put("loginTime", System.currentTimeMillis());
            return Req.ok("登录成功", new View(r.st, r).user(u, true));
        });
        m.put("login!resetMobile", r -> {
            Rec u = r.login();
            String mobile = mobile(r);
            checkSms(r.st, mobile, "3", r.s("randstr"));
            if (r.st.userByMobile(mobile) != null) throw new Req.Fail("fail", "该手机号已被使用");
            u.put("mobile", mobile);
            return Req.ok("手机号已更换");
        });
        m.put("login!update", r -> {
            Rec u = r.login();
            r.copy(u, "headImage,contract,conXzqhDm,conAddr,conDetailAddr,companyName,companyXzqhDm,companyAddr,"
                    + "companyDetailAddr,sex,bornDate");
            if (r.has("conXzqhDm")) u.put("xzqhDm", r.s("conXzqhDm"));
            if (r.has("contract") && !u.has("nickName")) u.put("nickName", r.s("contract"));
            u.put("mobifyTime", System.currentTimeMillis());
            return Req.ok("保存成功");
        });
        m.put("login!getIsVip", r -> {
            Rec u = r.login();
            View v = new View(r.st, r);
            return Req.ok("", Req.obj("isVip", 0, "isPerson", v.isPerson(u.id()), "isEnterPrice",
                    v.isEnterPrice(u.id()), "grade", 0));
        });
        m.put("dicitem!getList", r -> {
            String type = r.s("codeType");
            List<Object> rows = new ArrayList<Object>(Store.list(Store.map(r.st.dict.get("dicitems")).get(type)));
            if (type.equals("FRONT_HOT_KEY_WORD")) rows = hotWords(r.st, rows);
            return Req.okList("", rows);
        });
        m.put("tool!version", r -> {
            Map<String, Object> v = Store.map(r.st.dict.get("version"));
            if (!newer(String.valueOf(v.get("versionname")), r.s("softversion"))) throw new Req.Fail("latest", "当前已是最新版本");
            return Req.ok("", Req.obj("currVer", String.valueOf(v.get("currVer")), "versionname", v.get("versionname"),
                    "memo", v.get("memo"), "downUrl", r.baseUrl + "appdown"));
        });
        m.put("tool!xzqh", r -> Req.ok("", Req.obj("xzqh", r.st.confStr("locateCity", ""))));
        m.put("tool!home", r -> ListingModule.home(r));
        m.put("bossHelpItem!getList", r -> {
            List<Object> out = new ArrayList<Object>();
            for (Object o : Store.list(r.st.dict.get("help"))) {
                Map<String, Object> h = Store.map(o);
                if (!r.has("helpType") || r.s("helpType").equals(String.valueOf(h.get("helpType"))))
                    out.add(Req.obj("id", h.get("id"), "title", h.get("title")));
            }
            return Req.okList("", out);
        });
        m.put("helpItem!detail", r -> {
            Map<String, Object> h = Site.help(r.st, r.s("helpItemId"));
            if (h == null) return new Req.Html("帮助", "<p>该帮助内容不存在</p>");
            return new Req.Html(String.valueOf(h.get("title")), "<h3>" + Req.esc(String.valueOf(h.get("title")))
                    + "</h3><div>" + Req.esc(String.valueOf(h.get("content"))).replace("\n", "<br>") + "</div>");
        });
        m.put("spread!applyStatus", r -> {
            Rec a = spreadApply(r);
            if (a == null) return Req.ok("", Req.obj("extendApply", Req.obj()));
            return Req.ok("", Req.obj("extendApply", Req.obj("userId", a.i("userId"), "status", a.i("status"),
                    "applyTime", a.l("createTime"), "remark", a.s("remark"))));
        });
        m.put("spread!apply", r -> {
            Rec a = spreadApply(r);
            if (a != null && a.i("status") != 2) throw new Req.Fail("fail", a.i("status") == 1 ? "您已是推广员" : "申请正在审核中");
            r.need("nickName", "昵称");
            Rec n = r.copy(new Rec(), "nickName,conXzqhDm,conAddr,conDetailAddr").set("userId", r.user.id())
                    .set("status", 0).set("submitTime", System.currentTimeMillis());
            r.st.add("spread", n);
            return Req.ok("申请已提交，请等待审核");
        });
        m.put("spread!spreadResult", r -> {
            Rec u = r.login();
            Rec a = spreadApply(r);
            if (a == null || a.i("status") != 1) throw new Req.Fail("fail", "您还不是推广员");
            String code = "spread/" + u.id() + ".png";
            if (!r.st.files.containsKey(code)) {
                r.st.files.put(code, Store.png(160, 160, 0x333333));
                r.st.fileTypes.put(code, "image/png");
            }
            return Req.ok("", Req.obj("num", r.st.by("user", "inviter", u.id()).size(), "image", code,
                    "codeUrl", r.baseUrl + "appdown?u=" + u.id(), "recomText",
                    r.st.confStr("site.recomText", "") + " " + r.baseUrl + "appdown?u=" + u.id()));
        });
        m.put("spread!userList", r -> {
            Rec u = r.login();
            List<Rec> l = Store.sort(r.st.by("user", "inviter", u.id()), Store.desc("createTime"));
            final View v = new View(r.st, r);
            List<Object> rows = View.maps(Store.page(l, r.pageNo(), r.pageSize()), x -> {
                Rec p = ListingModule.cardOf(v.st, x.id());
                return Req.obj("regTime", View.time(x.l("createTime")), "nickName", v.displayName(x.id()), "headImage",
                        x.s("headImage"), "profession", p == null ? "" : p.s("workTypesName"), "conAddr",
                        x.s("conAddr"), "mobile", x.s("mobile"));
            });
            return Req.ok("", Req.obj("list", rows, "pager", Req.pager(r.pageNo(), r.pageSize(), l.size())));
        });
        m.put("feedBack!feedback", r -> {
            r.need("content", "反馈内容");
            r.st.add("feedback", new Rec().set("userId", r.user == null ? 0 : r.user.id()).set("content", r.s("content"))
                    .set("softversion", r.s("softversion")).set("machineid", r.s("machineid")));
            return Req.ok("感谢您的反馈");
        });
        m.put("errorLog!add", r -> {
            r.st.add("errorlog", r.copy(new Rec(), "phoneModel,version,errorTime,content,softversion,deviceversion")
                    .set("userId", r.user == null ? 0 : r.user.id()));
            return Req.ok("");
        });
        m.put("appPerson!message", r -> {
            Rec u = r.login();
            View v = new View(r.st, r);
            Rec ap = v.authPerson(u.id()), ae = v.authEnterprise(u.id());
            Map<String, Object> d = Req.obj();
            if (ap != null) d.put("authenPerson", auth(v, ap, View.AUTHP));
            if (ae != null) d.put("authenEnterprice", auth(v, ae, View.AUTHE));
            d.put("account", v.account(u.id()));
            d.put("isApply", v.pendingRelease(u.id()) != null ? "1" : "0");
            return Req.ok("", d);
        });
        m.put("appPerson!save", authSave("authp", false));
        m.put("appPerson!update", authSave("authp", true));
        m.put("appEnterPrice!save", authSave("authe", false));
        m.put("appEnterPrice!update", authSave("authe", true));
        m.put("deposit!depositList", r -> {
            Rec u = r.login();
            List<Object> rows = new ArrayList<Object>();
            for (Rec a : Store.sort(r.st.by("acctstate", "userId", u.id()), Store.desc("createTime")))
                if (a.i("status") == 1) rows.add(View.shape(a, "id,userId,voucher,createTime,creator,remark,amount,opType,status,ywid"));
            return Req.ok("", Req.obj("listAccountState", rows));
        });
        m.put("deposit!checkDeposit", r -> Req.ok("", Req.obj("isDeposit", r.login().d("deposit") > 0 ? "1" : "0")));
        m.put("deposit!applyDeposit", r -> {
            Rec u = r.login();
            String mobile = mobile(r);
            checkCaptcha(r);
            if (!mobile.equals(u.s("mobile"))) throw new Req.Fail("fail", "请输入您绑定的手机号");
            if (u.d("deposit") <= 0) throw new Req.Fail("fail", "您没有可退还的保证金");
            if (new View(r.st, r).pendingRelease(u.id()) != null) throw new Req.Fail("fail", "退还申请正在处理中");
            sendSms(r.st, mobile, "deposit");
            return Req.ok("验证码已发送，请注意查收");
        });
        m.put("deposit!saveDeposit", r -> {
            Rec u = r.login();
            String mobile = mobile(r);
            checkSms(r.st, mobile, "deposit", r.s("randstr"));
            if (u.d("deposit") <= 0) throw new Req.Fail("fail", "您没有可退还的保证金");
            r.need("name", "开户人姓名");
            r.need("bankCard", "银行卡号");
            Rec w = r.st.add("withdraw", r.copy(new Rec(), "name,bankCard,bankCode,bankName").set("userId", u.id())
                    .set("amount", u.d("deposit")).set("status", 0));
            r.st.add("acctstate", new Rec().set("userId", u.id()).set("creator", u.id()).set("amount", u.d("deposit"))
                    .set("opType", 2).set("status", 0).set("ywid", w.s("id")).set("remark", "保证金退还申请"));
            return Req.ok("退还申请已提交");
        });
        m.put("pay!pay", r -> {
            Rec u = r.login();
            double amount = r.d("amount", 0);
            if (amount <= 0) throw new Req.Fail("fail", "请输入支付金额");
            String type = r.s("deltaPt");
            String orderNo = Store.today() + String.format("%06d", r.st.all("payorder").size() + 1) + r.st.code(4);
            r.st.add("payorder", new Rec().set("userId", u.id()).set("orderNo", orderNo).set("amount", amount)
                    .set("name", r.s("name")).set("deltaPt", type).set("status", 0));
            // DepositAdapter shows an amount with its sign flipped: a payment is kept negative.
            r.st.add("acctstate", new Rec().set("userId", u.id()).set("creator", u.id()).set("amount", -amount)
                    .set("opType", 1).set("status", 0).set("ywid", orderNo).set("remark", r.s("name")));
            Map<String, Object> pay = Store.map(r.st.dict.get("pay"));
            String fee = String.format("%.2f", amount), notify = r.baseUrl + "app/pay!notify.action";
            if (type.equals("WXPAY")) {
                String nonce = Long.toHexString(r.st.random.nextLong());
                // The prepayid is built here from the order number, whereas WeChat Pay issues a
                // real prepay id from its own order service.
                return Req.ok("", Req.obj("appid", pay.get("wxAppId"), "partnerid", pay.get("wxPartnerId"),
                        "prepayid", "wx" + orderNo, "package", "Sign=WXPay", "noncestr", nonce, "timestamp",
                        String.valueOf(System.currentTimeMillis() / 1000), "sign", sign(orderNo + nonce)));
            }
            return Req.ok("", Req.obj("partner", pay.get("alipayPartner"), "out_trade_no", orderNo, "body", r.s("name"),
                    "subject", r.s("name"), "total_fee", fee, "notify_url", notify, "seller_id", pay.get("alipaySeller"),
                    "seller_email", pay.get("alipaySeller"), "return_url", r.baseUrl, "show_url", r.baseUrl,
                    "_input_charset", "utf-8", "payment_type", "1", "service", "mobile.securitypay.pay",
                    "sign_type", "RSA", "sign", sign(orderNo + fee)));
        });
        m.put("pay!checkOrderNo", r -> {
            Rec u = r.login();
            Rec o = null;
            for (Rec x : r.st.by("payorder", "orderNo", r.s("orderNo"))) if (x.i("userId") == u.id()) o = x;
            if (o == null) throw new Req.Fail("fail", "订单不存在");
            // No payment provider can confirm a payment to this server, so an order stays unpaid.
            if (o.i("status") != 1) throw new Req.Fail("fail", "订单尚未支付");
            // A confirmed order is added to the deposit once.
            if (!o.has("credited")) {
                o.put("credited", 1);
                u.put("deposit", u.d("deposit") + o.d("amount"));
                for (Rec a : r.st.by("acctstate", "ywid", o.s("orderNo"))) a.put("status", 1);
            }
            return Req.ok("支付成功");
        });
    }

    // ---- helpers ----

    static String mobile(Req r) {
        String m = r.s("mobile");
        if (!m.matches("1\\d{10}")) throw new Req.Fail("fail", "请输入正确的手机号");
        return m;
    }

    /** Checks yzm against the captcha of the session cookie (or the last one issued when no cookie came). */
    static void checkCaptcha(Req r) {
        String sid = null;
        for (String c : r.cookie.split(";")) {
            c = c.trim();
            if (c.startsWith("BOSSSID=")) sid = c.substring(8);
        }
        if (sid == null) sid = r.st.lastCaptchaSession;
        String code = sid == null ? null : r.st.captchas.get(sid);
        if (code == null) throw new Req.Fail("fail", "请先获取图形验证码");
        if (!code.equalsIgnoreCase(r.s("yzm"))) throw new Req.Fail("fail", "图形验证码错误");
    }

    static void sendSms(Store st, String mobile, String purpose) {
        Object[] old = st.smsCodes.get(mobile + "|" + purpose);
        long now = System.currentTimeMillis();
        if (old != null && now - (Long) old[1] < 1000L * st.confInt("limits.smsResendSeconds", 60))
            throw new Req.Fail("fail", "发送太频繁，请稍后再试");
        String code = st.code(6);
        st.smsCodes.put(mobile + "|" + purpose, new Object[] {code, now});
        // The code is only written to standard output, and no text message is sent to the phone.
        System.out.println("[sms] mobile=" + mobile + " code=" + code + " purpose=" + purpose);
    }

    static void checkSms(Store st, String mobile, String purpose, String code) {
        Object[] c = st.smsCodes.get(mobile + "|" + purpose);
        if (c == null || code.isEmpty()) throw new Req.Fail("fail", "请先获取短信验证码");
        if (System.currentTimeMillis() - (Long) c[1] > 60000L * st.confInt("limits.smsValidMinutes", 10))
            throw new Req.Fail("fail", "短信验证码已过期，请重新获取");
        if (!c[0].equals(code)) throw new Req.Fail("fail", "短信验证码错误");
        st.smsCodes.remove(mobile + "|" + purpose);
    }

    static Rec newUser(Store st, String mobile) {
        Rec u = st.add("user", new Rec().set("mobile", mobile).set("userName", mobile).set("isReceive", 1)
                .set("isMessage", 1).set("goldNum", 0));
        for (Rec inv : st.by("invited", "mobile", mobile)) u.put("inviter", inv.i("inviter"));
        int gold = st.confInt("gold.register", 0);
        if (gold > 0) st.gold(u, gold, 202, 0);
        for (Object o : Store.list(st.dict.get("notices"))) {
            Map<String, Object> n = Store.map(o);
            st.add("msg", new Rec().set("destId", u.id()).set("noticeType", 1).set("title", n.get("title"))
                    .set("content", n.get("content")).set("link", n.get("link") == null ? "" : n.get("link"))
                    .set("status", 1).set("readStatus", 0).set("isOnlyMobile", 0));
        }
        return u;
    }

    static List<Object> hotWords(Store st, List<Object> seed) {
        List<Object> out = new ArrayList<Object>();
        List<Map.Entry<String, Integer>> searched = new ArrayList<Map.Entry<String, Integer>>(st.searchedWords.entrySet());
        java.util.Collections.sort(searched, new java.util.Comparator<Map.Entry<String, Integer>>() {
            public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                return b.getValue() - a.getValue();
            }
        });
        List<String> seen = new ArrayList<String>();
        int n = 0;
        for (Map.Entry<String, Integer> e : searched) {
            if (seen.size() >= st.confInt("limits.hotWords", 10)) break;
            seen.add(e.getKey());
            out.add(Req.obj("id", 1000 + ++n, "code", 1000 + n, "codeType", "FRONT_HOT_KEY_WORD",
                    "value", e.getKey(), "sortnum", n, "status", 1, "parentCode", 0));
        }
        for (Object o : seed) {
            Map<String, Object> w = Store.map(o);
            if (seen.size() >= st.confInt("limits.hotWords", 10)) break;
            if (seen.contains(String.valueOf(w.get("value")))) continue;
            seen.add(String.valueOf(w.get("value")));
            out.add(w);
        }
        return out;
    }

    static Rec spreadApply(Req r) {
        Rec u = r.login();
        List<Rec> l = r.st.by("spread", "userId", u.id());
        Rec a = l.isEmpty() ? null : l.get(l.size() - 1);
        if (a != null && a.i("status") == 0 && r.st.reviewDue(a)) {
            String bad = r.st.banned(a.s("nickName"));
            a.put("status", bad == null ? 1 : 2);
            a.put("remark", bad == null ? "审核通过" : "昵称含有不允许的内容：" + bad);
            if (bad == null) {
                u.put("isExtend", 1);
                if (!u.has("nickName")) u.put("nickName", a.s("nickName"));
            }
            r.st.notify(u.id(), "推广员申请", a.s("remark"), 0, a.id());
        }
        return a;
    }

    static Map<String, Object> auth(View v, Rec a, String shape) {
        Map<String, Object> m = View.shape(a, shape);
        m.put("mobile", v.user(a.i("userId")).s("mobile"));
        m.put("backerStr", a.i("status") == 0 || a.i("status") == 3 ? "系统审核" : "");
        m.put("modifyStr", View.time(a.l("mobifyTime")));
        m.put("createStr", View.time(a.l("createTime")));
        return m;
    }

    /** appPerson!/appEnterPrice! save and update: stored under review, then checked by reviewAuth. */
    static Req.Handler authSave(final String kind, final boolean update) {
        return r -> {
            Rec u = r.login();
            View v = new View(r.st, r);
            Rec cur = kind.equals("authp") ? v.authPerson(u.id()) : v.authEnterprise(u.id());
            if (!update && cur != null && cur.i("status") != 0) throw new Req.Fail("fail", "您已提交过认证");
            if (update && (cur == null || cur.i("status") != 0)) throw new Req.Fail("fail", "当前认证不能修改");
            String fields = kind.equals("authp") ? "name,cardId,posiImage,negaImage,peoImage,faceImage" : "name,enterName,licenceImage";
            for (String f : fields.split(",")) r.need(f, f.endsWith("Image") ? "认证图片" : f.equals("cardId") ? "身份证号" : "名称");
            if (kind.equals("authp") && !idCardValid(r.s("cardId"))) throw new Req.Fail("fail", "身份证号码格式不正确");
            Rec a = update ? cur : new Rec().set("userId", u.id());
            r.copy(a, fields).set("status", 2).set("submitTime", System.currentTimeMillis())
                    .set("mobifyTime", System.currentTimeMillis()).set("mobifier", u.id()).set("backReason", "");
            if (!update) r.st.add(kind, a);
            return Req.ok("提交成功，请等待审核");
        };
    }

    /** Reviews submitted verifications that are due: every image must be a file uploaded here. */
    static void reviewAuth(Store st) {
        for (String kind : new String[] {"authp", "authe"})
            for (Rec a : st.by(kind, "status", 2)) {
                if (!st.reviewDue(a)) continue;
                String reason = null;
                for (String f : new String[] {"posiImage", "negaImage", "peoImage", "faceImage", "licenceImage"})
                    if (a.has(f) && !st.files.containsKey(a.s(f))) reason = "认证图片无效，请重新上传";
                String bad = st.banned(a.s("name"), a.s("enterName"));
                if (bad != null) reason = "名称含有不允许的内容：" + bad;
                for (Rec o : st.by(kind, "status", 3))
                    if (o.i("userId") != a.i("userId") && (a.has("cardId") && o.s("cardId").equalsIgnoreCase(a.s("cardId"))
                            || a.has("enterName") && o.s("enterName").equals(a.s("enterName"))))
                        reason = "该证件已被其他账号认证";
                a.put("status", reason == null ? 3 : 0);
                a.put("backReason", reason == null ? "" : reason);
                a.put("backTime", System.currentTimeMillis());
                st.notify(a.i("userId"), kind.equals("authp") ? "个人认证" : "企业认证", reason == null ? "认证已通过" : reason, 0, a.id());
                // The inviter's gold: "好友注册并完成实名认证后获得金币" (the data file's invite task).
                Rec inviter = st.get("user", st.get("user", a.i("userId")).i("inviter"));
                if (reason == null && kind.equals("authp") && inviter != null) st.gold(inviter, st.confInt("gold.invite", 0), 203, a.i("userId"));
            }
    }

    static boolean idCardValid(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** Whether version a (dotted numbers, such as "1.2") is later than b, the app's softversion. */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) return p > q;
        }
        return false;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Returns a hex string made from the text's hashCode and length, not the RSA signature
     * (Alipay) or MD5 or HMAC-SHA256 signature (WeChat Pay) that those services define over the
     * request parameters.
     */
    static String sign(String s) {
        return Integer.toHexString(s.hashCode()) + Long.toHexString(s.length() * 2654435761L);
    }
}

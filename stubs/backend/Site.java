/*
 * Replacement backend for the app (a stand-in for the app's own server, which can't be had).
 * The site's own pages outside the JSON API: uploaded and site files, the share links the app
 * hands out (card/, h/, o/, d/, s/, help/), the licence and agreement pages it opens in a WebView,
 * the download page and the public topic and activity pages.
 */
package backend;

import java.util.List;
import java.util.Map;

final class Site {
    private Site() {
    }

    /** An Html page, a String key of Store.files, or null (not found). */
    static Object page(Store st, String base, String path, String query) {
        String p = Req.percent(path, false).substring(1);
        if (st.files.containsKey(p)) return p;
        String[] seg = p.split("/");
        String q = query == null ? "" : query;
        Req r = new Req(st, base, path, query, "");
        View v = new View(st, r);
        if (p.isEmpty()) {
            return new Req.Html(st.confStr("site.name", ""), "<h2>" + Req.esc(st.confStr("site.name", "")) + "</h2><p>"
                    + st.count("user", all()) + " users, " + st.count("work", all()) + " work requests, "
                    + st.count("person", all()) + " workers, " + st.count("shop", all()) + " shops, "
                    + st.count("order", all()) + " orders.</p><p><a href=\"" + base + "appdown\">App</a></p>");
        }
        if (seg.length == 2 && (seg[0].equals("card") || seg[0].equals("o"))) {
            Rec rec = st.get("person", seg[1]);
            if (rec == null) return null;
            return new Req.Html(rec.s("title"), "<h3>" + Req.esc(rec.s("title")) + "</h3><p>" + Req.esc(rec.s("workTypesName"))
                    + "</p><p>" + Req.esc(rec.s("personDetail")) + "</p>" + images(base, rec.s("images"))
                    + "<p>" + Req.esc(rec.s("contract")) + " " + Req.esc(st.regionName(rec.s("workXzqhDms"))) + "</p>");
        }
        if (seg.length == 2 && seg[0].equals("h")) {
            Rec rec = st.get("work", seg[1]);
            if (rec == null) return null;
            return new Req.Html(rec.s("title"), "<h3>" + Req.esc(rec.s("title")) + "</h3><p>" + Req.esc(rec.s("workTypesName"))
                    + "</p><p>" + Req.esc(rec.s("workDetail")) + "</p>" + images(base, rec.s("images")) + "<p>"
                    + Req.esc(rec.s("companyName")) + " " + Req.esc(rec.s("companyAddr") + rec.s("companyDetailAddr")) + "</p>");
        }
        if (seg.length == 2 && seg[0].equals("d")) {
            Rec rec = st.get("order", seg[1]);
            if (rec == null) return null;
            return new Req.Html(rec.s("shopName"), "<h3>" + Req.esc(rec.s("shopName")) + "</h3><p>" + rec.i("shopNum") + " "
                    + Req.esc(rec.s("unitWord")) + " " + Req.esc(rec.s("shopTag")) + "</p><p>" + Req.esc(rec.s("shopDetail"))
                    + "</p>" + images(base, rec.s("shopImage")) + "<p>" + Req.esc(rec.s("shopAddr") + rec.s("shopDetailAddr")) + "</p>");
        }
        if (seg.length == 2 && seg[0].equals("s")) {
            Rec rec = st.get("shop", seg[1]);
            if (rec == null) return null;
            return new Req.Html(rec.s("shopName"), "<h3>" + Req.esc(rec.s("shopName")) + "</h3><p>" + Req.esc(rec.s("tag"))
                    + "</p><p>" + Req.esc(rec.s("shopDetail")) + "</p>" + images(base, rec.s("shopImage")) + "<p>"
                    + Req.esc(rec.s("shopAddr") + rec.s("shopDetailAddr")) + " " + Req.esc(rec.s("shopTel")) + "</p>");
        }
        if (seg[0].equals("help")) {
            if (seg.length == 2) {
                Map<String, Object> h = help(st, seg[1]);
                if (h == null) return null;
                return new Req.Html(String.valueOf(h.get("title")), "<h3>" + Req.esc(String.valueOf(h.get("title")))
                        + "</h3><div>" + Req.esc(String.valueOf(h.get("content"))).replace("\n", "<br>") + "</div>");
            }
            StringBuilder sb = new StringBuilder("<h3>帮助</h3><ul>");
            for (Object o : Store.list(st.dict.get("help"))) {
                Map<String, Object> h = Store.map(o);
                if (seg.length < 2 || String.valueOf(h.get("helpType")).equals(seg[1]))
                    sb.append("<li><a href=\"").append(base).append("help/").append(h.get("id")).append("\">")
                            .append(Req.esc(String.valueOf(h.get("title")))).append("</a></li>");
            }
            return new Req.Html("帮助", sb.append("</ul>").toString());
        }
        if (p.equals("appdown")) {
            Map<String, Object> ver = Store.map(st.dict.get("version"));
            // An invitation link (u = the inviter) asks the friend's mobile; the account that
            // mobile registers in the app is then the inviter's (UserModule.newUser).
            Rec inviter = r.has("u") ? st.get("user", r.s("u")) : null;
            String form = "";
            if (inviter != null && r.s("mobile").matches("1\\d{10}") && st.userByMobile(r.s("mobile")) == null) {
                for (Rec old : st.by("invited", "mobile", r.s("mobile"))) st.remove("invited", old.id());
                st.add("invited", new Rec().set("mobile", r.s("mobile")).set("inviter", inviter.id()));
                form = "<p>已接受邀请，请下载安装后用该手机号登录</p>";
            } else if (inviter != null) {
                form = "<form action=\"" + base + "appdown\"><input type=\"hidden\" name=\"u\" value=\"" + inviter.id()
                        + "\"><input name=\"mobile\" placeholder=\"手机号\"><button>接受邀请</button></form>";
            }
            return new Req.Html(st.confStr("site.name", ""), "<h3>" + Req.esc(st.confStr("site.name", "")) + " "
                    + Req.esc(String.valueOf(ver.get("versionname"))) + "</h3><p>" + Req.esc(String.valueOf(ver.get("memo"))) + "</p>"
                    + form);
        }
        if (p.equals("front/frontUserLogin!liencese.action")) return text(st, "pages.license");
        if (p.equals("app/authPerson!protocol.action")) return text(st, "pages.protocol" + r.s("showType"));
        if (p.equals("frontTopic!search.action")) {
            StringBuilder sb = new StringBuilder("<ul>");
            for (Object o : Store.list(st.dict.get("topics")))
                sb.append("<li>").append(Req.esc(String.valueOf(Store.map(o).get("topicName")))).append(" (")
                        .append(st.by("inv", "topicId", Store.map(o).get("topicId")).size()).append(")</li>");
            return new Req.Html("话题", sb.append("</ul>").toString());
        }
        if (p.equals("activity!list.action") || p.equals("activity!detail.action")) {
            StringBuilder sb = new StringBuilder("<ul>");
            for (Rec a : st.all("activity"))
                if (!r.has("id") || r.s("id").equals(a.s("id")))
                    sb.append("<li>").append(Req.esc(a.s("title"))).append(" - ").append(Req.esc(a.s("subTitle"))).append("</li>");
            return new Req.Html("活动", sb.append("</ul>").toString());
        }
        if (q.isEmpty() && p.equals("boss/authenp!manage.action")) return text(st, "pages.protocol1");
        return null;
    }

    static Map<String, Object> help(Store st, String id) {
        for (Object o : Store.list(st.dict.get("help")))
            if (String.valueOf(Store.map(o).get("id")).equals(id)) return Store.map(o);
        return null;
    }

    private static Req.Html text(Store st, String key) {
        Object t = st.conf(key);
        if (t == null) return null;
        List<Object> paras = Store.list(t);
        StringBuilder sb = new StringBuilder();
        for (Object o : paras) sb.append("<p>").append(Req.esc(String.valueOf(o))).append("</p>");
        return new Req.Html(paras.isEmpty() ? "" : String.valueOf(paras.get(0)), sb.toString());
    }

    static String images(String base, String list) {
        StringBuilder sb = new StringBuilder();
        for (Object o : View.split(list))
            sb.append("<img style=\"max-width:100%\" src=\"").append(base).append(Req.esc(o.toString())).append("\"><br>");
        return sb.toString();
    }

    static Store.Test all() {
        return r -> true;
    }
}

/*
 * Replacement backend for the app (a stand-in for the app's own server, which can't be had).
 * The protocol layer: one decoded request (the common block, the values as the app's
 * utils/GzipUtil encodes them, the session user), the reply envelope
 * {"verify":{"sign":..., "desc":...}, "data":[...]} and the handler interface.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Req {
    interface Handler {
        /** Returns the reply: a Map (sent as JSON) or an Html page. */
        Object handle(Req r);
    }

    /** An HTML page (the app's WebView pages). */
    static final class Html {
        final String body;

        Html(String title, String content) {
            body = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                    + "content=\"width=device-width,initial-scale=1\"><title>" + esc(title) + "</title></head>"
                    + "<body style=\"font-family:sans-serif;margin:12px\">" + content + "</body></html>";
        }
    }

    /** Ends a handler with a failure reply (a sign other than "success"). */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final Map<String, Object> reply;

        Fail(String sign, String desc) {
            super(desc, null, false, false);
            reply = reply(sign, desc);
        }

        Fail with(String k, Object v) {
            verify(reply).put(k, v);
            return this;
        }
    }

    final Store st;
    final String path;
    final String module, method;
    final Map<String, String> p = new LinkedHashMap<String, String>();
    final String cookie;
    final String baseUrl;
    /** The user whose userId and token the common block carries, or null. */
    final Rec user;

    Req(Store st, String baseUrl, String path, String rawQuery, String cookie) {
        this.st = st;
        this.baseUrl = baseUrl;
        this.path = path;
        this.cookie = cookie == null ? "" : cookie;
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot > 0) name = name.substring(0, dot);
        int bang = name.indexOf('!');
        module = bang < 0 ? name : name.substring(0, bang);
        method = bang < 0 ? "" : name.substring(bang + 1);
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                p.put(percent(k, true), decodeValue(v));
            }
        }
        Rec u = st.get("user", s("userId"));
        user = u != null && !s("token").isEmpty() && s("token").equals(u.s("token")) ? u : null;
    }

    String key() {
        return module + "!" + method;
    }

    // ---- values ----

    /**
     * Decodes one query value (the raw text holds the request's bytes as ISO-8859-1 characters).
     * The app passes text through utils/GzipUtil.encode and AppUtils.encodeText (both
     * URLEncoder UTF-8) and sends some values raw; all of them are percent-decoded here, leniently:
     * a '%' not followed by two hex digits stays as it is.
     */
    static String decodeValue(String raw) {
        return percent(raw, true);
    }

    static String percent(String s, boolean plusIsSpace) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0
                    && hex(s.charAt(i + 2)) >= 0) {
                out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else if (c == '+' && plusIsSpace) {
                out.write(' ');
            } else if (c < 0x100) {
                out.write(c);
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                if (Character.isHighSurrogate(c) && i + 1 < s.length()) {
                    b = s.substring(i, i + 2).getBytes(StandardCharsets.UTF_8);
                    i++;
                }
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }

    String s(String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    boolean has(String k) {
        return !s(k).isEmpty();
    }

    int i(String k, int def) {
        try {
            return (int) Double.parseDouble(s(k));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    double d(String k, double def) {
        try {
            return Double.parseDouble(s(k));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A required value; a missing one fails the request. */
    String need(String k, String label) {
        if (!has(k)) throw new Fail("fail", "请填写" + label);
        return s(k);
    }

    int pageNo() {
        return i("pageNo", -1);
    }

    int pageSize() {
        return i("pageSize", 10);
    }

    /** The logged-in user; without a valid userId/token pair the reply is sign "token". */
    Rec login() {
        if (user == null) throw new Fail("token", "登录已失效，请重新登录");
        return user;
    }

    /** Copies the named request values into a record (only the ones that were sent). */
    Rec copy(Rec r, String names) {
        for (String n : names.split(",")) {
            n = n.trim();
            if (p.containsKey(n)) r.put(n, s(n));
        }
        return r;
    }

    // ---- replies ----

    static Map<String, Object> reply(String sign, String desc) {
        Map<String, Object> verify = new LinkedHashMap<String, Object>();
        verify.put("sign", sign);
        verify.put("desc", desc);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("verify", verify);
        m.put("data", new ArrayList<Object>());
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> verify(Map<String, Object> reply) {
        return (Map<String, Object>) reply.get("verify");
    }

    /** Success with the given data items. */
    static Map<String, Object> ok(String desc, Object... data) {
        Map<String, Object> m = reply("success", desc.isEmpty() ? "成功" : desc);
        m.put("data", new ArrayList<Object>(Arrays.asList(data)));
        return m;
    }

    static Map<String, Object> okList(String desc, List<?> data) {
        Map<String, Object> m = reply("success", desc.isEmpty() ? "成功" : desc);
        m.put("data", new ArrayList<Object>(data));
        return m;
    }

    /** A map from alternating keys and values. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Adds keys to the verify block of a reply. */
    static Map<String, Object> withVerify(Map<String, Object> reply, Object... kv) {
        verify(reply).putAll(obj(kv));
        return reply;
    }

    static Map<String, Object> pager(int pageNo, int pageSize, int total) {
        return obj("pageNo", Math.max(pageNo, 1), "pageSize", pageNo < 1 ? total : pageSize, "total", total);
    }

    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

/*
 * Replacement backend for the app (a stand-in for the app's own server, which can't be had).
 * The state store: records per kind (maps of field -> value), the dictionaries data file, the
 * uploaded files, captcha sessions and SMS codes, and the helpers for filtering, paging, regions,
 * distances and day counters. All access happens under the store's lock (see BackendServer).
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Keeps the backend's whole state in memory. Each kind of record sits in its own table, keyed by
 * id and kept in insertion order. When a record has no id, add gives it the next number in that
 * kind's sequence and stamps its createTime if missing. The constructor loads dictionaries.json
 * from the class path and indexes its regions by code, and conf reads dotted paths from that data.
 * The rest are shared helpers: text-compared lookups, descending sorts with id as the tie-break,
 * 1-based paging, per-day event counts, region-prefix matching, haversine distances, banned-word
 * checks, random tokens and codes, stored uploads and generated one-colour PNGs.
 */
final class Store {
    /** Work/person/order status values used by the app's screens. */
    static final int ST_REJECTED = 0, ST_DRAFT = 1, ST_OPEN = 2, ST_REVIEW = 3, ST_CLOSED = 9;

    final SecureRandom random = new SecureRandom();
    final Map<String, Object> dict;
    private final Map<String, LinkedHashMap<Integer, Rec>> tables = new HashMap<String, LinkedHashMap<Integer, Rec>>();
    private final Map<String, Integer> seq = new HashMap<String, Integer>();
    /** Served files: relative path -> bytes, and their content types. */
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    final Map<String, String> fileTypes = new HashMap<String, String>();
    /** Captcha per session cookie value; the last one issued serves clients that send no cookie. */
    final Map<String, String> captchas = new HashMap<String, String>();
    String lastCaptchaSession;
    /** SMS codes: mobile + "|" + purpose -> {code, time}. */
    final Map<String, Object[]> smsCodes = new HashMap<String, Object[]>();
    final Map<String, String> regionNames = new HashMap<String, String>();
    final Map<String, Integer> searchedWords = new HashMap<String, Integer>();
    final long reviewDelayMs;

    Store() {
        dict = loadDictionaries();
        for (Object o : list(dict.get("regions"))) {
            List<Object> r = list(o);
            regionNames.put(String.valueOf(r.get(0)), String.valueOf(r.get(1)));
        }
        reviewDelayMs = 1000L * Long.getLong("boss.reviewSeconds", 0L);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> loadDictionaries() {
        try (InputStream in = BackendServer.class.getResourceAsStream("dictionaries.json")) {
            if (in == null) throw new IllegalStateException("backend/dictionaries.json is not on the class path");
            return (Map<String, Object>) Json.parse(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) out.write(b, 0, n);
        return out.toByteArray();
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    /** A value of the data file: a dotted path such as "limits.workAddPerDay". */
    Object conf(String path) {
        Object o = dict;
        for (String p : path.split("\\.")) o = map(o).get(p);
        return o;
    }

    int confInt(String path, int def) {
        Object o = conf(path);
        return o instanceof Number ? ((Number) o).intValue() : def;
    }

    String confStr(String path, String def) {
        Object o = conf(path);
        return o == null ? def : o.toString();
    }

    // ---- records ----

    private LinkedHashMap<Integer, Rec> table(String kind) {
        LinkedHashMap<Integer, Rec> t = tables.get(kind);
        if (t == null) {
            t = new LinkedHashMap<Integer, Rec>();
            tables.put(kind, t);
        }
        return t;
    }

    Rec add(String kind, Rec r) {
        Integer n = seq.get(kind);
        int id = r.containsKey("id") ? r.i("id") : n == null ? 1 : n + 1;
        seq.put(kind, Math.max(id, n == null ? 0 : n));
        r.put("id", id);
        if (!r.containsKey("createTime")) r.put("createTime", System.currentTimeMillis());
        table(kind).put(id, r);
        return r;
    }

    Rec get(String kind, int id) {
        return table(kind).get(id);
    }

    Rec get(String kind, String id) {
        try {
            return get(kind, Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    void remove(String kind, int id) {
        table(kind).remove(id);
    }

    List<Rec> all(String kind) {
        return new ArrayList<Rec>(table(kind).values());
    }

    interface Test {
        boolean ok(Rec r);
    }

    List<Rec> find(String kind, Test t) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec r : table(kind).values()) if (t.ok(r)) out.add(r);
        return out;
    }

    Rec first(String kind, Test t) {
        for (Rec r : table(kind).values()) if (t.ok(r)) return r;
        return null;
    }

    int count(String kind, Test t) {
        int n = 0;
        for (Rec r : table(kind).values()) if (t.ok(r)) n++;
        return n;
    }

    /** Records of kind with field == value (compared as text). */
    List<Rec> by(String kind, final String field, final Object value) {
        final String v = String.valueOf(value);
        return find(kind, new Test() {
            public boolean ok(Rec r) {
                return v.equals(r.s(field));
            }
        });
    }

    static List<Rec> sort(List<Rec> l, Comparator<Rec> c) {
        Collections.sort(l, c);
        return l;
    }

    static Comparator<Rec> desc(final String field) {
        return new Comparator<Rec>() {
            public int compare(Rec a, Rec b) {
                int c = Double.compare(b.d(field), a.d(field));
                return c != 0 ? c : b.id() - a.id();
            }
        };
    }

    /** One page: pageNo starts at 1; without pageNo the whole list is one page. */
    static <T> List<T> page(List<T> l, int pageNo, int pageSize) {
        if (pageNo < 1) return l;
        if (pageSize < 1) pageSize = 10;
        int from = (pageNo - 1) * pageSize;
        if (from >= l.size()) return new ArrayList<T>();
        return new ArrayList<T>(l.subList(from, Math.min(l.size(), from + pageSize)));
    }

    // ---- day counters (events) ----

    static String day(long t) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(t));
    }

    static String today() {
        return day(System.currentTimeMillis());
    }

    /** Logs an event (a call, a view, a refresh...) of a user on a theme. */
    Rec event(String type, int userId, int themeId) {
        return add("event", new Rec().set("type", type).set("userId", userId).set("themeId", themeId).set("day", today()));
    }

    int eventsToday(final String type, final int userId) {
        final String d = today();
        return count("event", new Test() {
            public boolean ok(Rec r) {
                return type.equals(r.s("type")) && r.i("userId") == userId && d.equals(r.s("day"));
            }
        });
    }

    // ---- regions and places ----

    /** A region filter matches a code in its area: "350200" matches "350203", "350000" all of "35". */
    static boolean inRegion(String filter, String code) {
        if (filter == null || filter.isEmpty()) return true;
        if (code == null || code.isEmpty()) return false;
        String f = filter;
        while (f.length() > 2 && f.endsWith("00")) f = f.substring(0, f.length() - 2);
        for (String c : code.split(",")) if (c.trim().startsWith(f)) return true;
        return false;
    }

    String regionName(String code) {
        if (code == null) return "";
        StringBuilder sb = new StringBuilder();
        for (String c : code.split(",")) {
            String n = regionNames.get(c.trim());
            if (n != null) sb.append(sb.length() > 0 ? "," : "").append(n);
        }
        return sb.toString();
    }

    /** Distance in km between two points, or -1 when either is unknown. */
    static double km(double lng1, double lat1, double lng2, double lat2) {
        if (lng1 <= 0 || lat1 <= 0 || lng2 <= 0 || lat2 <= 0) return -1;
        double r = 6371.0, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    // ---- review (the server's own check of published content) ----

    /** The banned word a text contains, or null. */
    String banned(String... texts) {
        for (Object w : list(dict.get("bannedWords")))
            for (String t : texts) if (t != null && t.contains(w.toString())) return w.toString();
        return null;
    }

    boolean reviewDue(Rec r) {
        return System.currentTimeMillis() - r.l("submitTime") >= reviewDelayMs;
    }

    // ---- users ----

    Rec userByMobile(String mobile) {
        List<Rec> l = by("user", "mobile", mobile);
        return l.isEmpty() ? null : l.get(0);
    }

    int newToken() {
        return 100000 + random.nextInt(Integer.MAX_VALUE - 100000);
    }

    String code(int digits) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    /** Gold ledger entry; returns the new balance. */
    long gold(Rec user, int amount, int type, int sourceId) {
        add("gold", new Rec().set("userId", user.id()).set("creator", user.id()).set("status", 1)
                .set("goldNum", amount).set("type", type).set("sourceId", sourceId));
        return user.inc("goldNum", amount);
    }

    /** A notice to one user (noticeType 2) from the system. */
    Rec notify(int userId, String title, String content, int opsType, int themeId) {
        return add("msg", new Rec().set("destId", userId).set("noticeType", 2).set("title", title)
                .set("content", content).set("opsType", opsType).set("oriId", themeId).set("status", 1)
                .set("readStatus", 0).set("isOnlyMobile", 0));
    }

    // ---- files ----

    String saveFile(String dir, String ext, byte[] data) {
        String path = "upload/" + dir + "/" + day(System.currentTimeMillis()) + "/" + (files.size() + 1) + "_"
                + Integer.toHexString(random.nextInt(0xffff)) + "." + ext;
        files.put(path, data);
        fileTypes.put(path, contentType(ext));
        return path;
    }

    static String contentType(String ext) {
        ext = ext.toLowerCase();
        if (ext.equals("jpg") || ext.equals("jpeg")) return "image/jpeg";
        if (ext.equals("png") || ext.equals("gif") || ext.equals("webp") || ext.equals("bmp")) return "image/" + ext;
        return "application/octet-stream";
    }

    /** A plain one-colour PNG (for the site's own images: logos, banners, activity photos). */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    raw.write((rgb >> 16) & 255);
                    raw.write((rgb >> 8) & 255);
                    raw.write(rgb & 255);
                }
            }
            Deflater def = new Deflater();
            def.setInput(raw.toByteArray());
            def.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            while (!def.finished()) z.write(b, 0, def.deflate(b));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
            chunk(out, "IHDR", ihdr);
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        int n = data.length;
        out.write(new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}

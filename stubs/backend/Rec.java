/*
 * Replacement backend for the app (a stand-in for the app's own server, which can't be had).
 * One stored record: a map of field -> value, with typed getters.
 */
package backend;

import java.util.LinkedHashMap;

final class Rec extends LinkedHashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    Rec set(String k, Object v) {
        put(k, v);
        return this;
    }

    String s(String k) {
        Object v = get(k);
        if (v == null) return "";
        if (v instanceof Double) return Json.write(v);
        return v.toString();
    }

    boolean has(String k) {
        return !s(k).isEmpty();
    }

    long l(String k) {
        Object v = get(k);
        if (v instanceof Number) return ((Number) v).longValue();
        try {
            return (long) Double.parseDouble(s(k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    int i(String k) {
        return (int) l(k);
    }

    double d(String k) {
        Object v = get(k);
        if (v instanceof Number) return ((Number) v).doubleValue();
        try {
            return Double.parseDouble(s(k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    int id() {
        return i("id");
    }

    /** Adds delta to a numeric field and returns the new value. */
    long inc(String k, long delta) {
        long v = l(k) + delta;
        put(k, v);
        return v;
    }
}

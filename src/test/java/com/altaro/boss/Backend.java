package com.altaro.boss;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The replacement backend for the tests: one server on a free port of 127.0.0.1 per test
 * class loader, started before the app's ApiConfig is first read, and the boss.siteBaseUrl
 * setting pointing the app at it; what it holds, and the few changes only its staff or a payment
 * provider make.
 */
public final class Backend {

    private static BackendServer server;

    private Backend() {
    }

    public static synchronized BackendServer server() {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("boss.siteBaseUrl", server.getBaseUrl());
        }
        return server;
    }

    /** Runs the main looper until the condition holds (replies arrive on Volley's threads). */
    public static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("timed out waiting for the backend's reply");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The backend's records of one kind whose field holds this value (compared as text). */
    public static List<Map<String, Object>> records(String kind, String field, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : server().records(kind)) {
            if (String.valueOf(value).equals(String.valueOf(r.get(field)))) out.add(r);
        }
        return out;
    }

    /** The one record of the kind whose field holds this value. */
    public static Map<String, Object> one(String kind, String field, Object value) {
        List<Map<String, Object>> l = records(kind, field, value);
        assertEquals(kind + " records with " + field + " " + value, 1, l.size());
        return l.get(0);
    }

    public static Map<String, Object> record(String kind, int id) {
        return one(kind, "id", id);
    }

    public static int id(Map<String, Object> record) {
        return Integer.parseInt(String.valueOf(record.get("id")));
    }

    // ---- what the site's staff and the payment provider do, which no screen of the app reaches ----

    /** The back office gives a user gold (ledger type 107, a gift). */
    public static void giveGold(int userId, int amount) {
        Object store = store();
        synchronized (store) {
            Object user = call(store, "get", new Class<?>[] {String.class, int.class}, "user", userId);
            call(store, "gold", new Class<?>[] {user.getClass(), int.class, int.class, int.class}, user, amount, 107, 0);
        }
    }

    /** The payment provider notifies the server that the pay order is paid. */
    @SuppressWarnings("unchecked")
    public static void confirmPayment(String orderNo) {
        Object store = store();
        synchronized (store) {
            for (Object order : (List<?>) call(store, "by", new Class<?>[] {String.class, String.class, Object.class},
                    "payorder", "orderNo", orderNo)) {
                ((Map<String, Object>) order).put("status", 1);
            }
        }
    }

    private static Object store() {
        try {
            Field f = BackendServer.class.getDeclaredField("store");
            f.setAccessible(true);
            return f.get(server());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object call(Object store, String name, Class<?>[] types, Object... args) {
        try {
            Method m = store.getClass().getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m.invoke(store, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

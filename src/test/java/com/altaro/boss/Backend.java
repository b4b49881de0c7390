package com.altaro.boss;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import java.util.concurrent.Callable;

/**
 * The replacement backend for the tests: one server on a free port of 127.0.0.1 per test
 * class loader, started before the app's ApiConfig is first read, and the boss.siteBaseUrl
 * setting pointing the app at it.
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
}

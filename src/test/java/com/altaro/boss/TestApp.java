package com.altaro.boss;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric's stand-in for the manifest's application (its "Test" + name rule): it puts
 * SoLoader in test mode, since the host has no native libraries for Fresco, starts the replacement
 * backend and points the app at it, then runs App's own onCreate.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        Backend.server();
        super.onCreate();
    }
}

package com.dordavo.wyfi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dordavo.wyfi.manager.WFBaseUserManager;

import java.util.function.BooleanSupplier;

import server.WFServer;

/**
 * One backend stand-in for the whole run, the settings that point the app at it, and a wait for
 * answers that come back on the main looper.
 */
public final class WFTestSupport {
    private static WFServer sServer;

    private WFTestSupport() {
    }

    /** Starts the server once and points the app at it; forgets the stored session. */
    public static WFServer server() {
        if (sServer == null) {
            sServer = WFServer.start(0);
            String base = "http://127.0.0.1:" + sServer.port();
            System.setProperty("wyfi.api.url", base + "/api/v1");
            System.setProperty("wyfi.s3.url", base);
        }
        WFConstants.API_BASE_URL = System.getProperty("wyfi.api.url");
        WFBaseUserManager.instance = null;
        return sServer;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

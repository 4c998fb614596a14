package com.quasavex.converter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

/** What the host does for the tests and the start: the ad server, and time passing. */
public class Host {
    /** The port of the DRARIVIO_SERVER setting in the manifest. */
    public static void startAdServer() throws Exception {
        AdServer.start(18631, new File("stubs/adserver"));
    }

    /** Runs the main looper until done holds or millis have passed; returns done's last answer. */
    public static boolean idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean() || System.currentTimeMillis() > end) {
                return done.getAsBoolean();
            }
            Thread.sleep(20);
        }
    }
}

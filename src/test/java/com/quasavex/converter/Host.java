package com.quasavex.converter;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.WindowManagerGlobal;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

/** What the host does for the tests and the start: the ad server, and time passing. */
public class Host {
    /** The port of the DRARIVIO_SERVER setting in the manifest. */
    public static void startAdServer() throws Exception {
        AdServer.start(18631, new File("stubs/adserver"));
    }

    /** Writes an 8 kHz mono 16-bit WAV tone of the given seconds to file. */
    public static File writeWav(File file, int seconds) throws Exception {
        int samples = 8000 * seconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 8000)));
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), wav.array());
        return file;
    }

    /**
     * Runs the main looper, 20 ms a step, until done holds or millis have passed; returns done's
     * last answer. Each step draws every window, as Android's renderer would: that is what moves
     * the views' animations on.
     */
    public static boolean idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
                WindowManagerGlobal.getInstance().getRootView(name).draw(canvas);
            }
            if (done.getAsBoolean() || System.currentTimeMillis() > end) {
                return done.getAsBoolean();
            }
            Thread.sleep(20);
        }
    }
}

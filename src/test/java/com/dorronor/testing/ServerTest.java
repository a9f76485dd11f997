package com.dorronor.testing;

import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Base of the tests: the stand-in server on a loopback port, and the app's settings pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected static final StubServer SERVER = StubServer.start(0);

    static {
        System.setProperty("api.base", SERVER.url());
        System.setProperty("api.route", SERVER.url());
        System.setProperty("chat.socket", SERVER.wsUrl());
    }

    /** Each test class starts from the server's data file. */
    @BeforeClass
    public static void freshServer() {
        SERVER.reset();
    }

    /** Runs the main looper until the condition holds (answers come from the server's thread). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

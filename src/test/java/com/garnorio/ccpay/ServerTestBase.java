/*
 * Shares one loopback HTTP server across a Robolectric test class: startServer creates it and
 * publishes its base URL under HttpConstants.BASE_URL_PROPERTY, and stopServer shuts it down after
 * the class. Tests call await to pump the main looper while they wait, and lastRequest to see what
 * the server received.
 */
package com.garnorio.ccpay;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garnorio.ccpay.utils.HttpConstants;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ccpay.CCPayServer;

/**
 * Starts the ccpay server stand-in on 127.0.0.1 before the app is created, and waits for the
 * SDK's asynchronous work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected static CCPayServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so getBaseUrl is the only way to learn the real
        // address.
        server = new CCPayServer("127.0.0.1");
        System.setProperty(HttpConstants.BASE_URL_PROPERTY, server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper until done holds; fails after ten seconds.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs the tasks already posted to the main looper, so callbacks queued
            // there can satisfy the condition before it is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /**
     * Scans from the end, so the newest request for the action wins; gives null when none was
     * recorded.
     */
    protected static CCPayServer.Request lastRequest(String action) {
        for (int i = server.requests.size() - 1; i >= 0; i--) {
            if (server.requests.get(i).action.equals(action)) {
                return server.requests.get(i);
            }
        }
        return null;
    }
}

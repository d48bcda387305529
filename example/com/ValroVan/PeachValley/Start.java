/*
 * Drives the game end to end on Robolectric. A local CCPayServer is started once, and its base URL
 * is published through a system property before any activity exists. play then launches the
 * manifest's launcher activity, follows the intent it starts into ChonchonActivity, and calls the
 * SDK entry points in a fixed order. A proxy listener counts every callback in a shared counter,
 * and waitForCallback pumps the main looper until that counter moves, so each asynchronous step
 * finishes before the next begins.
 */
package com.ValroVan.PeachValley;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.garnorio.ccpay.utils.HttpConstants;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ccpay.CCPayServer;

/**
 * The game as a player runs it, with Robolectric as the device and this class doing Unity's part:
 * the launcher activity from the manifest, then InitSDKListener, Login, role info, Pay,
 * RequestPermission, IsPackageExist, Logout and Back, which ends the process. Every callback is
 * printed. Run with: mvn -q -B test-compile antrun:run@start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Counts callbacks of any kind. A waiting step reads it before its call and waits for it to
     * rise, so the read must come before the call it waits for.
     */
    private static final AtomicInteger callbacks = new AtomicInteger();

    @BeforeClass
    public static void startServer() throws Exception {
        CCPayServer server = new CCPayServer("127.0.0.1");
        // Set in the class setup, before play builds any activity, so the base URL is already in
        // place when the first request is made.
        System.setProperty(HttpConstants.BASE_URL_PROPERTY, server.getBaseUrl());
        System.out.println("ccpay server stand-in at " + server.getBaseUrl());
    }

    /**
     * Runs the main looper until the count of callbacks passes the given one, for 30 seconds at most.
     */
    private static void waitForCallback(int before) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // Strict comparison: with before = 3 the loop ends once the count reaches 4.
        while (callbacks.get() <= before) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no callback within 30 seconds");
            }
            // Asynchronous SDK callbacks are posted to the main looper, which Robolectric runs
            // only when idled here. The sleep gives the background pool thread time to finish its
            // request.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void play() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher activity is whatever the manifest marks as launcher, and setup takes it
        // through create, start and resume.
        Activity privacy = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // This is the intent the launcher activity started during setup. If it started none, next
        // is null and the call below throws.
        Intent next = shadowOf(privacy).getNextStartedActivity();
        System.out.println(privacy.getLocalClassName() + " agreed, finishing: " + privacy.isFinishing() + "; starting " + next.getComponent().getShortClassName());
        ChonchonActivity game = Robolectric.buildActivity(ChonchonActivity.class, next).setup().get();

        // The listener is a dynamic proxy, so one handler serves every method of
        // ChonchonSDKListener. It prints the method name and its arguments, then bumps the
        // counter.
        game.InitSDKListener((ChonchonSDKListener) Proxy.newProxyInstance(Start.class.getClassLoader(),
                new Class<?>[]{ChonchonSDKListener.class}, (proxy, method, args) -> {
                    System.out.println("callback " + method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
                    callbacks.incrementAndGet();
                    return null;
                }));
        // The count is read before each call that ends in a callback, so the wait is for that
        // call's callback and not an earlier one.
        int count = callbacks.get();
        game.Login(false);
        waitForCallback(count);
        System.out.println("IsLogin: " + game.IsLogin());
        game.SetEnterGameUserInfo(1, 7, "Peach Hill", "Momo", "r42");
        System.out.println("PlayUserInfoExist: " + game.PlayUserInfoExist());
        count = callbacks.get();
        // The timestamp makes the cp transaction number differ from one run to the next.
        game.Pay("cp-" + System.currentTimeMillis(), "seeds-6", "Seed pack", "6", "from start");
        waitForCallback(count);
        // Unlike Login, Pay and Logout, these calls are not followed by a wait.
        game.RequestPermission();
        System.out.println("IsPackageExist(" + app.getPackageName() + "): " + game.IsPackageExist(app.getPackageName()));
        // A package that is not installed, to show the false case.
        System.out.println("IsPackageExist(com.example.absent): " + game.IsPackageExist("com.example.absent"));
        count = callbacks.get();
        game.Logout();
        waitForCallback(count);
        System.out.println("IsLogin: " + game.IsLogin());
        System.out.println("Back: the channel's exit ends the process");
        // Back goes to the channel's exit path, which, as printed above, ends the process.
        game.onBackPressed();
        // Never returns. The looper is pumped until the exit path ends the process, so nothing
        // after this runs.
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}

/*
 * Drives the game-side activity through the calls Unity makes and checks which listener callbacks
 * each call produces, while requests go to the test server. startGame sets up ChonchonActivity
 * with a dynamic-proxy listener that appends every callback's name and arguments to calls, and
 * login adds a successful login and then clears that list so each test sees only its own
 * callbacks. Tests read the requests the server received through lastRequest and the channel's log
 * lines through ShadowLog.
 */
package com.ValroVan.PeachValley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garnorio.ccpay.ServerTestBase;
import com.garnorio.ccpay.utils.HttpConstants;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.uc.gamesdk.UCGameSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class GameBridgeTest extends ServerTestBase {

    /**
     * A copy-on-write list, so appends from callback threads and reads from the test thread can
     * overlap without a ConcurrentModificationException.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    /**
     * The game activity as Unity has it: created, with a listener that records each callback.
     */
    private ActivityController<ChonchonActivity> startGame() throws Exception {
        // setup takes the activity through create, start and resume before the listener is
        // installed.
        ActivityController<ChonchonActivity> controller = Robolectric.buildActivity(ChonchonActivity.class).setup();
        controller.get().InitSDKListener((ChonchonSDKListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ChonchonSDKListener.class}, (proxy, method, args) -> {
                    // Records, for example, "OnLoginFailed[登录失败]": the method name, then
                    // Arrays.toString of the arguments; a call with no arguments gets null here
                    // and records the bare name.
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    // Returning null suits void listener methods; a method returning a primitive
                    // would throw NullPointerException through the proxy.
                    return null;
                }));
        await(() -> true);
        return controller;
    }

    private String awaitCall(String name) throws Exception {
        // Matches by prefix, so the recorded arguments don't matter, and findFirst returns the
        // earliest matching call, which is why login clears the list.
        await(() -> calls.stream().anyMatch(c -> c.startsWith(name)));
        return calls.stream().filter(c -> c.startsWith(name)).findFirst().get();
    }

    private ChonchonActivity login() throws Exception {
        ChonchonActivity game = startGame().get();
        game.Login(false);
        awaitCall("OnLoginSuccess");
        // Cleared so the login's own callbacks cannot satisfy the lookups of the test that
        // follows.
        calls.clear();
        return game;
    }

    @Test
    public void privacyAgreementStartsTheGameAndFinishes() {
        // The assertions expect that, by the end of setup, the privacy screen has already launched
        // the game activity and begun finishing.
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        Intent next = shadowOf(privacy).getNextStartedActivity();
        assertEquals(ChonchonActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void lifecycleInitialisesChannelAndReceivesEventsUntilDestroyed() throws Exception {
        ShadowLog.clear();
        ActivityController<ChonchonActivity> controller = startGame();
        // Expects the channel's initialisation-success line under this tag once setup is done.
        assertTrue(ShadowLog.getLogsForTag("CCPaySdk_NineGame").stream().anyMatch(l -> l.msg.equals("初始化成功")));
        controller.pause().stop().destroy();
        // Logout after destroy: the empty list shows that no callback reaches the game once the
        // activity is destroyed.
        controller.get().Logout();
        await(() -> true);
        assertTrue(calls.isEmpty());
    }

    @Test
    public void loginSyncsTheChannelUserWithTheServer() throws Exception {
        ChonchonActivity game = startGame().get();
        game.Login(false);
        // Strips the leading "OnLoginSuccess[" and the trailing "]" so the remaining argument can
        // be parsed as the user's JSON.
        JSONObject user = new JSONObject(awaitCall("OnLoginSuccess").replaceAll("^OnLoginSuccess\\[|\\]$", ""));
        JSONObject sync = lastRequest("v3.ccsdk.syncLogin").params;
        assertEquals("jiuyou", sync.getString("partnerCode"));
        assertEquals(sync.getString("partnerUserId"), sync.getString("partnerUserToken"));
        assertTrue(user.getString("userName").startsWith("jiuyou_"));
        assertEquals(36, user.getString("token").length());
        assertTrue(game.IsLogin());
    }

    @Test
    public void loginFailsWhenTheServerIsUnreachable() throws Exception {
        ChonchonActivity game = startGame().get();
        // getBusApi reads this property on each call while no constant API is set, so the next
        // request goes to this loopback port; finally restores the test server's address because
        // system properties are shared by every test in the JVM.
        System.setProperty(HttpConstants.BASE_URL_PROPERTY, "http://127.0.0.1:1");
        try {
            game.Login(false);
            assertEquals("OnLoginFailed[登录失败]", awaitCall("OnLoginFailed"));
        } finally {
            System.setProperty(HttpConstants.BASE_URL_PROPERTY, server.getBaseUrl());
        }
        assertFalse(game.IsLogin());
    }

    @Test
    public void logoutReportsLoginOut() throws Exception {
        ChonchonActivity game = login();
        game.Logout();
        awaitCall("OnLoginOut");
        assertFalse(game.IsLogin());
    }

    @Test
    public void roleInfoIsKeptOnlyAfterEnteringTheGameAndGoesWithTheNextOrder() throws Exception {
        ChonchonActivity game = login();
        // Submitting extra data before any role info exists must not create it; only
        // SetEnterGameUserInfo does.
        game.SubmitExtraData(2);
        assertFalse(game.PlayUserInfoExist());
        // The next order is expected to carry the second argument as serverID and the fourth as
        // roleName.
        game.SetEnterGameUserInfo(1, 7, "Peach", "Momo", "r42");
        assertTrue(game.PlayUserInfoExist());
        game.Pay("cp-1", "p1", "Seeds", "6", "ext");
        // The channel's pay result here is reported as unknown, so the test waits for that
        // callback before reading the order request.
        awaitCall("OnPayUnknownEvent");
        // gameAttrs arrives as a JSON string inside the params and is parsed a second time.
        JSONObject attrs = new JSONObject(lastRequest("v3.ccsdk.createBuyOrder").params.getString("gameAttrs"));
        assertEquals("Momo", attrs.getString("roleName"));
        assertEquals(7, attrs.getInt("serverID"));
    }

    @Test
    public void payCreatesTheOrderAndReportsTheChannelsResult() throws Exception {
        ChonchonActivity game = login();
        game.Pay("cp-2", "p2", "Seeds", "6", "ext-2");
        String unknown = awaitCall("OnPayUnknownEvent");
        JSONObject order = lastRequest("v3.ccsdk.createBuyOrder").params;
        assertEquals("cp-2", order.getString("cpTransactionNo"));
        assertEquals("Seeds", order.getString("productName"));
        assertEquals("6", order.getString("customAmount"));
        assertEquals("ext-2", order.getString("partnerExt"));
        assertTrue(unknown, unknown.matches("OnPayUnknownEvent\\[[0-9a-f-]{36}\\]"));
    }

    @Test
    public void payWithAPriceThatIsNotPositiveFails() throws Exception {
        ChonchonActivity game = login();
        // A price of -1 is refused, and the failure message repeats the amount as given.
        game.Pay("cp-3", "p3", "Seeds", "-1", "");
        assertEquals("OnPayFailed[invalid amount: -1]", awaitCall("OnPayFailed"));
    }

    @Test
    public void loginAndPayFailWhenTheChannelIsNotInitialised() throws Exception {
        login();
        // After a first successful login, sets CC_NINEGAME_CP_ID in the app's metadata to "0"; the
        // activity started afterwards is expected to fail channel initialisation, so login fails
        // and pay reports the init exception's class name.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString("CC_NINEGAME_CP_ID", "0");
        ChonchonActivity game = startGame().get();
        game.Login(false);
        assertEquals("OnLoginFailed[登录失败]", awaitCall("OnLoginFailed"));
        game.Pay("cp-4", "p4", "Seeds", "6", "");
        assertEquals("OnPayFailed[" + AliNotInitException.class.getName() + "]", awaitCall("OnPayFailed"));
    }

    @Test
    public void backAsksTheChannelToExitAndACancelKeepsTheGame() throws Exception {
        ChonchonActivity game = startGame().get();
        // Set to 16 only for this back press; finally puts 15 back so later tests see the usual
        // value.
        UCGameSdk.defaultSdk().exitChoice = 16;
        ShadowLog.clear();
        try {
            game.onBackPressed();
            await(() -> true);
        } finally {
            UCGameSdk.defaultSdk().exitChoice = 15;
        }
        // With this choice the channel logs a line that the exit was abandoned, the activity keeps
        // running, and the game gets no callback.
        assertTrue(ShadowLog.getLogsForTag("CCPaySdk_NineGame").stream().anyMatch(l -> l.msg.startsWith("放弃退出")));
        assertFalse(game.isFinishing());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void permissionPackageCheckAndAuthenticationAnswer() throws Exception {
        ChonchonActivity game = startGame().get();
        game.RequestPermission();
        // Compared without waiting, so the permission result must already be recorded when
        // RequestPermission returns.
        assertEquals(List.of("OnRequestPermissionSucceed[2000]"), calls);
        assertTrue(game.IsPackageExist(game.getPackageName()));
        assertFalse(game.IsPackageExist("com.example.missing"));
        game.StartUserAuthentication();
        await(() -> true);
        // calls still holds only the permission callback, so StartUserAuthentication sent the game
        // nothing.
        assertEquals(1, calls.size());
    }
}

/*
 * Tests the SDK's service layer without the game activity: config loading at start-up, request
 * headers and the device ids they carry, the play-log upload, composite requests, the stored-IP
 * DNS path, the proxy and VPN checks, and exit actions. Requests go to the test server, read back
 * through lastRequest; Outcome collects a protocol's listener result and send posts the protocol
 * and waits for it. Tests that change process-wide state such as system properties or the HttpDns
 * singleton put it back in finally blocks.
 */
package com.garnorio.ccpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.garnorio.ccpay.config.CCPayCollectionControl;
import com.garnorio.ccpay.network.IProtocolListener;
import com.garnorio.ccpay.network.KeyValuePair;
import com.garnorio.ccpay.network.ProtocolBase;
import com.garnorio.ccpay.network.ProtocolCompositeBase;
import com.garnorio.ccpay.network.SimpleIProtocolListener;
import com.garnorio.ccpay.network.protocols.ProtocolConfigLoadImpl;
import com.garnorio.ccpay.network.protocols.ProtocolUploadUserPlayLogNet;
import com.garnorio.ccpay.observers.OnActivityCreateAndExitObserver;
import com.garnorio.ccpay.sdk.SDK;
import com.garnorio.ccpay.utils.HttpConstants;
import com.garnorio.ccpay.utils.MD5Util;
import com.garnorio.ccpay.utils.http.HttpDns;
import com.garnorio.ccpay.utils.http.HttpHelper;
import com.garnorio.ccsdk.ProtocolOrder;
import com.garnorio.ccsdk.ProtocolUser;
import com.garnorio.ccsdk.SdkOrderInfo;
import com.garnorio.ccsdk.UserInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowTelephonyManager;

import stubs.ccpay.CCPayServer;

public class SdkServicesTest extends ServerTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Keeps the last outcome: what onSuccess got, or "state:message".
     */
    static class Outcome extends SimpleIProtocolListener {
        /**
         * volatile because the listener can be called on another thread while send polls this
         * field; null means no result yet, so failures are stored as a non-null string.
         */
        volatile Object value;

        @Override
        public void onSuccess(Object result) {
            value = result;
        }

        @Override
        public void onFailure(int state, String errorMsg) {
            // For example state 403 with message {"msg":"invalid token"} gives
            // "403:{"msg":"invalid token"}".
            value = state + ":" + errorMsg;
        }
    }

    /**
     * Minimal composite: its bean is an array with one slot per child protocol, and each child's
     * parsed result is stored at that child's index.
     */
    static class Composite extends ProtocolCompositeBase<Object[]> {
        Composite(Context context, IProtocolListener listener, ProtocolBase... protocols) {
            super(context, listener, protocols);
        }

        @Override
        protected Object[] createDataBean() {
            return new Object[protocolList.size()];
        }

        @Override
        protected void parseResult(int index, Object[] bean, Object result) {
            bean[index] = result;
        }
    }

    /**
     * Posts one request and waits until the listener stores something; each send needs a fresh
     * Outcome, since a leftover value would end the wait at once.
     */
    private static Object send(ProtocolBase protocol, Outcome outcome) throws Exception {
        protocol.postRequest();
        await(() -> outcome.value != null);
        return outcome.value;
    }

    @Test
    public void appStartRequestsTheConfigAndCachesItsValues() throws Exception {
        assertSame(app, SDK.getInstance().getApplication());
        // Both collection switches are expected on before any test changes them.
        assertTrue(CCPayCollectionControl.isCollectionImeiAndImsiEnable() && CCPayCollectionControl.isCollectionMacEnable());
        // Before the config response arrives this getter gives its built-in URL; the wait then
        // lasts until the loaded config has set H5_BASE to the test server, after which all four
        // URLs point there.
        assertEquals("https://m.vendor.example/sdk-client/prevent-fatigue.html", ProtocolConfigLoadImpl.getUSER_ANTI_ADDICT_SYSTEM(app));
        await(() -> ProtocolConfigLoadImpl.getH5_BASE(app).equals(server.getBaseUrl() + "/h5/#"));
        assertEquals(server.getBaseUrl() + "/prevent-fatigue.html", ProtocolConfigLoadImpl.getUSER_ANTI_ADDICT_SYSTEM(app));
        assertEquals(server.getBaseUrl() + "/family-controls.html", ProtocolConfigLoadImpl.getUSER_PARENT_2_SUPERVISE(app));
        assertEquals(server.getBaseUrl() + "/contact.html", ProtocolConfigLoadImpl.getCONTACT_US_URL(app));
        assertEquals(server.getBaseUrl() + "/privacy.html", ProtocolConfigLoadImpl.getUSER_PRIVACY_URL(app));
    }

    @Test
    public void headerCarriesDeviceIdsOnlyWhileCollectionAllows() throws Exception {
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        telephony.setImei("356938035643809");
        // First request: getImei's exception is caught and becomes "", so X-Imei is present but
        // empty, while MAC collection off leaves X-Mac out entirely.
        telephony.setReadPhoneStatePermission(false);
        CCPayCollectionControl.setCollectionMacEnable(false);
        Outcome outcome = new Outcome();
        send(new ProtocolUser(app, "jiuyou", "sid-h1", "sid-h1", null, outcome), outcome);
        assertEquals("", lastRequest("v3.ccsdk.syncLogin").headers.getFirst("X-Imei"));
        assertNull(lastRequest("v3.ccsdk.syncLogin").headers.getFirst("X-Mac"));

        telephony.setReadPhoneStatePermission(true);
        // Second request: turning IMEI and IMSI collection off drops X-Imei even though the
        // permission is now granted, while MAC collection on adds X-Mac.
        CCPayCollectionControl.setCollectionImeiAndImsiEnable(false);
        CCPayCollectionControl.setCollectionMacEnable(true);
        outcome = new Outcome();
        send(new ProtocolUser(app, "jiuyou", "sid-h2", "sid-h2", null, outcome), outcome);
        assertNull(lastRequest("v3.ccsdk.syncLogin").headers.getFirst("X-Imei"));
        assertTrue(lastRequest("v3.ccsdk.syncLogin").headers.containsKey("X-Mac"));

        // Third request: with both switches back on, which is also the state the other tests
        // expect, the real IMEI is sent.
        CCPayCollectionControl.setCollectionImeiAndImsiEnable(true);
        outcome = new Outcome();
        send(new ProtocolUser(app, "jiuyou", "sid-h3", "sid-h3", null, outcome), outcome);
        assertEquals("356938035643809", lastRequest("v3.ccsdk.syncLogin").headers.getFirst("X-Imei"));
        assertEquals(app.getPackageName(), lastRequest("v3.ccsdk.syncLogin").headers.getFirst("X-Package"));
    }

    @Test
    public void playLogIsSentWithTheErrorLogOnlyWithTimeAndNetwork() throws Exception {
        // A postLog with play time 0, and one of 120 seconds with no active network, are both
        // expected to send nothing and to leave the stored log and time in place.
        ProtocolUploadUserPlayLogNet.writeErrorLog(app, "boom");
        ProtocolUploadUserPlayLogNet.postLog(app, 0);
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        ProtocolUploadUserPlayLogNet.writePlayTime(app, 120);
        ProtocolUploadUserPlayLogNet.postLog(app, 120);
        assertEquals("boom", ProtocolUploadUserPlayLogNet.readErrorLog(app));
        assertEquals(120, ProtocolUploadUserPlayLogNet.readPlayTime(app));

        shadowOf(manager).setActiveNetworkInfo(network);
        // With the network restored and the stored 120 seconds, exactly one upload goes out
        // carrying the time, crash_flag 1 and the log text; afterwards both stored values are
        // reset to "" and 0.
        ProtocolUploadUserPlayLogNet.postLog(app, ProtocolUploadUserPlayLogNet.readPlayTime(app));
        await(() -> lastRequest("reportLog.developGame.uploadUserPlayLog") != null);
        CCPayServer.Request upload = lastRequest("reportLog.developGame.uploadUserPlayLog");
        assertEquals(1, server.requests.stream().filter(r -> r.action.equals(upload.action)).count());
        assertEquals(120, upload.params.getLong("play_time"));
        assertEquals(1, upload.params.getInt("crash_flag"));
        assertEquals("boom", upload.params.getString("crash_bug_log"));
        assertEquals(app.getPackageName(), upload.params.getString("report_package_name"));
        assertTrue(upload.params.has("system_ui_name") && upload.params.has("report_os_version"));
        // Unlike the syncLogin requests, this upload carries no X-Package header.
        assertNull(upload.headers.getFirst("X-Package"));
        assertEquals("", ProtocolUploadUserPlayLogNet.readErrorLog(app));
        assertEquals(0, ProtocolUploadUserPlayLogNet.readPlayTime(app));
    }

    @Test
    public void compositeSendsItsChildrenInOneRequestAndStopsAtTheFirstFailure() throws Exception {
        Outcome login = new Outcome();
        // Logs a user in first so the order can use a real partnerUserId and token.
        send(new ProtocolUser(app, "jiuyou", "sid-c1", "sid-c1", null, login), login);
        UserInfo user = (UserInfo) ((KeyValuePair<?, ?>) login.value).second;

        Outcome outcome = new Outcome();
        ProtocolUser first = new ProtocolUser(app, "jiuyou", "sid-c2", "sid-c2", null, null);
        ProtocolOrder second = new ProtocolOrder(app, "cp-c", "p", "Seeds", "6", "jiuyou", user.partnerUserId, user.token, "", null);
        // Both children travel in one request: each action is recorded with the very same headers
        // object, and the bean holds each child's result at its index.
        Composite composite = new Composite(app, outcome, first, second);
        Object[] bean = (Object[]) ((KeyValuePair<?, ?>) send(composite, outcome)).second;
        assertEquals("sid-c2", ((UserInfo) bean[0]).partnerUserId);
        assertEquals("cp-c", ((SdkOrderInfo) bean[1]).transactionNo);
        assertEquals("sid-c2", lastRequest("v3.ccsdk.syncLogin").params.getString("partnerUserId"));
        assertSame(lastRequest("v3.ccsdk.syncLogin").headers, lastRequest("v3.ccsdk.createBuyOrder").headers);
        JSONObject params = composite.generateParams();
        // A child's signature is the MD5 of its action name followed by its params JSON; the
        // composite's is the MD5 of the children's signatures joined by "&".
        assertEquals(first.getSignature(null), MD5Util.string2MD5("v3.ccsdk.syncLogin" + params.getJSONObject("v3.ccsdk.syncLogin")));
        assertEquals(MD5Util.string2MD5(first.getSignature(null) + "&" + second.getSignature(null)), composite.getSignature(params));

        outcome = new Outcome();
        // The order comes first and names an unknown user, so the composite stops at that failure
        // and the listener gets -1 with the server's message.
        send(new Composite(app, outcome, new ProtocolOrder(app, "cp-d", "p", "Seeds", "6", "jiuyou", "nobody", "x", "", null),
                new ProtocolUser(app, "jiuyou", "sid-c3", "sid-c3", null, null)), outcome);
        assertEquals("-1:user not logged in", outcome.value);

        outcome = new Outcome();
        // Overriding the signature with "0" makes the server refuse the request, and its 403 body
        // arrives as the failure message.
        send(new Composite(app, outcome, new ProtocolUser(app, "jiuyou", "sid-c4", "sid-c4", null, null)) {
            @Override
            public String getSignature(JSONObject jsonObject) {
                return "0";
            }
        }, outcome);
        assertEquals("403:{\"msg\":\"invalid token\"}", outcome.value);
    }

    @Test
    public void hostMissingItsStoredIpIsHijackedAndReachedAtThatIp() throws Exception {
        CCPayServer stored = new CCPayServer("127.0.0.2");
        SharedPreferences prefs = app.getSharedPreferences("abc.aby", Context.MODE_PRIVATE);
        String host = MD5Util.string2MD5("localhost");
        // Seeds the "abc.aby" preferences as HttpDns is expected to read them: the key is the MD5
        // of the host name and the value the IP passed through ProtocolBase.encode.
        prefs.edit().putString(host, ProtocolBase.encode("127.0.0.2")).commit();
        // Clears HttpDns's private singleton by reflection so getInstance builds a new one that
        // reads the seeded preferences; finally clears it again for later tests.
        Field instance = HttpDns.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        try {
            HttpDns.getInstance().parseHost("localhost");
            await(() -> "127.0.0.2".equals(HttpDns.getInstance().getHostIp("localhost")));
            // Besides resolving to the stored IP, parseHost is expected to save the hashed host
            // name under the key "abc.aby".
            assertEquals(host, prefs.getString("abc.aby", ""));

            System.setProperty(HttpConstants.BASE_URL_PROPERTY, "http://localhost:" + stored.getBaseUrl().replaceAll(".*:", ""));
            Outcome outcome = new Outcome();
            send(new ProtocolUser(app, "jiuyou", "sid-d", "sid-d", null, outcome), outcome);
            assertEquals(1, stored.requests.size());
        } finally {
            System.setProperty(HttpConstants.BASE_URL_PROPERTY, server.getBaseUrl());
            instance.set(null, null);
            stored.stop();
        }
    }

    @Test
    public void proxyOrVpnMakesTheNetworkIllegal() {
        // With no proxy properties and no VPN transport the network counts as legal.
        assertFalse(HttpHelper.isIllegalNetwork(app));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "8888");
        try {
            // A proxy host with a numeric port makes the network illegal, while a port that is not
            // a number makes the check return false again.
            assertTrue(HttpHelper.isIllegalNetwork(app));
            System.setProperty("http.proxyPort", "port");
            assertFalse(HttpHelper.isIllegalNetwork(app));
        } finally {
            // Cleared in finally because system properties are shared by every test in the JVM.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        // Gives the active network a VPN transport, which isVpnOn must then report.
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        assertTrue(HttpHelper.isVpnOn(app));
    }

    @Test
    public void exitActionsRunOnceNewestFirstAndTheListEndsEmpty() {
        List<String> ran = new ArrayList<>();
        OnActivityCreateAndExitObserver observer = OnActivityCreateAndExitObserver.getInst();
        OnActivityCreateAndExitObserver.OnActivityExitObserverAction first = () -> ran.add("first");
        observer.addExitActivityObserverAction(first);
        observer.addExitActivityObserverAction(() -> {
            ran.add("throws");
            throw new IllegalStateException();
        });
        // The same action is added a second time, yet "first" appears only once in ran.
        observer.addExitActivityObserverAction(first);
        observer.addExitActivityObserverAction(() -> ran.add("last"));
        observer.onActivityDestroy();
        observer.onActivityDestroy();
        // Actions run newest first, a throwing action does not stop the rest, and a duplicate runs
        // once; the second onActivityDestroy added nothing, so the first one emptied the list.
        assertEquals(List.of("last", "throws", "first"), ran);
    }
}

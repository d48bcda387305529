/*
 * Sends HTTP requests for the SDK through one shared instance. post writes a form body, with
 * device headers if asked, after asking HttpDns whether to reach the host by a stored IP; get
 * fetches a URL and reads it in a given charset. Both hand the connection to answer, which reads
 * the body and reports success only for 200. Every callback passes through deliver, which posts to
 * the main looper when given a handler and runs in place when the handler is null. post reports
 * onStart, then onSuccess or onFailure, then onFinish; get does the same without onStart.
 */
package com.garnorio.ccpay.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garnorio.android.http.RequestParams;
import com.garnorio.ccpay.config.CCPayCollectionControl;
import com.garnorio.ccpay.utils.MachineInfoUtil;
import com.garnorio.ccpay.utils.http.HttpDns;
import com.garnorio.ccpay.utils.thread.PriorityThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP client of the SDK (singleton). Asynchronous requests run on the background pool and report
 * on the main thread; synchronous ones run and report on the calling thread.
 */
public class HttpClientInst {

    /**
     * Used for both the connect and the read timeout, in milliseconds: 15 seconds each.
     */
    private static final int TIMEOUT = 15000;

    private static final HttpClientInst INSTANCE = new HttpClientInst();

    private HttpClientInst() {
    }

    public static HttpClientInst getIns() {
        return INSTANCE;
    }

    /**
     * Posts the params as a form. The host is first checked by HttpDns, and a host that it marks
     * hijacked is reached at its stored IP instead.
     */
    public void post(final Context context, final String url, final RequestParams params, boolean synchronous,
                     final boolean needHeader, final OnRequestAction<String> action) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // A null handler makes deliver run callbacks on this thread. A synchronous request
                // needs that, since its caller is inside task.run.
                Handler handler = synchronous ? null : new Handler(Looper.getMainLooper());
                deliver(handler, action::onStart);
                try {
                    URL target = new URL(url);
                    String host = target.getHost();
                    HttpDns dns = HttpDns.getInstance();
                    dns.parseHost(host);
                    String ip = dns.getHostIp(host);
                    if (ip != null) {
                        target = new URL(target.getProtocol(), ip, target.getPort(), target.getFile());
                    }
                    HttpURLConnection connection = open(target);
                    if (needHeader) {
                        addHeader(context, connection);
                    }
                    // With doOutput set, writing the body turns the request into a POST, so this
                    // must come before getOutputStream.
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(params.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    // Only a 200 answer leads to parseIpOnce for the host; other codes and
                    // exceptions skip it.
                    if (answer(handler, connection, StandardCharsets.UTF_8.name(), action)) {
                        dns.parseIpOnce(host);
                    }
                } catch (Exception e) {
                    // Any exception, such as a bad URL or a timeout, becomes onFailure with state
                    // -1 and the exception's text, and onFinish still follows.
                    deliver(handler, () -> action.onFailure(-1, e.toString()));
                }
                deliver(handler, action::onFinish);
            }
        };
        // A synchronous request runs on the caller's thread; otherwise the task goes to the
        // background pool.
        if (synchronous) {
            task.run();
        } else {
            PriorityThreadPool.getInstance().executeBkgTask(task);
        }
    }

    /**
     * Asynchronous GET whose answer is read in the given charset.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void get(final String url, final String charset, final OnRequestAction action) {
        // The handler is bound to the main looper, so get's callbacks always land on the main
        // thread, whatever thread called get.
        final Handler handler = new Handler(Looper.getMainLooper());
        PriorityThreadPool.getInstance().executeBkgTask(() -> {
            try {
                // Unlike post, this request has no onStart, no HttpDns lookup and no headers.
                answer(handler, open(new URL(url)), charset, action);
            } catch (Exception e) {
                deliver(handler, () -> action.onFailure(-1, e.toString()));
            }
            deliver(handler, action::onFinish);
        });
    }

    private static HttpURLConnection open(URL url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    /**
     * Reads the answer: 200 is a success with the body, any other code a failure. Throws when the
     * connection fails.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private boolean answer(Handler handler, HttpURLConnection connection, String charset, OnRequestAction action) throws Exception {
        int code = connection.getResponseCode();
        // For codes below 400 the body comes from getInputStream; for others it comes from
        // getErrorStream, which may be null and then leaves the body empty.
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(body);
            in.close();
        }
        String text = body.toString(charset);
        // Any code other than 200, such as 204 or 302, is reported as a failure with its body
        // text.
        if (code == HttpURLConnection.HTTP_OK) {
            // connection.getURL is the address actually used, which after HttpDns may hold the IP
            // rather than the host name.
            EntityRequestBean bean = new EntityRequestBean(connection.getURL().toString());
            deliver(handler, () -> action.onSuccess(bean, text));
            return true;
        }
        deliver(handler, () -> action.onFailure(code, text));
        return false;
    }

    /**
     * Device header: package and version always, IMEI/IMSI and MAC only while collection allows.
     */
    private void addHeader(Context context, HttpURLConnection connection) {
        connection.setRequestProperty("X-Package", context.getPackageName());
        connection.setRequestProperty("X-Version-Code", String.valueOf(MachineInfoUtil.getVersionCode(context)));
        // The collection flags are read on every request, so a change to them applies from the
        // next request on.
        if (CCPayCollectionControl.isCollectionImeiAndImsiEnable()) {
            connection.setRequestProperty("X-Imei", MachineInfoUtil.getImei(context));
            connection.setRequestProperty("X-Imsi", MachineInfoUtil.getImsi(context));
        }
        if (CCPayCollectionControl.isCollectionMacEnable()) {
            connection.setRequestProperty("X-Mac", MachineInfoUtil.getMac(context));
        }
    }

    private static void deliver(Handler handler, Runnable callback) {
        if (handler == null) {
            callback.run();
        } else {
            // Each post goes to the end of the main queue, so onStart, the result and onFinish
            // arrive in the order they were sent.
            handler.post(callback);
        }
    }
}

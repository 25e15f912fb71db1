package com.android.zouni;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.zouni.common.Encry;
import com.android.zouni.json.LoginUser;
import com.android.zouni.ui.ZouniApp;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

/**
 * What the tests share: the stand-in servers, waiting for their answers, and a logged-in user.
 */
public final class AppHarness {
    public static final String ROOT = "http://zouni.example:8080/";

    public static void startServers() {
        stub.ZouniServer.start();
        try {
            stub.WeixinServer.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Runs the main looper until the condition holds: the servers answer on other threads and
     * their callbacks are posted to the main looper.
     */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Runs the main looper for ms, so that an answer which should change nothing has arrived. */
    public static void idleFor(long ms) throws Exception {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public static void waitForToast(final String text) throws Exception {
        waitUntil("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    public static String string(int resId) {
        return ZouniApp.getContext().getString(resId);
    }

    /** Logs the seeded user in at the server as FrgMineLogin does, and keeps the answer in ZouniApp. */
    public static String login() throws Exception {
        Encry encry = new Encry();
        JSONObject json = new JSONObject().put("r1", "zouni").put("r2", encry.encryptByMD5("zouni123"));
        String r = encry.encryptByRsa(json.toString().getBytes("UTF-8"));
        String body = post(ROOT + "login", "r=" + URLEncoder.encode(r, "UTF-8"));
        ZouniApp.setLoginUser(body, LoginUser.objectFromData(body));
        return ZouniApp.getToken();
    }

    public static String post(String url, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        return read(conn);
    }

    public static String get(String url) throws Exception {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    private static String read(HttpURLConnection conn) throws Exception {
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toString("UTF-8");
    }
}

package com.selrivia.airenzi;

import android.content.Intent;
import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import common.HttpClient;
import server.AppServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in once and points the app at it; a second responder answers each path
 * with the reply a test gave it, for replies the stand-in never gives. Each test starts with
 * empty preferences and a fresh event bus.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static AppServer server;
    private static HttpServer canned;
    private static final Map<String, String> cannedReplies = new ConcurrentHashMap<>();

    @BeforeClass
    public static void startServers() throws Exception {
        server = new AppServer().start(0);
        canned = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        canned.createContext("/", exchange -> {
            byte[] body = cannedReplies.getOrDefault(exchange.getRequestURI().getPath(), "").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        canned.start();
    }

    @AfterClass
    public static void stopServers() {
        server.stop();
        canned.stop(0);
    }

    @Before
    public void resetState() {
        cannedReplies.clear();
        SPUtils.getInstance().clear();
        SPUtils.getInstance("user_store").clear();
        SPUtils.getInstance().put(HttpClient.KEY_SERVER_URL, "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void resetEventBus() throws Exception {
        java.lang.reflect.Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Points the app at the responder, which answers path with reply. */
    protected static void answerWith(String path, String reply) {
        cannedReplies.put(path, reply);
        SPUtils.getInstance().put(HttpClient.KEY_SERVER_URL, "http://127.0.0.1:" + canned.getAddress().getPort());
    }

    /** Runs the main looper until the condition holds (replies arrive from other threads). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}

/*
 * Sends form-encoded POST requests to a base address that is read from preferences on every call,
 * so a new SERVER_URL value applies to the next request. Each endpoint method passes a path and
 * name, value pairs to post. post puts the stored user's memberId first, runs the connection on a
 * shared cached thread pool, and posts the reply text or the caught exception back through a
 * main-looper Handler along with the caller's requestCode. getUrl builds page addresses from the
 * same base.
 */
package common;

import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;
import com.selrivia.airenzi.model.User;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import callback.HttpCallback;
import store.UserManager;

/**
 * Requests to the app's server. The server address is the setting SERVER_URL, by default this
 * machine. Each request is a form POST that also names the logged-in member; the reply text, or
 * the exception, reaches the callback on the main thread.
 */
public class HttpClient {

    public static final String KEY_SERVER_URL = "SERVER_URL";
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8080";

    /**
     * A cached pool creates threads as requests need them and reuses idle ones, so concurrent
     * requests do not queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static String getServerUrl() {
        return SPUtils.getInstance().getString(KEY_SERVER_URL, DEFAULT_SERVER_URL);
    }

    /** Address of one of the server's pages. */
    public static String getUrl(String page) {
        return getServerUrl() + "/page/" + page;
    }

    public static void loginByDevice(String openId, String deviceId, int requestCode, HttpCallback callback) {
        post("/user/login", requestCode, callback, "openId", openId, "deviceId", deviceId);
    }

    public static void getSwitchConfig(String key, int requestCode, HttpCallback callback) {
        post("/config/switch", requestCode, callback, "key", key);
    }

    public static void getUserInfo(int requestCode, HttpCallback callback) {
        post("/user/info", requestCode, callback);
    }

    public static void getMoreApps(int requestCode, HttpCallback callback) {
        post("/app/more", requestCode, callback);
    }

    public static void getRechargeConfigs(int requestCode, HttpCallback callback) {
        post("/recharge/configs", requestCode, callback);
    }

    public static void createAlipayOrder(Integer configId, int requestCode, HttpCallback callback) {
        post("/order/alipay", requestCode, callback, "id", String.valueOf(configId));
    }

    public static void createWechatOrder(Integer configId, int requestCode, HttpCallback callback) {
        post("/order/wechat", requestCode, callback, "id", String.valueOf(configId));
    }

    public static void checkWechatOrder(String prepayId, int requestCode, HttpCallback callback) {
        post("/order/wechat/check", requestCode, callback, "prepayId", prepayId);
    }

    public static void checkAlipayOrder(String orderNo, int requestCode, HttpCallback callback) {
        post("/order/alipay/check", requestCode, callback, "orderNo", orderNo);
    }

    private static void post(String path, final int requestCode, final HttpCallback callback, String... params) {
        StringBuilder form = new StringBuilder();
        User user = UserManager.getInstance().getUser();
        // memberId is always the first field; with no stored user or no member id it is sent
        // empty, as "memberId=".
        form.append("memberId=").append(user == null || user.getMemberId() == null ? "" : encode(user.getMemberId()));
        // params are read as name, value pairs, and i + 1 < length drops a trailing name with no
        // value: three params send only the first pair. Names are appended unencoded and only
        // values go through encode.
        for (int i = 0; i + 1 < params.length; i += 2) {
            form.append('&').append(params[i]).append('=').append(encode(params[i + 1]));
        }
        final String url = getServerUrl() + path;
        final byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);
        // The Handler is bound to the main looper, so the callback runs on the UI thread whichever
        // thread called post.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            String result = null;
            Exception error = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Both limits are 10 seconds, so an unresponsive server reaches the callback as an
                // exception instead of holding a pool thread.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // With doOutput set, HttpURLConnection sends the request as a POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
                // getInputStream throws for HTTP statuses of 400 and up, so those replies arrive
                // as an exception with a null reply.
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // read returns -1 at the end of the stream, which ends the loop.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                    result = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                error = e;
            }
            // The lambda needs effectively final copies of the two values set inside the try.
            final String reply = result;
            final Exception exception = error;
            mainHandler.post(() -> callback.onHttpResponse(requestCode, reply, exception));
        });
    }

    /**
     * A null value is sent as an empty string; under form encoding a space becomes +.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // The Java platform always supports UTF-8, so this branch only satisfies the checked
            // exception.
            throw new IllegalStateException(e);
        }
    }
}

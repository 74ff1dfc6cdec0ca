/*
 * Robolectric tests of the login screen. They cover device login against the local server and
 * against canned replies, a request to an unreachable port, and an empty device id. They also
 * cover the install-WeChat button, the WeChat authorization round trip through WXEntryActivity,
 * back handling and the swipe gesture. Requests go to the app's server unless answerWith points
 * the address at fixed replies.
 */
package com.selrivia.airenzi.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.selrivia.airenzi.AppTest;
import com.selrivia.airenzi.R;
import com.selrivia.airenzi.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import common.DeviceIdUtil;
import store.UserManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

    /** The reply WeChat sends to an entry activity, as its SDK checks it. */
    public static Intent wechatReply(Class<?> entry, BaseResp resp) {
        // resp.toBundle writes the response's fields into the bundle, and the intent carries them
        // as extras.
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The last extra is derived from this same content, version 1 and package, so those four
        // extras must change together.
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        return new Intent(RuntimeEnvironment.getApplication(), entry).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, 1, "com.tencent.mm"));
    }

    /**
     * Without WeChat installed, clicking the login icon shows the dialog; with WeChat installed,
     * no dialog appears (see the WeChat test below).
     */
    private static LoginActivity openLoginDialog() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.iv_login).performClick();
        return activity;
    }

    /**
     * Acts on the most recently shown dialog, so openLoginDialog must run first.
     */
    private static void oneClickLogin() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void deviceLoginWithoutWeChatSavesUserAndOpensMainScreen() throws Exception {
        openLoginDialog();
        oneClickLogin();
        // The saved user's openId equals the device id, and the main tab screen is the next
        // activity started.
        waitForToast("登录成功");
        assertEquals(DeviceIdUtil.getDeviceId(), UserManager.getInstance().getUser().getOpenId());
        assertEquals(MainTabActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void serverOpenIdIsKeptAndRejectionShowsItsMessage() throws Exception {
        // A status 200 reply is taken as success and its data becomes the saved user, so the
        // openId comes from the reply, not from the device id.
        answerWith("/user/login", "{\"status\":200,\"success\":true,\"data\":{\"memberId\":\"7\",\"openId\":\"wx-7\"}}");
        openLoginDialog();
        oneClickLogin();
        waitForToast("登录成功");
        assertEquals("wx-7", UserManager.getInstance().getUser().getOpenId());

        // answerWith replaces the earlier reply for the same path. A non-200 status shows the
        // reply's msg as the toast.
        answerWith("/user/login", "{\"status\":403,\"success\":false,\"msg\":\"账号已停用\"}");
        openLoginDialog();
        oneClickLogin();
        waitForToast("账号已停用");
    }

    @Test
    public void failedRequestShowsGetFailed() throws Exception {
        // Port 1 normally refuses connections, so the POST fails with an exception and no user is
        // saved.
        com.blankj.utilcode.util.SPUtils.getInstance().put(common.HttpClient.KEY_SERVER_URL, "http://127.0.0.1:1");
        openLoginDialog();
        oneClickLogin();
        // The expected text is read from resources, so the test follows the string's current
        // wording.
        waitForToast(RuntimeEnvironment.getApplication().getString(R.string.get_failed));
        assertNull(UserManager.getInstance().getUser());
    }

    @Test
    public void emptyDeviceIdSendsNoRequest() throws Exception {
        // An empty device_id file gives an empty device id. The login then stops before any
        // request, so no toast appears and no activity starts.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "device_id").toPath(), new byte[0]);
        openLoginDialog();
        oneClickLogin();
        // Sleeping and then idling the looper gives any stray reply time to arrive before the test
        // checks that nothing happened.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void installWeChatOpensItsWebPageWithoutStore() {
        openLoginDialog();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button opens a web page for WeChat's package rather than an app store.
        assertEquals("https://a.app.qq.com/o/simple.jsp?pkgname=com.tencent.mm", nextStarted().getDataString());
    }

    @Test
    public void weChatLoginSendsAuthAndItsReplyLogsIn() throws Exception {
        // Registering a package named com.tencent.mm makes the package manager report WeChat as
        // installed.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        openLoginDialog();
        // With WeChat present the click shows no dialog; it starts an activity in WeChat's package
        // instead.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("com.tencent.mm", nextStarted().getComponent().getPackageName());

        // A successful SendAuth reply with code code-42. Launching WXEntryActivity with it logs
        // the user in, and the saved openId equals that code.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "code-42";
        Robolectric.buildActivity(WXEntryActivity.class, wechatReply(WXEntryActivity.class, resp)).setup();
        waitForToast("登录成功");
        assertEquals("code-42", UserManager.getInstance().getUser().getOpenId());
        assertEquals(MainTabActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void backClosesEveryTrackedScreen() {
        // Both screens are created first, so back on the login screen must also finish the main
        // tab screen.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(login.isFinishing());
    }

    @Test
    public void swipeLeftToRightLeavesTheScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        long t = SystemClock.uptimeMillis();
        // Down at x 20, then move to x 200 and up at x 400, with y drifting only 10 px: a mostly
        // horizontal left-to-right drag that finishes the screen.
        login.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 400, 0));
        login.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 405, 0));
        login.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 400, 410, 0));
        assertTrue(login.isFinishing());
    }
}

/*
 * Drives the main tabbed screen under Robolectric: the first-launch protocol prompt, tab switching
 * and its red point, the grade chooser and course page, the remote switch config, the noon
 * reminder alarm, the delayed user refresh and the double-back exit. Each test builds fresh
 * activities through launch. It reads shared preferences and the UserManager store to see what the
 * screen persisted, so a later launch in the same test observes state left by an earlier one.
 * Server replies are set per path with the inherited answerWith. Asynchronous results are awaited
 * with waitFor or by idling the main looper, sometimes after a short real sleep.
 */
package com.selrivia.airenzi.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.SPUtils;
import com.selrivia.airenzi.AppTest;
import com.selrivia.airenzi.R;
import com.selrivia.airenzi.fragment.ChooseGradeFragment;
import com.selrivia.airenzi.fragment.CourseFragment;
import com.selrivia.airenzi.fragment.LiteracyFragment;
import com.selrivia.airenzi.fragment.MeFragment;
import com.selrivia.airenzi.fragment.XuePinYinFragment;
import com.selrivia.airenzi.model.User;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import dialog.HintDialog;
import dialog.ProtocolDialog;
import event.LoginSuccessEvent;
import model.CourseInfo;
import store.AppConfigManager;
import store.UserManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTabActivityTest extends AppTest {

    /**
     * Runs the full create, start, resume and visible sequence, so every call yields a new resumed
     * activity; tests call it again to check what a previous instance stored.
     */
    private static MainTabActivity launch() {
        return Robolectric.buildActivity(MainTabActivity.class).setup().get();
    }

    /**
     * Idles the main looper first so fragment transactions posted by a tab click are committed
     * before the container is queried; without it the previous fragment would still be found.
     */
    private static Fragment shown(MainTabActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.flMainTabFragmentContainer);
    }

    /**
     * Casts whatever dialog Robolectric recorded last, so this throws ClassCastException if the
     * newest dialog is not an AlertDialog.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstLaunchAsksForProtocolUntilAgreed() {
        MainTabActivity activity = launch();
        assertEquals("识字", ((TextView) activity.findViewById(R.id.tv_bottom_shizi)).getText().toString());
        assertEquals("我的", ((TextView) activity.findViewById(R.id.tvBottomTabTab2)).getText().toString());
        // The protocol dialog must already be the newest dialog right after setup, before any tab
        // is touched.
        AlertDialog dialog = latestDialog();
        assertTrue(dialog instanceof ProtocolDialog && dialog.isShowing());
        // Agreeing dismisses the dialog and stores SHOW_PROTOCOL_DIALOG as true, which the second
        // launch below reads before deciding to show nothing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(SPUtils.getInstance().getBoolean("SHOW_PROTOCOL_DIALOG"));

        // Clears the recorded dialogs so a null latest dialog proves the second launch opened
        // none, rather than finding the first one again.
        ShadowDialog.reset();
        launch();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void decliningProtocolClosesTheScreen() {
        MainTabActivity activity = launch();
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // getBoolean falls back to false for a missing key, so this holds both when nothing was
        // written and when false was stored.
        assertFalse(SPUtils.getInstance().getBoolean("SHOW_PROTOCOL_DIALOG"));
    }

    @Test
    public void tabsSwitchFragmentsAndOpeningMeHidesRedPointForGood() {
        MainTabActivity activity = launch();
        // The default tab is LiteracyFragment; llBottomTabTab0 switches to XuePinYinFragment and
        // moves the selected state from tv_bottom_shizi to tvBottomTabTab0.
        assertTrue(shown(activity) instanceof LiteracyFragment);
        activity.findViewById(R.id.llBottomTabTab0).performClick();
        assertTrue(shown(activity) instanceof XuePinYinFragment);
        assertTrue(activity.findViewById(R.id.tvBottomTabTab0).isSelected());
        assertFalse(activity.findViewById(R.id.tv_bottom_shizi).isSelected());
        // The red point shows until MeFragment is opened once; the fresh launch at the end proves
        // the hidden state is persisted rather than held by one activity.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ic_red_point).getVisibility());
        activity.findViewById(R.id.llBottomTabTab2).performClick();
        assertTrue(shown(activity) instanceof MeFragment);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ic_red_point).getVisibility());

        assertEquals(View.INVISIBLE, launch().findViewById(R.id.ic_red_point).getVisibility());
    }

    @Test
    public void choosingGradeShowsTheCourseAndCanChooseAgain() {
        MainTabActivity activity = launch();
        activity.findViewById(R.id.llBottomTabTab1).performClick();
        // The page view is taken before confirming, because confirming replaces this fragment.
        View page = shown(activity).getView();
        assertTrue(shown(activity) instanceof ChooseGradeFragment);
        ((RadioButton) page.findViewById(R.id.rb_grade_3)).setChecked(true);
        ((RadioButton) page.findViewById(R.id.rb_semester_2)).setChecked(true);
        // Grade 3 and semester 2 are saved as the CourseInfo in UserManager, and the course page
        // names them 三年级下册, third grade, second term.
        page.findViewById(R.id.btn_confirm).performClick();

        CourseInfo courseInfo = UserManager.getInstance().getCourseInfo();
        assertEquals(3, courseInfo.getGrade());
        assertEquals(2, courseInfo.getSemester());
        Fragment course = shown(activity);
        assertTrue(course instanceof CourseFragment);
        assertEquals("三年级下册", ((TextView) course.getView().findViewById(R.id.tv_course_name)).getText().toString());
        // btn_change_grade returns to the chooser within the same tab.
        course.getView().findViewById(R.id.btn_change_grade).performClick();
        assertTrue(shown(activity) instanceof ChooseGradeFragment);
    }

    @Test
    public void storedGradeOpensTheCourseTab() {
        // A stored CourseInfo(1, 1) makes tab 1 skip the chooser and open CourseFragment directly.
        UserManager.getInstance().saveCourseInfo(new CourseInfo(1, 1));
        MainTabActivity activity = launch();
        activity.findViewById(R.id.llBottomTabTab1).performClick();
        assertTrue(shown(activity) instanceof CourseFragment);
    }

    @Test
    public void switchConfigIsStored() throws Exception {
        launch();
        // The config is fetched after launch, so the test waits for KEY_APP_CONFIG to be stored;
        // with the default server reply runOpen is false and ASZtankuang is 0.
        waitFor(() -> SPUtils.getInstance().contains("KEY_APP_CONFIG"));
        assertFalse(AppConfigManager.getInstance().getConfig().isRunOpen());
        assertEquals(0, AppConfigManager.getInstance().getConfig().getASZtankuang());
    }

    @Test
    public void configAsBooleanOrUnparsableSetsASZtankuang() throws Exception {
        // Each case pairs a switch reply with the expected ASZtankuang: data true gives 1, data
        // false gives 0, and the unparsable body <html> gives 1.
        String[][] cases = {{"{\"status\":200,\"success\":true,\"data\":true}", "1"},
                {"{\"status\":200,\"success\":true,\"data\":false}", "0"}, {"<html>", "1"}};
        for (String[] reply : cases) {
            // Removing the stored config before each launch makes the wait below see only this
            // iteration's write.
            SPUtils.getInstance().remove("KEY_APP_CONFIG");
            answerWith("/config/switch", reply[0]);
            launch();
            waitFor(() -> SPUtils.getInstance().contains("KEY_APP_CONFIG"));
            // The reply text is the failure message, so a failing case names itself.
            assertEquals(reply[0], Integer.parseInt(reply[1]), AppConfigManager.getInstance().getConfig().getASZtankuang());
        }
    }

    @Test
    public void maintenanceDialogStaysAndOpensCustomerService() throws Exception {
        // An object reply with runOpen true makes the screen show a HintDialog.
        answerWith("/config/switch", "{\"status\":200,\"success\":true,\"data\":{\"ASZtankuang\":0,\"runOpen\":true}}");
        launch();
        waitFor(() -> latestDialog() instanceof HintDialog);
        HintDialog dialog = (HintDialog) latestDialog();
        // The dialog cannot be cancelled, and its positive button opens ServicesActivity while the
        // dialog keeps showing, so the screen stays blocked.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(ServicesActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void dailyReminderAtNoonChinaTimeNotifies() {
        Context app = RuntimeEnvironment.getApplication();
        launch();
        // Launch schedules a repeating alarm; its trigger time is read in GMT+8.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(12, calendar.get(Calendar.HOUR_OF_DAY));
        // Minute and second are both non-negative, so a zero sum means the trigger is exactly
        // 12:00:00 China time.
        assertEquals(0, calendar.get(Calendar.MINUTE) + calendar.get(Calendar.SECOND));
        // 86400000 ms is 24 h, a daily repeat.
        assertEquals(86400000L, alarm.getIntervalMs());
        // Sending the intent saved in the alarm's PendingIntent fires the receiver as the alarm
        // would; after idling exactly one notification must be posted.
        app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    /**
     * Logs in by device once to get a real user object from the server, marks its openId as stale
     * and saves it, so a later refresh shows up as the openId changing.
     */
    private static User staleUserOfTheServer() throws Exception {
        final String[] reply = new String[1];
        common.HttpClient.loginByDevice("", "device-refresh", 0, (code, json, e) -> reply[0] = json);
        // The callback writes into a one-element array because a lambda can only capture
        // effectively final locals; waitFor holds the test until it is filled.
        waitFor(() -> reply[0] != null);
        User user = util.JsonParser.toObject(util.JsonParser.parseObject(reply[0]).getJSONObject("data"), User.class);
        user.setOpenId("stale");
        UserManager.getInstance().saveUser(user);
        return user;
    }

    @Test
    public void tabTapRefreshesTheUserAfterOneSecond() throws Exception {
        staleUserOfTheServer();
        launch().findViewById(R.id.llBottomTabTab0).performClick();
        // Advancing the looper one second lets the refresh queued by the tap fire; the openId
        // leaving stale shows the refresh replaced the saved user.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> !"stale".equals(UserManager.getInstance().getUser().getOpenId()));
        // The launch and the tap each sent a refresh; the later reply must land in this test.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginSuccessStopsTheRefreshAndOpensFirstTab() throws Exception {
        staleUserOfTheServer();
        MainTabActivity activity = launch();
        activity.findViewById(R.id.llBottomTabTab2).performClick();
        assertTrue(shown(activity) instanceof MeFragment);
        // LoginSuccessEvent jumps back to LiteracyFragment; two idle seconds, a real 300 ms sleep
        // and another idle give any pending refresh time to land, so a still stale openId shows
        // the event cancelled it.
        EventBus.getDefault().post(new LoginSuccessEvent());
        assertTrue(shown(activity) instanceof LiteracyFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("stale", UserManager.getInstance().getUser().getOpenId());
    }

    @Test
    public void refusedOrUnreadableRefreshKeepsTheSavedUser() throws Exception {
        staleUserOfTheServer();
        // A 401 reply surfaces the server's msg as a toast.
        answerWith("/user/info", "{\"status\":401,\"success\":false,\"msg\":\"登录已过期\"}");
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForToast("登录已过期");

        // An HTML body cannot be parsed; after giving it time to land, the saved user must still
        // be stale, so neither a refusal nor an unreadable reply overwrites it.
        answerWith("/user/info", "<html>502 Bad Gateway</html>");
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("stale", UserManager.getInstance().getUser().getOpenId());
    }

    @Test
    public void backTwiceWithinTwoSecondsClosesEverything() throws Exception {
        MainTabActivity activity = launch();
        SecurityManager previous = System.getSecurityManager();
        // checkPermission allows everything so installing and later restoring the manager keeps
        // working, while checkExit turns System.exit into a SecurityException carrying the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The app reads the JVM's own clock, so the test waits for real.
            activity.onKeyUp(KeyEvent.KEYCODE_BACK, null);
            assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            // 2500 ms passes the two-second window, so the next press counts as a first press
            // again and only shows the toast.
            Thread.sleep(2500);
            activity.onKeyUp(KeyEvent.KEYCODE_BACK, null);
            assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());

            // A third press right after the second falls inside the window and reaches
            // System.exit(0), seen here as the message exit 0.
            SecurityException exit = assertThrows(SecurityException.class,
                    () -> activity.onKeyUp(KeyEvent.KEYCODE_BACK, null));
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restoring the previous manager in finally keeps exit unblocked for later tests even
            // when an assertion fails.
            System.setSecurityManager(previous);
        }
        // isFinishing being true after the blocked exit shows finish was called before
        // System.exit.
        assertTrue(activity.isFinishing());
    }
}

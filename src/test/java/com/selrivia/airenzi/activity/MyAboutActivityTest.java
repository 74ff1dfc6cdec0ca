/*
 * Checks where each tap on these screens leads by reading started intents back through the
 * inherited nextStarted, and what they persist by opening a second instance. List rows are laid
 * out by hand so they exist as RecyclerView children. The logout test keeps a MainTabActivity
 * alive underneath About, so logging out can be seen to send the main screen back to its first
 * tab.
 */
package com.selrivia.airenzi.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.selrivia.airenzi.AppTest;
import com.selrivia.airenzi.R;
import com.selrivia.airenzi.fragment.LiteracyFragment;
import com.selrivia.airenzi.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import common.HttpClient;
import store.UserManager;
import zuo.biao.library.ui.WebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** More apps, About with logout, and the customer-service page. */
public class MyAboutActivityTest extends AppTest {

    /**
     * Opens MoreAppActivity with its title intent and waits for the asynchronous load to set an
     * adapter; the manual measure and layout at 1000 by 2000 makes the list create rows so
     * getChildAt returns views.
     */
    private static RecyclerView moreApps() throws Exception {
        MoreAppActivity activity = Robolectric.buildActivity(MoreAppActivity.class,
                MoreAppActivity.newIntent(RuntimeEnvironment.getApplication(), "更多应用")).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter() != null);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void moreAppsListsServerAppsAndATapHidesItsRedPointForGood() throws Exception {
        RecyclerView list = moreApps();
        assertEquals(2, list.getAdapter().getItemCount());
        TextView name = list.getChildAt(0).findViewById(R.id.tv_name);
        assertEquals("儿童古诗", name.getText().toString());
        assertTrue(list.getChildAt(0).findViewById(R.id.tv_red_point).isShown());
        list.getChildAt(0).performClick();
        // A tap starts an intent whose data is the app's link.
        assertEquals("https://a.app.qq.com/o/simple.jsp?pkgname=com.example.kids.poetry", nextStarted().getDataString());

        // A fresh activity shows the first app's red point gone but the second's still shown, so
        // the tapped state is kept per app across instances.
        RecyclerView again = moreApps();
        assertFalse(again.getChildAt(0).findViewById(R.id.tv_red_point).isShown());
        assertTrue(again.getChildAt(1).findViewById(R.id.tv_red_point).isShown());
    }

    @Test
    public void refusedAppListLeavesTheListEmpty() throws Exception {
        // A 500 reply leaves the adapter unset; the real 300 ms sleep lets the reply arrive before
        // the looper is idled.
        answerWith("/app/more", "{\"status\":500,\"success\":false,\"msg\":\"稍后再试\"}");
        MoreAppActivity activity = Robolectric.buildActivity(MoreAppActivity.class).setup().get();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter());
    }

    /**
     * The 5 passed here is the userId checked after the swipe.
     */
    private static MyAboutActivity about() {
        return Robolectric.buildActivity(MyAboutActivity.class,
                MyAboutActivity.createIntent(RuntimeEnvironment.getApplication(), 5, "关于")).setup().get();
    }

    @Test
    public void aboutShowsVersionAndOpensPages() {
        MyAboutActivity activity = about();
        assertEquals("1.0.0", activity.versionText.getText().toString());
        activity.findViewById(R.id.ll_protocol).performClick();
        Intent page = nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // Each link starts WebViewActivity with its URL in the INTENT_URL extra; the captured
        // agreement intent then starts a real WebViewActivity, which loads that same URL.
        assertEquals(HttpClient.getUrl("userAgreement"), page.getStringExtra("INTENT_URL"));
        activity.findViewById(R.id.ll_privacy_policy).performClick();
        assertEquals(HttpClient.getUrl("privacyPolicy"), nextStarted().getStringExtra("INTENT_URL"));
        activity.findViewById(R.id.tvBeian).performClick();
        assertEquals("https://beian.miit.gov.cn/#/home", nextStarted().getStringExtra("INTENT_URL"));

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals(HttpClient.getUrl("userAgreement"), shadowOf(web.webView).getLastLoadedUrl());
    }

    @Test
    public void versionFallsBackWhenPackageHasNone() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = null;
        // With the package versionName forced to null the page still shows 1.0.0.
        assertEquals("1.0.0", about().versionText.getText().toString());
    }

    @Test
    public void logoutAfterYesClearsUserAndMainScreenJumpsToFirstTab() {
        User user = new User();
        user.setMemberId("1");
        UserManager.getInstance().saveUser(user);
        // The protocol flag is preset so the main screen shows no protocol dialog, keeping the
        // logout confirmation the latest dialog.
        SPUtils.getInstance().put("SHOW_PROTOCOL_DIALOG", true);
        ActivityController<MainTabActivity> below = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity main = below.get();
        main.findViewById(R.id.llBottomTabTab2).performClick();
        // About covers the main screen, which Android pauses, stops and asks for its state.
        below.pause().stop().saveInstanceState(new Bundle());
        MyAboutActivity activity = about();

        activity.findViewById(R.id.tv_logout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button keeps the user logged in; only the positive one clears it.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UserManager.getInstance().isLogin());

        activity.findViewById(R.id.tv_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After logout the main screen below has switched back to LiteracyFragment, and a
        // MainTabActivity start was issued.
        assertFalse(UserManager.getInstance().isLogin());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flMainTabFragmentContainer) instanceof LiteracyFragment);
        assertEquals(MainTabActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void swipeRightToLeftReloads() {
        MyAboutActivity activity = about();
        long t = SystemClock.uptimeMillis();
        // A right-to-left swipe from x 400 to x 20 with 10 px of vertical drift; the page stays
        // open and keeps userId 5.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 400, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 405, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 20, 410, 0));
        assertEquals(5, activity.userId);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void customerServiceShowsTheServicePage() {
        ServicesActivity activity = Robolectric.buildActivity(ServicesActivity.class,
                ServicesActivity.createIntent(RuntimeEnvironment.getApplication(), "联系客服")).setup().get();
        // Exactly one view in the window carries the title text, and the web view loads the
        // customer-service URL.
        java.util.ArrayList<android.view.View> titles = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(titles, "联系客服", android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, titles.size());
        assertEquals(HttpClient.getUrl("customerService"), shadowOf(activity.webView).getLastLoadedUrl());
    }
}
